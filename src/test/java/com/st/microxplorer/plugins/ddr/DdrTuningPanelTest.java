/*
 * Exercises the DDR Tuning tab: the board's list of tunings, a run's per-byte delays, result and
 * elapsed time, Abort, clearing results when leaving the tab, and reporting an invalid
 * configuration. open connects a fixture and selects tab 1. start selects a list entry on the
 * event thread and then queues a click on Start. shown gathers all text in the tuning panel for
 * the checks.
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

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.ExampleHost;

class DdrTuningPanelTest {

	private PluginFixture plugin;

	private PluginFixture open() throws Exception {
		plugin = new PluginFixture().connected();
		plugin.selectTab(1);
		return plugin;
	}

	private String shown() {
		return onEdt(() -> text(plugin.mainDdr.getMainPanel().tuningPanel));
	}

	/**
	 * The selection is applied through onEdt before the click is queued, so Start always sees the
	 * chosen entry.
	 */
	private void start(int entry) {
		JList<?> tunings = find(plugin.mainDdr.getMainPanel().tuningPanel, JList.class, l -> true);
		onEdt(() -> {
			tunings.setSelectedIndex(entry);
			return null;
		});
		click(find(plugin.mainDdr.getMainPanel().tuningPanel, AbstractButton.class, b -> "Start".equals(b.getText())));
	}

	@Test
	void aTuningRunShowsItsBytesResultAndTimeAndCentersTheBoardTimings() throws Exception {
		try (PluginFixture plugin = open()) {
			JList<?> tunings = find(plugin.mainDdr.getMainPanel().tuningPanel, JList.class, l -> true);
			waitFor("the tunings", () -> onEdt(() -> tunings.getModel().getSize() == 3));
			assertEquals("2:Eye Centering:or DQS training:", onEdt(() -> tunings.getModel().getElementAt(2)));
			start(2);
			waitFor("the result", () -> shown().contains("Result: Pass"));
			assertTrue(shown().contains("Byte 0: working delays 1 to 5, set to 3"), shown());
			assertTrue(shown().contains("Byte 1: working delays 1 to 5, set to 3"), shown());
			assertTrue(shown().matches("(?s).*Elapsed time: 00:0[1-3].*"), shown());
			waitFor("the unlocked tabs", () -> onEdt(() -> plugin.tabs().isEnabledAt(0)));
			plugin.connection.getRegisterGeneric("print dx0dqstr");
			waitFor("the board's dx0dqstr", () -> "0x21b00002".equals(plugin.connection.dx0dqstrRegister));
		}
	}

	@Test
	void abortEndsTheRunWithItsResult() throws Exception {
		try (PluginFixture plugin = open()) {
			start(2);
			waitFor("the tuning", () -> !onEdt(() -> plugin.tabs().isEnabledAt(0)));
			click(find(plugin.mainDdr.getMainPanel().tuningPanel, AbstractButton.class, b -> "Abort".equals(b.getText())));
			waitFor("the result", () -> shown().contains("Result: Error [tuning aborted]"));
			assertFalse(plugin.mainDdr.getMainPanel().dataTreatment.tuningIsOngoing);
			assertFalse(plugin.mainDdr.getMainPanel().tuningPanel.getActiveTuningTimer().isRunning());
		}
	}

	@Test
	void leavingTheTabWithResultsTellsTheUserAndClearsThem() throws Exception {
		try (PluginFixture plugin = open()) {
			start(0);
			waitFor("the result", () -> shown().contains("Result: Pass"));
			waitFor("the unlocked tabs", () -> onEdt(() -> plugin.tabs().isEnabledAt(0)));
			plugin.selectTab(0);
			answerDialog("results are cleared", "OK");
			waitFor("the cleared results", () -> !shown().contains("Byte 0"));
		}
	}

	@Test
	void anInvalidConfigurationIsReportedWhenTheTabOpens(@TempDir Path folder) throws Exception {
		try (PluginFixture plugin = new PluginFixture().connected()) {
			Path invalid = folder.resolve("ddr-config.properties");
			Files.writeString(invalid, "type=\nmstr=0x00041001\n");
			ExampleHost.loadConfiguration(invalid);
			plugin.selectTab(1);
			answerDialog("Please ensure you have a valid configuration opened", "OK");
		}
	}
}
