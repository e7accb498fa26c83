/*
 * Exercises the DDR Tests tab: the board's test list, runs of selected tests with parameters,
 * coloured results, loop counts, the stress test running until Abort, and the DQS timing margin
 * check. open must come first: it connects a fixture, optionally with a stuck data bit, selects
 * tab 2, and caches the tests table in fields every other helper reads. The helpers use the
 * table's columns 0 for the tick box, 1 for the number, 2 for the name, 4 for the parameters and 5
 * for the result.
 */
package com.st.microxplorer.plugins.ddr;

import static com.st.microxplorer.plugins.ddr.PluginFixture.click;
import static com.st.microxplorer.plugins.ddr.PluginFixture.find;
import static com.st.microxplorer.plugins.ddr.PluginFixture.onEdt;
import static com.st.microxplorer.plugins.ddr.PluginFixture.text;
import static com.st.microxplorer.plugins.ddr.PluginFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.customgui.STGraphicChart;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class DdrTestsPanelTest {

	/**
	 * Set by open. JUnit creates a new instance per test method, so these fields are not shared
	 * between tests.
	 */
	private PluginFixture plugin;
	private JTable table;

	/**
	 * stuckBit -1 is what the default fixture uses; 3 makes the Data bus test fail.
	 */
	private PluginFixture open(int stuckBit) throws Exception {
		plugin = new PluginFixture(false, stuckBit).connected();
		plugin.selectTab(2);
		table = find(plugin.mainDdr.getMainPanel().testsPanel, JTable.class, t -> true);
		return plugin;
	}

	private AbstractButton button(String label) {
		return find(plugin.mainDdr.getMainPanel().testsPanel, AbstractButton.class, b -> label.equals(b.getText()));
	}

	private void select(int row, String parameters) {
		onEdt(() -> {
			table.setValueAt(true, row, 0);
			table.setValueAt(parameters, row, 4);
			return null;
		});
	}

	/**
	 * Run can still be enabled right after the queued click, before the run has begun, so the wait
	 * also requires Done in the panel text.
	 */
	private void runAndWait(String label) throws InterruptedException {
		click(button(label));
		waitFor("the run to end", () -> button("Run").isEnabled() && results().contains("Done"));
	}

	private String result(int row) {
		return onEdt(() -> (String) table.getValueAt(row, 5));
	}

	/**
	 * prepareRenderer gives the component as it is drawn for that cell, so its foreground is the
	 * colour the user sees.
	 */
	private Color resultColor(int row) {
		return onEdt(() -> table.prepareRenderer(table.getCellRenderer(row, 5), row, 5).getForeground());
	}

	private String results() {
		return onEdt(() -> text(plugin.mainDdr.getMainPanel().testsPanel));
	}

	@Test
	void theBoardTestsAreListedAndSelectedOnesRunToPassOrError() throws Exception {
		try (PluginFixture plugin = open(-1)) {
			onEdt(() -> {
				assertEquals(5, table.getRowCount());
				assertEquals("1", table.getValueAt(0, 1));
				assertEquals("Data bus", table.getValueAt(0, 2));
				assertEquals("Stress test", table.getValueAt(4, 2));
				return null;
			});
			select(0, "");
			select(2, "2 0x800");
			select(3, "abc");
			runAndWait("Run");
			assertEquals("Pass", result(0));
			assertEquals("Pass", result(2));
			assertEquals("Error", result(3));
			assertEquals(STGraphicChart.LightGreen.getColor(), resultColor(0));
			assertEquals(STGraphicChart.Fuchsia.getColor(), resultColor(3));
			assertEquals("", result(1));
			assertTrue(results().contains("test 3 Memory fill: Pass [2 loops]"), results());
		}
	}

	@Test
	void aStuckDataBitFailsInFuchsia() throws Exception {
		try (PluginFixture plugin = open(3)) {
			select(0, "");
			runAndWait("Run");
			assertEquals("Failed", result(0));
			assertEquals(STGraphicChart.Fuchsia.getColor(), resultColor(0));
		}
	}

	@Test
	void aTestOfSeveralLoopsShowsItsLoopCount() throws Exception {
		try (PluginFixture plugin = open(-1)) {
			select(1, "30");
			click(button("Run"));
			waitFor("the loop count", () -> text(plugin.mainDdr.getMainPanel().testsPanel).matches("(?s).*Test 2: loop [1-9].*"));
			waitFor("the run to end", () -> button("Run").isEnabled());
			assertEquals("Pass", result(1));
		}
	}

	@Test
	void theStressTestRunsUntilAbortWithTheOtherTabsLocked() throws Exception {
		try (PluginFixture plugin = open(-1)) {
			select(0, "");
			select(4, "");
			click(button("Run"));
			waitFor("the stress test", () -> results().contains("Stress test running until Abort"));
			Thread.sleep(1000);
			assertTrue(plugin.connection.infiniteTest);
			onEdt(() -> {
				assertFalse(plugin.tabs().isEnabledAt(0) || plugin.tabs().isEnabledAt(1));
				return null;
			});
			click(button("Abort"));
			waitFor("the run to end", () -> button("Run").isEnabled());
			assertEquals("Pass", result(0));
			assertEquals("Pass", result(4));
			assertTrue(results().matches("(?s).*test 1 Data bus: Pass \\[\\d+ loops, aborted\\].*"), results());
			waitFor("the unlocked tabs", () -> onEdt(() -> plugin.tabs().isEnabledAt(0) && plugin.tabs().isEnabledAt(1)));
		}
	}

	@Test
	void theDqsMarginCheckRunsBothPassesAroundTheEditedTimings() throws Exception {
		try (PluginFixture plugin = open(-1)) {
			select(0, "");
			runAndWait("Check DQS timing margins");
			assertTrue(results().contains("DQS timing margins step1: test 1 Data bus: Pass"), results());
			assertTrue(results().contains("DQS timing margins step2: test 1 Data bus: Pass"), results());
			// step1 lowered DQS_DLY and DQSN_DLY from 2 to 1; step2 raised them by 2 from there.
			assertEquals("0x20900002", plugin.connection.dx1dqstrRegister);
			// Cleared before the request so that only the board's fresh reply, set asynchronously,
			// ends the wait.
			plugin.connection.dx0dqstrRegister = null;
			plugin.connection.getRegisterGeneric("print dx0dqstr");
			waitFor("the board's dx0dqstr", () -> plugin.connection.dx0dqstrRegister != null);
			assertEquals("0x21b00002", plugin.connection.dx0dqstrRegister);
		}
	}

	@Test
	void theDqsMarginCheckKeepsADelayAtItsHighestValueInItsField() throws Exception {
		try (PluginFixture plugin = open(-1)) {
			// DQS_DLY of byte 0 at 7, its highest value; DQSN_DLY at 2
			plugin.mainDdr.getMainPanel().dataTreatment.sendCommandToTarget("edit", "edit dx0dqstr 0x21700002");
			select(0, "");
			runAndWait("Check DQS timing margins");
			// Only the fact that step2 ran is checked here; its Data bus result is not.
			assertTrue(results().contains("DQS timing margins step2: test 1 Data bus: "), results());
			// step1 lowered DQS_DLY to 6 and step2 raised it back to 7, no higher; DQSN_DLY went to 3.
			plugin.connection.dx0dqstrRegister = null;
			plugin.connection.getRegisterGeneric("print dx0dqstr");
			waitFor("the board's dx0dqstr", () -> plugin.connection.dx0dqstrRegister != null);
			assertEquals("0x21f00002", plugin.connection.dx0dqstrRegister);
		}
	}
}
