/*
 * Exercises SYSRAM loading of a U-Boot SPL file before the DDR link opens. It covers the tick box
 * and its controls, keeping the SPL file and programmer across a restart, USB and UART loading,
 * loading on the same port, failures and cancelling, and a programmer given by a system property.
 * loading() builds the preferences a fixture is opened with, and the static helpers find windows,
 * file choosers and the SYSRAM port box, and wait for the progress dialog and the success output.
 * ProgrammerOnPathTest reuses these helpers.
 */
package com.st.microxplorer.plugins.ddr;

import static com.st.microxplorer.plugins.ddr.PluginFixture.answerDialog;
import static com.st.microxplorer.plugins.ddr.PluginFixture.click;
import static com.st.microxplorer.plugins.ddr.PluginFixture.find;
import static com.st.microxplorer.plugins.ddr.PluginFixture.onEdt;
import static com.st.microxplorer.plugins.ddr.PluginFixture.output;
import static com.st.microxplorer.plugins.ddr.PluginFixture.text;
import static com.st.microxplorer.plugins.ddr.PluginFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.board.BoardStandIn;
import standin.host.ExampleHost;

class SysramLoadingTest {

	/**
	 * Absolute, because the path is stored as a preference and compared with the text the settings
	 * window shows.
	 */
	static final String PROGRAMMER = Paths.get("stubs/programmer/STM32_Programmer_CLI").toAbsolutePath().toString();

	/**
	 * JUnit injects a fresh folder for each test; loading() writes its SPL file there.
	 */
	@TempDir
	Path folder;

	/**
	 * @return the preferences of a user who ticked SYSRAM Loading, chose USB or UART and selected
	 *         an SPL file, and the programmer unless it is null
	 */
	String[] loading(boolean usb, String programmer) throws Exception {
		Path spl = Files.write(folder.resolve("u-boot-spl.stm32"), new byte[40_000]);
		String[] preferences = {"DDR_LOAD_FW_ON_CHECK_BOX", "true", "DDR_PORT_SELECTION_LEFT", String.valueOf(usb),
				"DDR_U_BOOT_SPL_FILE_PATH", spl.toString(), "DDR_CUBE_PROGRAMMER_CLI_PATH", programmer};
		return programmer == null ? java.util.Arrays.copyOf(preferences, 6) : preferences;
	}

	static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * The frame appears asynchronously after its button's queued click, so it is polled first and
	 * then looked up once more for return.
	 */
	static Window settings() throws InterruptedException {
		waitFor("Connection Settings", () -> onEdt(() -> frame("Connection Settings") != null));
		return onEdt(() -> frame("Connection Settings"));
	}

	static Frame frame(String title) {
		for (Frame frame : Frame.getFrames()) {
			if (frame.isShowing() && title.equals(frame.getTitle())) {
				return frame;
			}
		}
		return null;
	}

	static void openSettings(MainDdr mainDdr) {
		click(find(mainDdr, AbstractButton.class, b -> "Connection settings".equals(b.getToolTipText())));
	}

	/**
	 * Polls all showing windows for a file chooser, then selects the file and approves it on the
	 * event thread, as pressing Open would.
	 */
	static void chooseFile(Path file) throws InterruptedException {
		waitFor("a file chooser", () -> onEdt(() -> {
			for (Window window : Window.getWindows()) {
				JFileChooser chooser = window.isShowing() ? find(window, JFileChooser.class, c -> true) : null;
				if (chooser != null) {
					chooser.setSelectedFile(file.toFile());
					chooser.approveSelection();
					return true;
				}
			}
			return false;
		}));
	}

	/**
	 * The predicate skips the first box found depth-first, which is the DDR port box that
	 * choosePort sets, and requires the box to be enabled, so the SYSRAM port box is taken.
	 */
	static void chooseSysramPort(PluginFixture plugin, String port) {
		JComboBox<?> comboBox = find(plugin.connection, JComboBox.class, c -> c.isEnabled() && c != find(plugin.connection, JComboBox.class, d -> true));
		onEdt(() -> {
			comboBox.showPopup();
			comboBox.setSelectedItem(port);
			comboBox.hidePopup();
			return null;
		});
	}

	/**
	 * The progress dialog must be seen before the success line is awaited in the output panel.
	 */
	static void waitForLoading(Path spl) throws InterruptedException {
		waitFor("the progress", () -> onEdt(() -> {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && text(window).contains("SYSRAM loading progress")) {
					return true;
				}
			}
			return false;
		}));
		waitFor("the loading", () -> output().contains("SYSRAM succesfuly loaded with: " + spl));
	}

	/**
	 * Both the label and the enabled state must hold at the same moment; the label alone does not
	 * count as the end of a step.
	 */
	static void waitForEnabledButton(PluginFixture plugin, String text) throws InterruptedException {
		waitFor(text, () -> text.equals(plugin.connection.connectBtn.getText()) && plugin.connection.connectBtn.isEnabled());
	}

	@Test
	void tickingSysramLoadingShowsTheStepsAndEnablesItsControls() throws Exception {
		try (PluginFixture plugin = new PluginFixture()) {
			AbstractButton selectFile = button(plugin.connection, "Select file");
			JToggleButton toggle = find(plugin.connection, JToggleButton.class, t -> !(t instanceof javax.swing.JCheckBox));
			assertFalse(selectFile.isEnabled() || toggle.isEnabled());
			click(plugin.connection.loadFirmwareOnCheckBox);
			answerDialog("For SYSRAM Loading, you have to do the following steps", "OK");
			waitFor("the enabled controls", () -> selectFile.isEnabled() && toggle.isEnabled());
			click(plugin.connection.loadFirmwareOnCheckBox);
			waitFor("the disabled controls", () -> !selectFile.isEnabled() && !toggle.isEnabled());
		}
	}

	@Test
	void theSelectedSplFileIsShownAndKeptAfterARestart() throws Exception {
		try (PluginFixture plugin = new PluginFixture(false, -1, "DDR_LOAD_FW_ON_CHECK_BOX", "true")) {
			Path spl = Files.write(folder.resolve("u-boot-spl-board.stm32"), new byte[10]);
			click(button(plugin.connection, "Select file"));
			chooseFile(spl);
			waitFor("the file name", () -> onEdt(() -> text(plugin.connection)).contains("u-boot-spl-board.stm32"));
			MainDdr restarted = onEdt(ExampleHost::open);
			try {
				assertTrue(onEdt(() -> find(restarted, JTextField.class, f -> "u-boot-spl-board.stm32".equals(f.getText()))) != null);
			} finally {
				PluginFixture.dispose(restarted);
			}
		}
	}

	@Test
	void aBrowsedProgrammerShowsItsVersionIsKeptAfterARestartAndCancelRestoresIt() throws Exception {
		Path other = folder.resolve("other/STM32_Programmer_CLI");
		Files.createDirectories(other.getParent());
		Files.writeString(other, "#!/bin/sh\necho \"Programmer version 2.21.0\"\n");
		other.toFile().setExecutable(true);
		try (PluginFixture plugin = new PluginFixture(false, -1, "DDR_CUBE_PROGRAMMER_CLI_PATH", PROGRAMMER)) {
			openSettings(plugin.mainDdr);
			Window settings = settings();
			assertTrue(onEdt(() -> text(settings)).contains("2.20.0"));
			click(button(settings, "Browse"));
			chooseFile(other);
			waitFor("the other version", () -> onEdt(() -> text(settings)).contains("2.21.0"));
			click(button(settings, "Ok"));
			waitFor("the closed settings", () -> !settings.isShowing());
		}
		MainDdr restarted = onEdt(ExampleHost::open);
		try {
			openSettings(restarted);
			Window settings = settings();
			waitFor("the kept programmer", () -> onEdt(() -> text(settings)).matches("(?s).*" + other + "\n.*\n2.21.0\n.*"));
			onEdt(() -> {
				find(settings, JTextField.class, f -> f.getText().equals(other.toString())).setText("/no/such/programmer");
				return null;
			});
			click(button(settings, "Cancel"));
			waitFor("the closed settings", () -> !settings.isShowing());
			openSettings(restarted);
			// settings() is called again because the reopened window is looked up afresh rather
			// than reused.
			waitFor("the restored programmer", () -> onEdt(() -> text(settings())).matches("(?s).*" + other + "\n.*\n2.21.0\n.*"));
			PluginFixture.dispose(settings());
		} finally {
			PluginFixture.dispose(restarted);
		}
	}

	@Test
	void usbLoadingShowsItsProgressAndConnectsAfterAResetAlsoOnceAnAttemptIsGivenUp() throws Exception {
		try (PluginFixture plugin = new PluginFixture(false, -1, loading(true, PROGRAMMER))) {
			plugin.choosePort(plugin.port);
			click(plugin.connection.connectBtn);
			waitForLoading(folder.resolve("u-boot-spl.stm32"));
			// "Connecting" pressed gives the attempt up and frees the DDR port for the next Connect.
			waitForEnabledButton(plugin, "Connecting");
			click(plugin.connection.connectBtn);
			plugin.waitForStatus("Not Connected");
			click(plugin.connection.connectBtn);
			waitForEnabledButton(plugin, "Connecting");
			plugin.board.reset();
			plugin.waitForStatus("Connected");
			assertFalse(output().contains("Com port " + plugin.port + " is busy"));
		}
	}

	@Test
	void uartLoadingOnAnotherPortWaitsLongerThanTenSeconds() throws Exception {
		try (PluginFixture plugin = new PluginFixture(false, -1, loading(false, PROGRAMMER))) {
			BoardStandIn loadingPort = BoardStandIn.serve("/dev/" + plugin.port + "L", false, -1);
			try {
				plugin.choosePort(plugin.port);
				chooseSysramPort(plugin, plugin.port + "L");
				long start = System.currentTimeMillis();
				click(plugin.connection.connectBtn);
				waitForLoading(folder.resolve("u-boot-spl.stm32"));
				Thread.sleep(Math.max(0, 11_000 - (System.currentTimeMillis() - start)));
				assertEquals("Connecting", plugin.status());
				plugin.board.reset();
				plugin.waitForStatus("Connected");
			} finally {
				loadingPort.stop();
			}
		}
	}

	@Test
	void loadingOnTheSamePortOpensTheLinkToABoardEnteringByItself() throws Exception {
		try (PluginFixture plugin = new PluginFixture(true, -1, loading(false, PROGRAMMER))) {
			plugin.choosePort(plugin.port);
			chooseSysramPort(plugin, plugin.port);
			click(plugin.connection.connectBtn);
			answerDialog("on the same port", "OK");
			waitForLoading(folder.resolve("u-boot-spl.stm32"));
			plugin.board.reset();
			plugin.waitForStatus("Connected");
		}
	}

	@Test
	void aFailingProgrammerShowsItsErrorsAndBringsBackConnect() throws Exception {
		String[] preferences = loading(true, PROGRAMMER);
		preferences[5] = folder.resolve("u-boot-spl-missing.stm32").toString();
		try (PluginFixture plugin = new PluginFixture(false, -1, preferences)) {
			plugin.choosePort(plugin.port);
			click(plugin.connection.connectBtn);
			String error = answerDialog("execution failed", "OK");
			assertTrue(error.contains("failed with following error(s) :\nCannot read file " + preferences[5]), error);
			waitForEnabledButton(plugin, "Connect");
			assertEquals("Not Connected", plugin.status());
		}
	}

	@Test
	void aLoadingPortThatIsGoneReleasesTheDdrPortForTheNextConnect() throws Exception {
		try (PluginFixture plugin = new PluginFixture(false, -1, loading(false, PROGRAMMER))) {
			BoardStandIn loadingPort = BoardStandIn.serve("/dev/" + plugin.port + "L", false, -1);
			plugin.choosePort(plugin.port);
			chooseSysramPort(plugin, plugin.port + "L");
			loadingPort.stop();
			for (int connect = 0; connect < 2; connect++) {
				click(plugin.connection.connectBtn);
				answerDialog("Cannot open port " + plugin.port + "L", "OK");
				waitForEnabledButton(plugin, "Connect");
			}
			assertFalse(output().contains("Com port " + plugin.port + " is busy"));
		}
	}

	@Test
	void cancelInTheProgressMonitorAbortsTheLoading() throws Exception {
		try (PluginFixture plugin = new PluginFixture(false, -1, loading(true, PROGRAMMER))) {
			plugin.choosePort(plugin.port);
			click(plugin.connection.connectBtn);
			answerDialog("SYSRAM loading progress", "Cancel");
			waitForEnabledButton(plugin, "Abort");
			assertFalse(output().contains("SYSRAM succesfuly loaded with: " + folder.resolve("u-boot-spl.stm32")));
			click(plugin.connection.connectBtn);
			plugin.waitForStatus("Not Connected");
		}
	}

	@Test
	void noProgrammerOrNoSplFileIsToldBeforeAnythingIsSent() throws Exception {
		try (PluginFixture plugin = new PluginFixture(false, -1, loading(true, null))) {
			plugin.choosePort(plugin.port);
			click(plugin.connection.connectBtn);
			answerDialog("No STM32CubeProgrammer version found/defined", "OK");
			assertEquals("Connect", plugin.connection.connectBtn.getText());
			assertEquals("Not Connected", plugin.status());
		}
		try (PluginFixture plugin = new PluginFixture(false, -1, "DDR_LOAD_FW_ON_CHECK_BOX", "true",
				"DDR_CUBE_PROGRAMMER_CLI_PATH", PROGRAMMER)) {
			plugin.choosePort(plugin.port);
			click(plugin.connection.connectBtn);
			answerDialog("Please select U-Boot SPL file", "OK");
			assertEquals("Connect", plugin.connection.connectBtn.getText());
			assertEquals("Not Connected", plugin.status());
		}
	}

	@Test
	void ideModeLoadsWithTheIdeProgrammerAndHidesBrowseAndCancel() throws Exception {
		System.setProperty("ide.programmer", PROGRAMMER);
		try (PluginFixture plugin = new PluginFixture(false, -1, loading(true, null))) {
			openSettings(plugin.mainDdr);
			Window settings = settings();
			assertTrue(onEdt(() -> text(settings)).contains(PROGRAMMER));
			assertFalse(button(settings, "Browse").isVisible() || button(settings, "Cancel").isVisible());
			click(button(settings, "Ok"));
			plugin.choosePort(plugin.port);
			click(plugin.connection.connectBtn);
			waitForLoading(folder.resolve("u-boot-spl.stm32"));
		} finally {
			System.clearProperty("ide.programmer");
		}
	}
}
