package com.st.microxplorer.plugins.ddr;

import static com.st.microxplorer.plugins.ddr.PluginFixture.onEdt;
import static com.st.microxplorer.plugins.ddr.PluginFixture.text;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import org.junit.jupiter.api.Test;

/**
 * Runs with the programmer stand-in on the PATH.
 */
class ProgrammerOnPathTest {

	@Test
	void theSettingsShowTheFoundProgrammerAndItsVersion() throws Exception {
		try (PluginFixture plugin = new PluginFixture()) {
			SysramLoadingTest.openSettings(plugin.mainDdr);
			Window settings = SysramLoadingTest.settings();
			String shown = onEdt(() -> text(settings));
			assertTrue(shown.contains("has detected a valid version"), shown);
			assertTrue(shown.matches("(?s).*" + SysramLoadingTest.PROGRAMMER + "\n.*\n2.20.0\n.*"), shown);
			onEdt(() -> {
				settings.dispose();
				return null;
			});
		}
	}
}
