package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.customgui.STFonts;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * DDR Tests tab: lists the board's tests, runs the selected ones in turn, in an endless stress
 * loop, or around the DQS timings to check their margins, and shows their results.
 */
@SuppressWarnings("serial")
public class DdrTestsPanel extends JPanel {

	static final Logger log = Logger.getLogger(DdrTestsPanel.class.getName());

	/** The key that stops the running test on the board */
	private static final String CTRL_C = "\u0003";
	private static final int SELECT = 0;
	private static final int NUMBER = 1;
	private static final int NAME = 2;
	private static final int PARAMETERS = 4;
	private static final int RESULT = 5;

	/**
	 * The pass of the DQS timing margin check, read by BoardConnectionPanel when it edits the DQS
	 * timings: "step1" lowers them by one, "step2" raises them above the original; "" otherwise.
	 */
	public volatile String checkDQSTimingMarginsStep = "";

	private final MainDdrPanel mainPanel;
	private final DefaultTableModel testTableModel = new DefaultTableModel(
			new String[] {"Run", "Test", "Name", "Description", "Parameters: [loops] [size]", "Result"}, 0) {
		@Override
		public Class<?> getColumnClass(int column) {
			return column == SELECT ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return (column == SELECT || column == PARAMETERS) && runBtn.isEnabled();
		}
	};
	private final JTable testTable = new JTable(testTableModel);
	private final JButton runBtn = new JButton("Run");
	private final JButton abortBtn = new JButton("Abort");
	private final JButton checkDqsBtn = new JButton("Check DQS timing margins");
	private final JLabel loopLabel = new JLabel(" ");
	private final JTextArea resultsTextArea = new JTextArea(8, 50);
	/** The rows still to run in the current pass */
	private final Deque<Integer> runQueue = new ArrayDeque<>();
	private int stressRow = -1;
	private int runningRow = -1;
	private boolean stressIsRunning;
	private volatile boolean aborted;
	private String passLabel = "";
	private Runnable endOfPass;

	/**
	 * @param mainPanel
	 *            the panel holding the board connection
	 */
	public DdrTestsPanel(MainDdrPanel mainPanel) {
		super(new BorderLayout());
		this.mainPanel = mainPanel;

		testTable.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		testTable.getColumnModel().getColumn(RESULT).setCellRenderer(new TestCellRender());
		testTable.getColumnModel().getColumn(SELECT).setMaxWidth(40);
		testTable.getColumnModel().getColumn(NUMBER).setMaxWidth(40);
		resultsTextArea.setEditable(false);
		resultsTextArea.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		JScrollPane resultsScrollPane = new JScrollPane(resultsTextArea);
		resultsScrollPane.setBorder(BorderFactory.createTitledBorder("Test results"));

		runBtn.addActionListener(event -> runSelectedTests());
		checkDqsBtn.addActionListener(event -> checkDqsTimingMargins());
		abortBtn.addActionListener(event -> {
			aborted = true;
			abortBtn.setEnabled(false);
			mainPanel.boardConnectionPanel.abortTest(CTRL_C);
		});
		abortBtn.setEnabled(false);
		loopLabel.setFont(STFonts.getFONT_MEDIUM_BOLD());
		JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 5));
		controlPanel.add(runBtn);
		controlPanel.add(checkDqsBtn);
		controlPanel.add(abortBtn);
		controlPanel.add(loopLabel);

		JPanel resultsPanel = new JPanel(new BorderLayout());
		resultsPanel.add(resultsScrollPane, BorderLayout.CENTER);
		resultsPanel.add(controlPanel, BorderLayout.SOUTH);
		add(new JScrollPane(testTable), BorderLayout.CENTER);
		add(resultsPanel, BorderLayout.SOUTH);
	}

	/**
	 * Empties the table before the board's list of testCount tests comes.
	 */
	public void testTableCreation(int testCount) {
		log.debug("[DDR PANEL] " + testCount + " tests are coming");
		SwingUtilities.invokeLater(() -> {
			testTableModel.setRowCount(0);
			stressRow = -1;
		});
	}

	/**
	 * Adds one of the board's tests, "index:name:description:".
	 */
	public void writeTestList(String test) {
		String[] fields = test.split(":");
		testTableModel.addRow(new Object[] {false, fields[0].trim(), fields[1], fields.length > 2 ? fields[2] : "", "", ""});
	}

	/**
	 * Adds, after the board's tests, the stress entry that runs the selected test in an endless
	 * loop until Abort.
	 */
	public void addStressTests() {
		stressRow = testTableModel.getRowCount();
		testTableModel.addRow(new Object[] {false, "", "Stress test",
				"Runs the one other selected test in an endless loop until Abort", "", ""});
	}

	/**
	 * Shows the loop the running test has done.
	 */
	public void getLoopCount(String loopCount) {
		SwingUtilities.invokeLater(() -> {
			if (runningRow >= 0) {
				loopLabel.setText("Test " + testTableModel.getValueAt(runningRow, NUMBER) + ": loop " + loopCount);
			}
		});
	}

	/**
	 * Puts the board's result, "Pass", "Failed" or "Error" followed by its text, in the running
	 * row and runs the next selected test.
	 */
	public void writeUpdateTestResult(String result) {
		SwingUtilities.invokeLater(() -> {
			if (runningRow < 0) {
				return;
			}
			String verdict = result.split("\\s+")[0];
			if (!"Pass".equals(verdict) && !"Failed".equals(verdict)) {
				verdict = "Error";
			}
			testTableModel.setValueAt(verdict, runningRow, RESULT);
			if (stressIsRunning) {
				testTableModel.setValueAt(verdict, stressRow, RESULT);
			}
			resultsTextArea.append(passLabel + "test " + testTableModel.getValueAt(runningRow, NUMBER) + " "
					+ testTableModel.getValueAt(runningRow, NAME) + ": " + result + "\n");
			runNext();
		});
	}

	/**
	 * Clears the results, unless tests are running.
	 */
	public void clearTestsPanel() {
		if (!runBtn.isEnabled()) {
			return;
		}
		for (int row = 0; row < testTableModel.getRowCount(); row++) {
			testTableModel.setValueAt("", row, RESULT);
		}
		resultsTextArea.setText("");
		loopLabel.setText(" ");
	}

	/**
	 * @return the selected rows of the board's tests, without the stress entry
	 */
	private List<Integer> selectedTests() {
		List<Integer> rows = new ArrayList<>();
		for (int row = 0; row < testTableModel.getRowCount(); row++) {
			if (row != stressRow && Boolean.TRUE.equals(testTableModel.getValueAt(row, SELECT))) {
				rows.add(row);
			}
		}
		return rows;
	}

	private void runSelectedTests() {
		List<Integer> rows = selectedTests();
		stressIsRunning = stressRow >= 0 && Boolean.TRUE.equals(testTableModel.getValueAt(stressRow, SELECT));
		if (rows.isEmpty() || (stressIsRunning && rows.size() != 1)) {
			JOptionPane.showMessageDialog(this, stressIsRunning ? "Please select the one test to run in the stress test."
					: "Please select the tests to run.", "DDR Test Suite Info", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		startRun();
		if (stressIsRunning) {
			testTableModel.setValueAt("", stressRow, RESULT);
			mainPanel.boardConnectionPanel.infiniteTest = true;
		}
		runPass(rows, "", this::endRun);
		if (stressIsRunning) {
			loopLabel.setText("Stress test running until Abort");
		}
	}

	/**
	 * Runs the selected tests once with the DQS timings lowered by one step, then once with them
	 * raised one step above the original.
	 */
	private void checkDqsTimingMargins() {
		List<Integer> rows = selectedTests();
		if (rows.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Please select the tests to run around the DQS timings.",
					"DDR Test Suite Info", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		stressIsRunning = false;
		startRun();
		BoardConnectionPanel boardConnectionPanel = mainPanel.boardConnectionPanel;
		new Thread(() -> {
			for (String step : new String[] {"step1", "step2"}) {
				if (aborted) {
					break;
				}
				checkDQSTimingMarginsStep = step;
				// Each reply is edited by the board connection as it comes, in byte order.
				for (int dataByte = 0; dataByte < boardConnectionPanel.getByteCount(); dataByte++) {
					boardConnectionPanel.getRegisterGeneric("print dx" + dataByte + "dqstr");
				}
				CountDownLatch passDone = new CountDownLatch(1);
				try {
					Thread.sleep(500);
					SwingUtilities.invokeLater(() -> runPass(rows, "DQS timing margins " + step + ": ", passDone::countDown));
					passDone.await();
				} catch (InterruptedException e) {
					log.error("[DDR PANEL] interrupted");
					Thread.currentThread().interrupt();
					break;
				}
			}
			checkDQSTimingMarginsStep = "";
			SwingUtilities.invokeLater(this::endRun);
		}, "DDR DQS timing margins").start();
	}

	private void startRun() {
		aborted = false;
		clearTestsPanel();
		mainPanel.lockTab();
		mainPanel.boardConnectionPanel.setTestIsOngoing(true);
		runBtn.setEnabled(false);
		checkDqsBtn.setEnabled(false);
		abortBtn.setEnabled(true);
	}

	private void runPass(List<Integer> rows, String label, Runnable whenDone) {
		passLabel = label;
		endOfPass = whenDone;
		runQueue.clear();
		runQueue.addAll(rows);
		runNext();
	}

	private void runNext() {
		Integer row = runQueue.poll();
		if (row == null || aborted) {
			runningRow = -1;
			endOfPass.run();
			return;
		}
		runningRow = row;
		testTableModel.setValueAt("", row, RESULT);
		loopLabel.setText("Test " + testTableModel.getValueAt(row, NUMBER) + " running");
		String parameters = stressIsRunning ? "0" : String.valueOf(testTableModel.getValueAt(row, PARAMETERS)).trim();
		mainPanel.boardConnectionPanel.runTest(Integer.parseInt((String) testTableModel.getValueAt(row, NUMBER)), parameters);
	}

	private void endRun() {
		mainPanel.boardConnectionPanel.infiniteTest = false;
		mainPanel.boardConnectionPanel.setTestIsOngoing(false);
		stressIsRunning = false;
		runBtn.setEnabled(true);
		checkDqsBtn.setEnabled(true);
		abortBtn.setEnabled(false);
		loopLabel.setText(aborted ? "Aborted" : "Done");
		mainPanel.unlockTab();
	}
}
