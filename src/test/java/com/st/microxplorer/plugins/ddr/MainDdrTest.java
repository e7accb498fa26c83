/*
 * Checks the freshly opened plug-in before any connection. The DDR Interactive, SYSRAM Loading and
 * Target Information areas and the connect hint are shown, the status is Not Connected, and
 * exactly three tabs, Target, DDR Tuning and DDR Tests in that order, are disabled with gray HTML
 * titles. The tab checks run inside one onEdt call, so they read a single state of the tabbed
 * pane.
 */
package com.st.microxplorer.plugins.ddr;

import static com.st.microxplorer.plugins.ddr.PluginFixture.onEdt;
import static com.st.microxplorer.plugins.ddr.PluginFixture.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

class MainDdrTest {

	@Test
	void opensWithTheConnectionAreasAboveThreeGreyedTabs() throws Exception {
		try (PluginFixture plugin = new PluginFixture()) {
			String shown = onEdt(() -> text(plugin.mainDdr));
			assertTrue(shown.contains("DDR Interactive") && shown.contains("SYSRAM Loading")
					&& shown.contains("Target Information"), shown);
			assertTrue(shown.contains("Connect to target board to enable DDR services"), shown);
			assertEquals("Not Connected", plugin.status());
			JTabbedPane tabs = plugin.tabs();
			onEdt(() -> {
				assertEquals(3, tabs.getTabCount());
				for (int tab = 0; tab < 3; tab++) {
					assertFalse(tabs.isEnabledAt(tab));
					assertTrue(tabs.getTitleAt(tab).contains("color=gray"));
				}
				assertTrue(tabs.getTitleAt(0).contains("Target") && tabs.getTitleAt(1).contains("DDR Tuning")
						&& tabs.getTitleAt(2).contains("DDR Tests"));
				return null;
			});
		}
	}
}
