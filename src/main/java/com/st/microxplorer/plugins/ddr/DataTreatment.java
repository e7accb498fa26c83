package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.plugins.outputPanel.FeedOutputPanelDdr;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Treats the data exchanged with the target board in DDR interactive mode: it opens the link
 * through UART, makes the board enter the mode, sends the commands and routes each line of the
 * board's replies to the board connection panel.
 */
public class DataTreatment {

	static final Logger log = Logger.getLogger(DataTreatment.class.getName());

	/** The board's prompt, sent with no line end */
	private static final String PROMPT = "DDR>";
	/** The key that makes the board enter DDR interactive mode after a reset */
	private static final String DDR_INTERACTIVE_KEY = "d";
	private static final int KEY_PERIOD_MS = 100;
	private static final int PORT_POLLING_PERIOD_MS = 1000;
	/** A step line such as "0:DDR_RESET" */
	private static final Pattern STEP_LINE = Pattern.compile("\\d+:[A-Z_]+");
	private static final String RESULT = "Result:";

	/** True while a tuning runs: the board's result goes to the tuning panel */
	public volatile boolean tuningIsOngoing;
	/** True while a test runs: the board's result goes to the tests panel */
	public volatile boolean testIsOngoing;

	private final MainDdr creator;
	private final transient FeedOutputPanelDdr outputPanel = new FeedOutputPanelDdr();
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "DDR board polling");
		thread.setDaemon(true);
		return thread;
	});
	private UART uart;
	private boolean comPortBusy;
	private boolean samePort;
	/** True from the opening of the port until the board's prompt or the time-out */
	private volatile boolean connecting;
	private Timer timeOutTimer;
	private ScheduledFuture<?> keyPolling;
	private ScheduledFuture<?> portPolling;
	/** The command whose reply is coming, as the board echoed it */
	private String command = "";
	/** The info lines gathered for updateBoardInfo */
	private final StringBuilder boardInfo = new StringBuilder();
	/** The last param command of writeRegisters, whose prompt ends the loading */
	private String lastParamCommand;

	/**
	 * @param creator
	 *            the MainDdr owning the panels the replies go to
	 */
	public DataTreatment(MainDdr creator) {
		this.creator = creator;
	}

	/**
	 * @return the names of the com ports of this machine joined by ",", "" when there is none
	 */
	public String getComPort() {
		return String.join(",", new UART().getPortComAvailable());
	}

	/**
	 * Opens the port and, unless the board enters DDR interactive mode by itself on the same port,
	 * sends the DDR interactive key until the board's prompt comes.
	 */
	public void openUart(String type, String port) {
		log.info("[DDR PANEL] " + type + " " + port);
		command = "";
		uart = new UART(creator, port);
		comPortBusy = uart.getComPortStatus();
		if (uart.isOpened()) {
			connecting = true;
			if (!samePort) {
				keyPolling = scheduler.scheduleAtFixedRate(() -> uart.writeString(DDR_INTERACTIVE_KEY), 0,
						KEY_PERIOD_MS, TimeUnit.MILLISECONDS);
			}
			return;
		}
		stopTimer();
		if (comPortBusy) {
			log.error("[DDR PANEL] com port " + port + " is busy");
			outputPanel.printDdrMessage("Com port " + port + " is busy: it is used by another application");
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(creator.panelFullScreen,
					"The com port " + port + " is busy: it is used by another application.",
					"DDR Test Suite Error", JOptionPane.ERROR_MESSAGE));
		} else {
			log.error("[DDR PANEL] com port " + port + " cannot be opened");
			outputPanel.printDdrMessage("Com port " + port + " cannot be opened");
			creator.mainPanel.boardConnectionPanel.uartError();
		}
	}

	/**
	 * Stops the polling and closes the port.
	 */
	public void closeUart() {
		connecting = false;
		stopKeyPolling();
		stopUARTPolling();
		if (uart != null && uart.isOpened()) {
			uart.closeComPort();
		}
	}

	/**
	 * Starts the connection time-out; at its end the connection attempt is given up.
	 *
	 * @param seconds
	 *            the time-out in seconds
	 */
	public void updateTimeOut(String seconds) {
		stopTimer();
		timeOutTimer = new Timer(Integer.parseInt(seconds) * 1000, event -> {
			log.info("[DDR PANEL] No DDR interactive prompt within " + seconds + " s");
			connecting = false;
			stopKeyPolling();
			creator.mainPanel.boardConnectionPanel.uartTimeOut();
		});
		timeOutTimer.setRepeats(false);
		timeOutTimer.start();
	}

	public void stopTimer() {
		if (timeOutTimer != null) {
			timeOutTimer.stop();
		}
	}

	/**
	 * @return true when the last port to open was used by another application
	 */
	public boolean getComPortStatus() {
		return comPortBusy;
	}

	public void setComPortStatus(boolean comPortBusy) {
		this.comPortBusy = comPortBusy;
	}

	/**
	 * @param samePort
	 *            "Same Port" when the board enters DDR interactive mode by itself after SYSRAM
	 *            loading on the same port, so no key is sent; "" otherwise
	 */
	public void samePort(String type, String samePort) {
		log.debug("[DDR PANEL] " + type + ": " + samePort);
		this.samePort = "Same Port".equals(samePort);
	}

	/**
	 * Sends one command to the board, ended by a line end.
	 */
	public void sendCommandToTarget(String type, String cmd) {
		log.info("[DDR PANEL] send " + type + ": " + cmd);
		if (uart != null && uart.isOpened()) {
			uart.writeString(cmd + "\n");
		}
	}

	/**
	 * Sends one param command for each name:value pair; the prompt after the last one enables the
	 * register loading again.
	 *
	 * @param registers
	 *            "name:value:name:value:"
	 */
	public void writeRegisters(String registers) {
		String[] fields = registers.split(":");
		int pairs = fields.length / 2;
		if (pairs == 0) {
			creator.mainPanel.boardConnectionPanel.enabledDdrWriteRegisterBtn(true);
			return;
		}
		lastParamCommand = "param " + fields[2 * pairs - 2] + " " + fields[2 * pairs - 1];
		for (int i = 0; i < pairs; i++) {
			sendCommandToTarget("param", "param " + fields[2 * i] + " " + fields[2 * i + 1]);
		}
	}

	/**
	 * Checks every second that the opened port is still listed and readable, and disconnects once
	 * it is gone. The port list keeps a port while it is open, so a vanished device shows as a port
	 * whose byte count cannot be read.
	 */
	public void startUARTPolling() {
		stopUARTPolling();
		UART openedUart = uart;
		String port = openedUart.getComPortName();
		portPolling = scheduler.scheduleWithFixedDelay(() -> {
			if (!Arrays.asList(new UART().getPortComAvailable()).contains(port)
					|| openedUart.serialPort().bytesAvailable() < 0) {
				log.info("[DDR PANEL] Com port " + port + " is gone");
				stopUARTPolling();
				SwingUtilities.invokeLater(() -> creator.mainPanel.boardConnectionPanel.disconnectBoard(true));
			}
		}, PORT_POLLING_PERIOD_MS, PORT_POLLING_PERIOD_MS, TimeUnit.MILLISECONDS);
	}

	public void stopUARTPolling() {
		if (portPolling != null) {
			portPolling.cancel(false);
		}
	}

	/**
	 * Treats one line from the board, or its bare prompt. While connecting, the prompt or a step
	 * line means the board is in DDR interactive mode. Once connected, the echoed command says which
	 * command the next lines answer, and the prompt ends them.
	 */
	public void processBoardResponse(String line) {
		log.debug("[DDR PANEL] board: " + line);
		BoardConnectionPanel panel = creator.mainPanel.boardConnectionPanel;
		if (connecting) {
			if (line.startsWith(PROMPT) || STEP_LINE.matcher(line).matches()) {
				connecting = false;
				stopTimer();
				stopKeyPolling();
				// Ends the keys the board took in at its prompt, so that they do not spoil the first
				// command.
				uart.writeString("\n");
				SwingUtilities.invokeLater(panel::uartConnected);
			}
		} else if (PROMPT.equals(line)) {
			endOfReply(panel);
		} else if (line.startsWith(PROMPT)) {
			command = line.substring(PROMPT.length()).trim();
			boardInfo.setLength(0);
		} else if (line.startsWith(RESULT)) {
			String result = line.substring(RESULT.length()).trim();
			if (tuningIsOngoing) {
				panel.updateTuningTestResult(result);
			} else if (testIsOngoing) {
				panel.updateTestResult(result);
			}
		} else if (line.startsWith("Byte ")) {
			panel.getByteInfo(line);
		} else if (line.startsWith("loop ")) {
			panel.getLoopCount(line.substring("loop ".length()).trim());
		} else {
			routeReply(panel, line);
		}
	}

	private void routeReply(BoardConnectionPanel panel, String line) {
		if ("info".equals(command)) {
			if (line.startsWith("name =") || line.startsWith("size =") || line.startsWith("speed =")) {
				boardInfo.append(boardInfo.length() == 0 ? "" : " ").append(line.trim());
			}
		} else if ("tuning help".equals(command)) {
			panel.updateTuningTestsList(line);
		} else if ("test help".equals(command)) {
			panel.updateTestList(line);
		} else if ("print mstr".equals(command)) {
			panel.SetMstrRegisterValue(line);
		} else if (command.startsWith("print ")) {
			panel.getCurrentRegisterValueFromTarget(line);
		} else if (command.startsWith("step ")) {
			panel.setDdrMode(line);
		} else if (command.startsWith("freq ")) {
			panel.updateFreqWithValidValue(line);
		}
	}

	private void endOfReply(BoardConnectionPanel panel) {
		if ("info".equals(command) && boardInfo.length() > 0) {
			panel.updateBoardInfo(boardInfo.toString());
			boardInfo.setLength(0);
		} else if ("tuning help".equals(command)) {
			panel.updateTuningTestsList(PROMPT);
		} else if ("test help".equals(command)) {
			panel.updateTestList(PROMPT);
		} else if (command.equals(lastParamCommand)) {
			lastParamCommand = null;
			panel.enabledDdrWriteRegisterBtn(true);
		}
	}

	private void stopKeyPolling() {
		if (keyPolling != null) {
			keyPolling.cancel(false);
		}
	}
}
