package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.customgui.STFonts;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * DDR Tuning tab: lists the board's tunings, runs the chosen one and shows its byte lines, its
 * result and its elapsed time.
 */
@SuppressWarnings("serial")
public class DdrTuningPanel extends JPanel {

	static final Logger log = Logger.getLogger(DdrTuningPanel.class.getName());

	/** The key that stops the running tuning on the board */
	private static final String CTRL_C = "\u0003";

	private final MainDdrPanel mainPanel;
	/** The board's entries, "index:name:description:" */
	private final DefaultListModel<String> tuningListModel = new DefaultListModel<>();
	private final JList<String> tuningList = new JList<>(tuningListModel);
	private final JButton startTuningBtn = new JButton("Start");
	private final JButton abortTuningBtn = new JButton("Abort");
	private final JTextArea byteInfoTextArea = new JTextArea(10, 50);
	private final JLabel resultLabel = new JLabel(" ");
	private final JLabel elapsedTimeLabel = new JLabel(" ");
	private Timer tuningTimer;
	private long tuningStart;

	/**
	 * @param mainPanel
	 *            the panel holding the board connection
	 */
	public DdrTuningPanel(MainDdrPanel mainPanel) {
		super(new BorderLayout());
		this.mainPanel = mainPanel;

		tuningList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tuningList.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		tuningList.setCellRenderer((list, entry, index, isSelected, cellHasFocus) -> {
			String[] fields = entry.split(":");
			JLabel label = new JLabel("<html><b>" + fields[1] + "</b> " + (fields.length > 2 ? fields[2] : "") + "</html>");
			label.setOpaque(true);
			label.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			return label;
		});
		JScrollPane listScrollPane = new JScrollPane(tuningList);
		listScrollPane.setBorder(BorderFactory.createTitledBorder("Tunings"));

		byteInfoTextArea.setEditable(false);
		byteInfoTextArea.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		JScrollPane byteInfoScrollPane = new JScrollPane(byteInfoTextArea);
		byteInfoScrollPane.setBorder(BorderFactory.createTitledBorder("Tuning results"));

		startTuningBtn.setEnabled(false);
		abortTuningBtn.setEnabled(false);
		startTuningBtn.addActionListener(event -> startTuning());
		abortTuningBtn.addActionListener(event -> mainPanel.boardConnectionPanel.abortTuningTest(CTRL_C));
		JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 5));
		for (JLabel label : new JLabel[] {resultLabel, elapsedTimeLabel}) {
			label.setFont(STFonts.getFONT_MEDIUM_BOLD());
		}
		controlPanel.add(startTuningBtn);
		controlPanel.add(abortTuningBtn);
		controlPanel.add(resultLabel);
		controlPanel.add(elapsedTimeLabel);

		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScrollPane, byteInfoScrollPane), BorderLayout.CENTER);
		add(controlPanel, BorderLayout.SOUTH);
	}

	/**
	 * Adds one of the board's entries, "index:name:description:".
	 */
	public void writeTuningTestsList(String tuningTest) {
		SwingUtilities.invokeLater(() -> {
			tuningListModel.addElement(tuningTest);
			if (tuningList.getSelectedIndex() < 0) {
				tuningList.setSelectedIndex(0);
			}
		});
	}

	public void enableStartTuningBtn(boolean enable) {
		SwingUtilities.invokeLater(() -> startTuningBtn.setEnabled(enable));
	}

	/**
	 * Shows one of the board's byte lines of the running tuning.
	 */
	public void writeByteInfo(String byteInfo) {
		SwingUtilities.invokeLater(() -> byteInfoTextArea.append(byteInfo + "\n"));
	}

	/**
	 * Shows the result of the running tuning and ends it.
	 */
	public void writeUpdateTuningTestResult(String result) {
		SwingUtilities.invokeLater(() -> {
			stopTuningTimer(tuningTimer);
			showElapsedTime();
			resultLabel.setText("Result: " + result);
			mainPanel.boardConnectionPanel.setTuningIsOngoing(false);
			startTuningBtn.setEnabled(true);
			abortTuningBtn.setEnabled(false);
			tuningList.setEnabled(true);
			mainPanel.unlockTab();
		});
	}

	/**
	 * @return the timer showing the elapsed time of the running tuning, null when none ran
	 */
	public Timer getActiveTuningTimer() {
		return tuningTimer;
	}

	public void stopTuningTimer(Timer timer) {
		if (timer != null) {
			timer.stop();
		}
	}

	/**
	 * Tells the user, when results are shown, that leaving the tab clears them.
	 */
	public void informUser() {
		if (!byteInfoTextArea.getText().isEmpty()) {
			JOptionPane.showMessageDialog(mainPanel, "The DDR tuning results are cleared when you leave the DDR Tuning tab.",
					"DDR Test Suite Info", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	public void clearTuningPanel() {
		byteInfoTextArea.setText("");
		resultLabel.setText(" ");
		elapsedTimeLabel.setText(" ");
	}

	private void startTuning() {
		String tuningTest = tuningList.getSelectedValue();
		if (tuningTest == null) {
			return;
		}
		String[] fields = tuningTest.split(":");
		clearTuningPanel();
		mainPanel.lockTab();
		mainPanel.boardConnectionPanel.setTuningIsOngoing(true);
		startTuningBtn.setEnabled(false);
		abortTuningBtn.setEnabled(true);
		tuningList.setEnabled(false);
		tuningStart = System.currentTimeMillis();
		tuningTimer = new Timer(1000, event -> showElapsedTime());
		tuningTimer.start();
		showElapsedTime();
		mainPanel.boardConnectionPanel.runTuningTest(Integer.parseInt(fields[0].trim()), fields[1]);
	}

	private void showElapsedTime() {
		long seconds = (System.currentTimeMillis() - tuningStart) / 1000;
		elapsedTimeLabel.setText(String.format("Elapsed time: %02d:%02d", seconds / 60, seconds % 60));
	}
}
