package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.apache.log4j.Logger;

/**
 * Target tab: shows the configuration's DDR type and the target's DDR frequency, loads the
 * configuration's DDR registers to the target and changes the DDR frequency.
 */
@SuppressWarnings("serial")
public class DdrTargetPanel extends JPanel {

	static final Logger log = Logger.getLogger(DdrTargetPanel.class.getName());

	private final MainDdrPanel mainPanel;
	private final JLabel ddrTypeLabel = new JLabel();
	private final JLabel frequencyLabel = new JLabel();
	private final JLabel validFrequencyLabel = new JLabel();
	private final JButton writeRegisterBtn = new JButton("Load configuration DDR registers to target");
	private final JTextField frequencyTextField = new JTextField(8);
	private final JButton frequencyBtn = new JButton("Apply");

	/**
	 * @param mainPanel
	 *            the panel holding the board connection
	 */
	public DdrTargetPanel(MainDdrPanel mainPanel) {
		super(new BorderLayout());
		this.mainPanel = mainPanel;
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));

		JPanel infoPanel = titledPanel("Target");
		infoPanel.add(ddrTypeLabel);
		infoPanel.add(frequencyLabel);
		infoPanel.add(validFrequencyLabel);

		JPanel registerPanel = titledPanel("DDR registers");
		writeRegisterBtn.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		writeRegisterBtn.setEnabled(false);
		writeRegisterBtn.addActionListener(event -> writeRegisters());
		registerPanel.add(writeRegisterBtn);

		JPanel frequencyPanel = titledPanel("DDR frequency");
		JLabel frequencyTextLabel = new JLabel("New DDR frequency (MHz)");
		frequencyTextLabel.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		frequencyBtn.setFont(STFonts.getFONT_MEDIUM_REGULAR());
		frequencyBtn.addActionListener(event -> applyFrequency());
		frequencyPanel.add(frequencyTextLabel);
		frequencyPanel.add(frequencyTextField);
		frequencyPanel.add(frequencyBtn);

		contentPanel.add(infoPanel);
		contentPanel.add(registerPanel);
		contentPanel.add(frequencyPanel);
		add(contentPanel, BorderLayout.NORTH);

		addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
				showTarget();
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {
			}

			@Override
			public void ancestorMoved(AncestorEvent event) {
			}
		});
	}

	/**
	 * Enables or disables the loading of the DDR registers. The board connection enables it once
	 * the board's tests are listed, when the target is known, and after each loading.
	 */
	public void enabledDdrWriteRegisterBtn(boolean enable) {
		SwingUtilities.invokeLater(() -> {
			writeRegisterBtn.setEnabled(enable);
			if (enable) {
				showTarget();
			}
		});
	}

	private JPanel titledPanel(String title) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 5));
		panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title,
				0, 0, STFonts.getFONT_MEDIUM_BOLD()));
		return panel;
	}

	/**
	 * Shows the configuration's DDR type and, once the board has given it, the DDR frequency.
	 */
	private void showTarget() {
		BoardConnectionPanel boardConnectionPanel = mainPanel.boardConnectionPanel;
		ddrTypeLabel.setText("DDR type: " + boardConnectionPanel.getMode());
		if (!boardConnectionPanel.ddrSize.isEmpty()) {
			frequencyLabel.setText("DDR frequency: " + boardConnectionPanel.getFrequencyDouble() + " MHz");
		}
		if (boardConnectionPanel.getValidFreq() != null) {
			validFrequencyLabel.setText("Frequency applied by the board: " + boardConnectionPanel.getValidFreq() + " kHz");
		}
	}

	/**
	 * Loads the DDR register values of the host's DDR configuration to the target.
	 */
	private void writeRegisters() {
		IP ddrIp = MxSystem.getMxMcu().getIP("DDR");
		if (ddrIp == null || ddrIp.getParameters().isEmpty()) {
			JOptionPane.showMessageDialog(this, "The current configuration has no DDR register values.",
					"DDR Test Suite Info", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Map<String, String> registers = ddrIp.getParameters();
		log.info("[DDR PANEL] Load " + registers.size() + " DDR registers to the target");
		mainPanel.boardConnectionPanel.writeRegister(registers);
	}

	/**
	 * Sends the new DDR frequency to the target, away from the event thread since the board
	 * connection waits between its commands.
	 */
	private void applyFrequency() {
		double frequency;
		try {
			frequency = Double.parseDouble(frequencyTextField.getText().trim());
		} catch (NumberFormatException e) {
			log.info("[DDR PANEL] Not a DDR frequency: " + frequencyTextField.getText());
			JOptionPane.showMessageDialog(this, "Please enter the new DDR frequency in MHz, for example 400.",
					"DDR Test Suite Info", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		frequencyBtn.setEnabled(false);
		new Thread(() -> {
			mainPanel.boardConnectionPanel.newDdrFrequency(frequency);
			SwingUtilities.invokeLater(() -> {
				showTarget();
				frequencyBtn.setEnabled(true);
			});
		}, "DDR frequency").start();
	}
}
