/*
 * Exercises the plug-in's board connection area: the port list, connecting, aborting,
 * disconnecting, time-outs, busy or vanished ports, and the routing of lines the board sends. Each
 * test opens a PluginFixture in try-with-resources, so its window is disposed and its board
 * stopped even when an assertion fails. connecting() or connected() first brings the plug-in to
 * the state a test starts from. Clicks are queued on the Swing event thread and board replies
 * arrive on their own, so state is read through onEdt and polled with waitFor rather than asserted
 * at once.
 */
package com.st.microxplorer.plugins.ddr;

import static com.st.microxplorer.plugins.ddr.PluginFixture.answerDialog;
import static com.st.microxplorer.plugins.ddr.PluginFixture.click;
import static com.st.microxplorer.plugins.ddr.PluginFixture.find;
import static com.st.microxplorer.plugins.ddr.PluginFixture.onEdt;
import static com.st.microxplorer.plugins.ddr.PluginFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fazecast.jSerialComm.SerialPort;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class BoardLinkTest {

	/**
	 * Connect stays disabled until a port is chosen. The combo box's items are then read on the
	 * event thread and must include every port jSerialComm lists, plus the fixture's own port.
	 */
	@Test
	void portListShowsTheBoardBesideTheOtherPortsAndEnablesConnect() throws Exception {
		try (PluginFixture plugin = new PluginFixture()) {
			assertFalse(plugin.connection.connectBtn.isEnabled());
			plugin.choosePort(plugin.port);
			List<String> listed = onEdt(() -> {
				// The predicate accepts any box, so this takes the first JComboBox found
				// depth-first in the connection panel, the same one choosePort sets.
				JComboBox<?> comboBox = find(plugin.connection, JComboBox.class, c -> true);
				List<String> items = new ArrayList<>();
				for (int i = 0; i < comboBox.getItemCount(); i++) {
					items.add(comboBox.getItemAt(i).toString());
				}
				return items;
			});
			for (SerialPort port : SerialPort.getCommPorts()) {
				assertTrue(listed.contains(port.getSystemPortName()), listed.toString());
			}
			assertTrue(listed.contains(plugin.port));
			assertTrue(plugin.connection.connectBtn.isEnabled());
		}
	}

	/**
	 * connecting() leaves the plug-in waiting with the reset prompt shown. board.reset() lets the
	 * link come up, after which the status, the target text, the Disconnect label and the three
	 * tabs are checked.
	 */
	@Test
	void resetDuringConnectingConnectsAndShowsTheTarget() throws Exception {
		try (PluginFixture plugin = new PluginFixture().connecting()) {
			assertEquals("Please reset your board to connect in DDR interactive mode", plugin.targetInformation());
			plugin.board.reset();
			plugin.waitForStatus("Connected");
			// The target text can fill in after the status turns Connected, so it is polled for
			// its frequency line before the whole text is compared.
			waitFor("the target information", () -> plugin.targetInformation().contains("DDR Frequency"));
			assertEquals("Config name: DDR3 16-bit board stand-in\nDDR Size: 4 GBits\nDDR Frequency: 533.0MHz",
					plugin.targetInformation());
			assertEquals("Disconnect", plugin.connection.connectBtn.getText());
			JTabbedPane tabs = plugin.tabs();
			onEdt(() -> {
				for (int tab = 0; tab < 3; tab++) {
					assertTrue(tabs.isEnabledAt(tab) && !tabs.getTitleAt(tab).contains("gray"));
				}
				return null;
			});
			// The link counts as settled only once getByteCount reports 2, the count this test
			// waits for as the MSTR reply.
			waitFor("the MSTR reply", () -> plugin.connection.getByteCount() == 2);
		}
	}

	/**
	 * The first click starts connecting and relabels the button Abort; the second click aborts.
	 * connected() then goes through a full connect on the same port, which succeeds only if the
	 * abort released it.
	 */
	@Test
	void abortWhileConnectingLeavesThePortFreeToConnectAgain() throws Exception {
		try (PluginFixture plugin = new PluginFixture()) {
			plugin.choosePort(plugin.port);
			click(plugin.connection.connectBtn);
			waitFor("Abort", () -> "Abort".equals(plugin.connection.connectBtn.getText()));
			click(plugin.connection.connectBtn);
			plugin.waitForStatus("Not Connected");
			assertEquals("Connect", plugin.connection.connectBtn.getText());
			plugin.connected();
		}
	}

	/**
	 * The greyed title and the disabled state are polled, since they need not change together with
	 * the status label.
	 */
	@Test
	void disconnectGreysTheTabsAgain() throws Exception {
		try (PluginFixture plugin = new PluginFixture().connected()) {
			click(plugin.connection.connectBtn);
			plugin.waitForStatus("Not Connected");
			waitFor("the greyed tabs", () -> onEdt(() -> plugin.tabs().getTitleAt(0).contains("gray")
					&& !plugin.tabs().isEnabledAt(0)));
			assertEquals("Connect", plugin.connection.connectBtn.getText());
		}
	}

	/**
	 * Without a reset the plug-in gives up by itself. start is taken once Connecting shows, so
	 * more than 8 s must pass, proving it did not give up early, and the 15 s wait bounds how late
	 * it may give up.
	 */
	@Test
	void noResetWithinTheTimeOutGivesNotConnected() throws Exception {
		try (PluginFixture plugin = new PluginFixture().connecting()) {
			long start = System.currentTimeMillis();
			waitFor("Not Connected", () -> "Not Connected".equals(plugin.status()), 15_000);
			assertTrue(System.currentTimeMillis() - start > 8_000);
			assertEquals("Connect", plugin.connection.connectBtn.getText());
		}
	}

	@Test
	void aBusyOrVanishedPortIsReported() throws Exception {
		try (PluginFixture plugin = new PluginFixture()) {
			// A second handle opens the fixture's port first, so the plug-in's own open fails and
			// it reports the port as busy.
			SerialPort otherProgram = SerialPort.getCommPort(plugin.port);
			assertTrue(otherProgram.openPort());
			plugin.choosePort(plugin.port);
			click(plugin.connection.connectBtn);
			answerDialog("is busy", "OK");
			assertEquals("Not Connected", plugin.status());
			assertEquals("Connect", plugin.connection.connectBtn.getText());
			otherProgram.closePort();

			// Once the board stops, its device file under /dev disappears, and a Connect on the
			// still-selected name gets the not-possible dialog instead.
			plugin.board.stop();
			waitFor("the port to vanish", () -> !Files.exists(Paths.get("/dev/" + plugin.port)));
			click(plugin.connection.connectBtn);
			answerDialog("Not possible to use the selected com port: " + plugin.port, "OK");
			assertEquals("Not Connected", plugin.status());
		}
	}

	/**
	 * The plug-in must notice a link that disappears while connected, within 10 s, and fall back
	 * to Connect.
	 */
	@Test
	void theLinkVanishingDisconnects() throws Exception {
		try (PluginFixture plugin = new PluginFixture().connected()) {
			plugin.board.stop();
			waitFor("Not Connected", () -> "Not Connected".equals(plugin.status()), 10_000);
			assertEquals("Connect", plugin.connection.connectBtn.getText());
		}
	}

	@Test
	void boardLinesAreRoutedByTheEchoedCommandAndTheOngoingRun() throws Exception {
		try (PluginFixture plugin = new PluginFixture().connected()) {
			MainDdrPanel panel = plugin.mainDdr.getMainPanel();
			DataTreatment dataTreatment = panel.dataTreatment;
			// The echo names the command; the info lines are joined and shown at the prompt.
			for (String line : new String[] {"DDR>info", "step = 3 : DDR_READY", "name = Other", "size = 0x10000000",
					"speed = 400000 kHz", "DDR>"}) {
				// Worked example for the info lines: size 0x10000000 bytes is 268435456 × 8 = 2^31
				// bits, shown as 2 GBits, and 400000 kHz is shown as 400.0MHz.
				dataTreatment.processBoardResponse(line);
			}
			waitFor("the new information", () -> plugin.targetInformation()
					.equals("Config name: Other\nDDR Size: 2 GBits\nDDR Frequency: 400.0MHz"));
			// An echoed line is not a list entry.
			for (String line : new String[] {"DDR>test help", "test:1", "1:Only:the one test:", "DDR>"}) {
				dataTreatment.processBoardResponse(line);
			}
			JTable table = find(panel.testsPanel, JTable.class, t -> true);
			waitFor("the new list", () -> onEdt(() -> table.getRowCount() == 2 && "Only".equals(table.getValueAt(0, 2))));
			// A result goes to the panel whose run is ongoing, and nowhere when none is.
			JList<?> tunings = find(panel.tuningPanel, JList.class, l -> true);
			// No run is ongoing yet, so this result must be dropped; the later check for "nothing
			// ran" confirms it never reached the tuning panel.
			dataTreatment.processBoardResponse("Result: Pass [nothing ran]");
			plugin.connection.setTuningIsOngoing(true);
			dataTreatment.processBoardResponse("Result: Failed [tuning]");
			waitFor("the tuning result", () -> PluginFixture.text(panel.tuningPanel).contains("Result: Failed [tuning]"));
			assertFalse(PluginFixture.text(panel.tuningPanel).contains("nothing ran"));
			assertTrue(tunings.isEnabled());
		}
	}
}
