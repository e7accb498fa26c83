/*
 * Exercises the Target tab: loading configuration registers into the board, applying a DDR
 * frequency, reading a frequency given in whole megahertz, and refusing one that is not a number.
 * The helpers find controls in the target panel by their exact label. typeFrequency writes the
 * first text field on the event thread before queuing Apply. askBoard opens the board's port
 * directly once the plug-in has released it, so the board's registers are checked independently of
 * what the plug-in shows.
 */
package com.st.microxplorer.plugins.ddr;

import static com.st.microxplorer.plugins.ddr.PluginFixture.answerDialog;
import static com.st.microxplorer.plugins.ddr.PluginFixture.click;
import static com.st.microxplorer.plugins.ddr.PluginFixture.find;
import static com.st.microxplorer.plugins.ddr.PluginFixture.onEdt;
import static com.st.microxplorer.plugins.ddr.PluginFixture.text;
import static com.st.microxplorer.plugins.ddr.PluginFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fazecast.jSerialComm.SerialPort;

import java.nio.charset.StandardCharsets;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class DdrTargetPanelTest {

	/**
	 * find returns null when no button has this exact text, so a wrong label shows up as a
	 * NullPointerException where the button is used.
	 */
	private static AbstractButton button(PluginFixture plugin, String label) {
		return find(plugin.mainDdr.getMainPanel().targetPanel, AbstractButton.class, b -> label.equals(b.getText()));
	}

	/**
	 * setText runs through onEdt and so finishes before the Apply click is queued; Apply therefore
	 * always sees the new text.
	 */
	private static void typeFrequency(PluginFixture plugin, String frequency) {
		onEdt(() -> {
			find(plugin.mainDdr.getMainPanel().targetPanel, JTextField.class, f -> true).setText(frequency);
			return null;
		});
		click(button(plugin, "Apply"));
	}

	/**
	 * Asks the board at its prompt, as a terminal on its port does.
	 */
	private static String askBoard(String port, String command) throws InterruptedException {
		// The port must be free, so callers disconnect the plug-in first; otherwise openPort fails
		// the assertion.
		SerialPort serialPort = SerialPort.getCommPort(port);
		assertTrue(serialPort.openPort());
		try {
			byte[] bytes = (command + "\n").getBytes(StandardCharsets.US_ASCII);
			serialPort.writeBytes(bytes, bytes.length);
			StringBuilder reply = new StringBuilder();
			waitFor("the board's reply", () -> {
				// bytesAvailable can return a negative number on error, so the buffer size is
				// clamped to 0. Each poll appends whatever has arrived, and the reply counts as
				// complete once the accumulated text ends with the DDR> prompt.
				byte[] read = new byte[Math.max(0, serialPort.bytesAvailable())];
				serialPort.readBytes(read, read.length);
				reply.append(new String(read, StandardCharsets.US_ASCII));
				return reply.toString().endsWith("DDR>");
			});
			return reply.toString();
		} finally {
			// Closing in finally frees the port even when the wait fails.
			serialPort.closePort();
		}
	}

	@Test
	void loadingTheRegistersLeavesTheConfigurationValuesInTheBoard() throws Exception {
		try (PluginFixture plugin = new PluginFixture().connected()) {
			AbstractButton load = button(plugin, "Load configuration DDR registers to target");
			waitFor("the enabled loading", load::isEnabled);
			assertTrue(onEdt(() -> text(plugin.mainDdr.getMainPanel().targetPanel)).contains("DDR type: DDR3"));
			click(load);
			waitFor("the loading", () -> PluginFixture.output().contains("Current configuration DDR registers loaded to the target board"));
			waitFor("the enabled loading", load::isEnabled);
			click(plugin.connection.connectBtn);
			plugin.waitForStatus("Not Connected");
			String reply = askBoard(plugin.port, "print dramtmg0");
			assertTrue(reply.contains("dramtmg0= 0x121b2414"), reply);
		}
	}

	@Test
	void applyingAFrequencyShowsItAndTheBoardsAppliedOne() throws Exception {
		try (PluginFixture plugin = new PluginFixture().connected()) {
			typeFrequency(plugin, "400");
			waitFor("the board's frequency", () -> onEdt(() -> text(plugin.mainDdr.getMainPanel().targetPanel))
					.contains("Frequency applied by the board: 400000 kHz"));
			assertTrue(plugin.targetInformation().endsWith("DDR Frequency: 400.0MHz"), plugin.targetInformation());
			assertTrue(onEdt(() -> text(plugin.mainDdr.getMainPanel().targetPanel)).contains("DDR frequency: 400.0 MHz"));
		}
	}

	@Test
	void aFrequencyTheBoardGivesInWholeMegahertzIsReadWhole() throws Exception {
		try (PluginFixture plugin = new PluginFixture()) {
			double frequency = onEdt(() -> {
				plugin.connection.updateBoardInfo("name = DDR3 board size = 0x20000000 speed = 528 MHz");
				return plugin.connection.getFrequencyDouble();
			});
			assertEquals(528.0, frequency);
		}
	}

	@Test
	void aFrequencyThatIsNotANumberIsNotSent() throws Exception {
		try (PluginFixture plugin = new PluginFixture().connected()) {
			typeFrequency(plugin, "fast");
			answerDialog("Please enter the new DDR frequency in MHz", "OK");
			assertEquals(null, plugin.connection.getValidFreq());
			assertTrue(plugin.targetInformation().endsWith("DDR Frequency: 533.0MHz"));
			assertFalse(onEdt(() -> text(plugin.mainDdr.getMainPanel().targetPanel)).contains("applied by the board"));
		}
	}
}
