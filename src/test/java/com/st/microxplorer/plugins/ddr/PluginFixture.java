package com.st.microxplorer.plugins.ddr;

import static org.junit.jupiter.api.Assertions.fail;

import com.st.microxplorer.plugins.outputPanel.FeedOutputPanelDdr;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import standin.board.BoardStandIn;
import standin.host.ExampleHost;

/**
 * Opens the plug-in in the example host, with the example host's data, beside a board stand-in
 * serving a port of its own, and drives it as a user does.
 */
class PluginFixture implements AutoCloseable {

	private static final AtomicInteger PORTS = new AtomicInteger();

	final String port = "ttyDDRT" + PORTS.incrementAndGet();
	final BoardStandIn board;
	final MainDdr mainDdr;
	final BoardConnectionPanel connection;

	/**
	 * @param preferences
	 *            the plug-in's preferences before it opens, as key, value pairs
	 */
	PluginFixture(boolean selfEnter, int stuckBit, String... preferences) throws Exception {
		Preferences.userRoot().node("stm_microxplorer").removeNode();
		for (int i = 0; i < preferences.length; i += 2) {
			Preferences.userRoot().node("stm_microxplorer").put(preferences[i], preferences[i + 1]);
		}
		ExampleHost.loadConfiguration(Paths.get("stubs/ddr-config.properties"));
		board = BoardStandIn.serve("/dev/" + port, selfEnter, stuckBit);
		mainDdr = onEdt(ExampleHost::open);
		connection = mainDdr.getMainPanel().boardConnectionPanel;
	}

	PluginFixture() throws Exception {
		this(false, -1);
	}

	/**
	 * Chooses the port and presses Connect, and waits until the plug-in waits for the board.
	 */
	PluginFixture connecting() throws Exception {
		choosePort(port);
		click(connection.connectBtn);
		waitForStatus("Connecting");
		return this;
	}

	/**
	 * Connects as a user does: chooses the port, presses Connect, resets the board, and waits
	 * until the board's lists have come.
	 */
	PluginFixture connected() throws Exception {
		connecting();
		board.reset();
		waitForStatus("Connected");
		waitFor("the test list", () -> connection.getTestsStatus() && mainDdr.getMainPanel().testsPanel != null
				&& onEdt(() -> find(mainDdr.getMainPanel().testsPanel, AbstractButton.class, b -> "Run".equals(b.getText())).isEnabled()));
		return this;
	}

	void choosePort(String portName) throws Exception {
		JComboBox<?> comboBox = find(connection, JComboBox.class, c -> true);
		onEdt(() -> {
			comboBox.showPopup();
			comboBox.setSelectedItem(portName);
			comboBox.hidePopup();
			return null;
		});
	}

	String status() {
		return onEdt(() -> find(connection, JLabel.class,
				l -> l.getText().matches("Not Connected|Connecting|Connected")).getText());
	}

	void waitForStatus(String status) throws InterruptedException {
		waitFor(status, () -> status.equals(status()));
	}

	String targetInformation() {
		return onEdt(() -> find(connection, JTextArea.class, t -> true).getText());
	}

	static String output() {
		return FeedOutputPanelDdr.getOutput().getText();
	}

	JTabbedPane tabs() {
		return onEdt(() -> find(mainDdr.getMainPanel().bottomPanel, JTabbedPane.class, JTabbedPane::isShowing));
	}

	/**
	 * Selects the tab on the event thread, without waiting for a dialog it opens.
	 */
	void selectTab(int index) throws InterruptedException {
		JTabbedPane tabs = tabs();
		SwingUtilities.invokeLater(() -> tabs.setSelectedIndex(index));
		waitFor("tab " + index, () -> onEdt(tabs::getSelectedIndex) == index);
	}

	/**
	 * Presses the button on the event thread, without waiting for what it opens.
	 */
	static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		waitFor(what, condition, 20_000);
	}

	static void waitFor(String what, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("waited in vain for " + what);
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Waits for a shown dialog whose text holds the given words, then presses its button.
	 *
	 * @return the dialog's text
	 */
	static String answerDialog(String words, String button) throws InterruptedException {
		List<String> text = new ArrayList<>();
		waitFor("a dialog saying " + words, () -> onEdt(() -> {
			for (Window window : Window.getWindows()) {
				String windowText = window instanceof JDialog && window.isShowing() ? text(window) : "";
				if (windowText.contains(words)) {
					text.add(windowText);
					find(window, AbstractButton.class, b -> button.equals(b.getText())).doClick();
					return true;
				}
			}
			return false;
		}));
		return text.get(0);
	}

	static String text(Component component) {
		StringBuilder text = new StringBuilder();
		if (component instanceof JLabel) {
			text.append(((JLabel) component).getText()).append('\n');
		} else if (component instanceof JTextComponent) {
			text.append(((JTextComponent) component).getText()).append('\n');
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				text.append(text(child));
			}
		}
		return text.toString();
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> predicate) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && predicate.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, predicate);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T> T onEdt(Callable<T> callable) {
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				return callable.call();
			}
			List<T> result = new ArrayList<>();
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.add(callable.call());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			return result.get(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void close() throws Exception {
		onEdt(() -> {
			// Disconnected first, as a user leaves, so that closing the window asks nothing.
			if ("Disconnect".equals(connection.connectBtn.getText())) {
				connection.disconnectBoard(false);
			}
			mainDdr.getMainPanel().dataTreatment.closeUart();
			return null;
		});
		board.stop();
		dispose(mainDdr);
	}

	/**
	 * Closes the window, or the window holding the component.
	 */
	static void dispose(Component component) {
		onEdt(() -> {
			(component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component)).dispose();
			return null;
		});
	}
}
