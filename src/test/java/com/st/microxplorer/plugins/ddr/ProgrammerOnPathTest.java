/*
 * Checks that a programmer found on the PATH is used without the user choosing it. The settings
 * window must show its path and version, and SYSRAM loading must succeed with no programmer path
 * in the preferences. The window, frame and loading helpers come from SysramLoadingTest.
 */
package com.st.microxplorer.plugins.ddr;

import static com.st.microxplorer.plugins.ddr.PluginFixture.onEdt;
import static com.st.microxplorer.plugins.ddr.PluginFixture.text;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
			// text() ends each label with a newline, so the path, one line of any text, and the
			// version 2.20.0 each stand on their own line.
			assertTrue(shown.matches("(?s).*" + SysramLoadingTest.PROGRAMMER + "\n.*\n2.20.0\n.*"), shown);
			PluginFixture.dispose(settings);
		}
	}

	@Test
	void theFoundProgrammerLoadsWithoutBeingChosen(@TempDir Path folder) throws Exception {
		Path spl = Files.write(folder.resolve("u-boot-spl.stm32"), new byte[1000]);
		// Loading is ticked and an SPL file is set, but no programmer path is given, so only the
		// PATH can supply it.
		try (PluginFixture plugin = new PluginFixture(false, -1, "DDR_LOAD_FW_ON_CHECK_BOX", "true",
				"DDR_U_BOOT_SPL_FILE_PATH", spl.toString())) {
			plugin.choosePort(plugin.port);
			PluginFixture.click(plugin.connection.connectBtn);
			SysramLoadingTest.waitForLoading(spl);
		}
	}
}
