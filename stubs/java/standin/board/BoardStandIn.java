package standin.board;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the target board (a device) running its SPL firmware in DDR interactive mode. It
 * serves one end of a pseudo-terminal pair that socat makes; the other end is linked as the
 * board's serial port, /dev/ttyDDR0 unless --link names another. Enter on its console resets the
 * board: it then enters DDR interactive mode on the key 'd', or by itself with --self-enter (a
 * firmware built to enter it). Its state is plain: a few registers, and a small simulated memory
 * over which its tests and tunings really run; --stuck-bit n makes data bit n always read 1.
 */
public class BoardStandIn {

	private static final String[] STEPS = {"DDR_RESET", "DDR_CTRL_INIT_DONE", "DDR_PHY_INIT_DONE", "DDR_READY", "RUN"};
	private static final String PROMPT = "DDR>";
	private static final long ENTRY_WINDOW_MS = 1000;
	private static final long DDR_SIZE = 0x20000000L;
	/** The part of the DDR that is simulated */
	private static final int MEMORY_SIZE = 0x10000;
	private static final long LOOP_MS = 50;
	private static final long SCAN_STEP_MS = 100;
	/** The delay of each timing field that sits in the middle of its working window */
	private static final int IDEAL_DELAY = 3;
	private static final int DELAY_MARGIN = 2;
	/** The tunings: name, description, register of each byte (dx&lt;b&gt;...), shifts of its 3-bit fields */
	private static final Object[][] TUNINGS = {
			{"Bit Deskew", "aligns the data lines of each byte", "dqtr", new int[] {0}},
			{"Gate Training", "finds the DQS gate of each byte", "dqstr", new int[] {0}},
			{"Eye Training", "or DQS training", "dqstr", new int[] {20, 23}}};
	private static final String[][] TESTS = {
			{"Data bus", "walking one and walking zero on each data line"},
			{"Address bus", "a value at each power-of-two offset"},
			{"Memory fill", "incrementing pattern written then checked over the size"},
			{"Random pattern", "pseudo-random pattern written then checked over the size"}};

	private enum State {
		OFF, WATCH, PROMPT
	}

	private final Process socat;
	private final InputStream in;
	private final OutputStream out;
	private final boolean selfEnter;
	private final int stuckBit;
	private final BlockingQueue<Integer> input = new LinkedBlockingQueue<>();
	private final Map<String, Long> registers = new LinkedHashMap<>();
	private final byte[] memory = new byte[MEMORY_SIZE];
	private final StringBuilder line = new StringBuilder();
	/** True while a test or a tuning runs: the board then only reads Ctrl-C */
	private volatile boolean busy;
	private volatile boolean abort;
	private volatile boolean resetPending;
	private State state = State.OFF;
	private long watchEnd;
	private int step;
	private long speed;
	private boolean lastWasCr;

	/**
	 * Makes the pseudo-terminal pair with socat and starts the board, powered off until a reset.
	 *
	 * @param link
	 *            the path of the board's serial port, for example /dev/ttyDDR0
	 * @param stuckBit
	 *            the data bit that always reads 1, -1 for none
	 */
	public static BoardStandIn serve(String link, boolean selfEnter, int stuckBit) throws IOException {
		Path boardEnd = Files.createTempDirectory("ddr-board").resolve("board");
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "pty,raw,echo=0,link=" + boardEnd)
				.inheritIO().start();
		for (int i = 0; i < 50 && !(Files.exists(boardEnd) && Files.exists(Paths.get(link))); i++) {
			pause(100);
		}
		if (!Files.exists(boardEnd)) {
			socat.destroy();
			throw new IOException("socat could not make the link " + link);
		}
		return new BoardStandIn(socat, boardEnd, selfEnter, stuckBit);
	}

	private BoardStandIn(Process socat, Path boardEnd, boolean selfEnter, int stuckBit) throws IOException {
		this.socat = socat;
		this.in = new FileInputStream(boardEnd.toFile());
		this.out = new FileOutputStream(boardEnd.toFile());
		this.selfEnter = selfEnter;
		this.stuckBit = stuckBit;
		powerOn();
		start("board serial", this::readSerial);
		start("board firmware", this::runFirmware);
	}

	/**
	 * Usage: BoardStandIn [--link path] [--self-enter] [--stuck-bit n]
	 */
	public static void main(String[] args) throws IOException {
		String link = "/dev/ttyDDR0";
		boolean selfEnter = false;
		int stuckBit = -1;
		for (int i = 0; i < args.length; i++) {
			if ("--link".equals(args[i])) {
				link = args[++i];
			} else if ("--self-enter".equals(args[i])) {
				selfEnter = true;
			} else if ("--stuck-bit".equals(args[i])) {
				stuckBit = Integer.parseInt(args[++i]);
			}
		}
		BoardStandIn board = serve(link, selfEnter, stuckBit);
		Runtime.getRuntime().addShutdownHook(new Thread(board::stop));
		System.out.println("Board stand-in on " + link + (selfEnter ? ", entering DDR interactive mode by itself" : "")
				+ (stuckBit >= 0 ? ", data bit " + stuckBit + " stuck at 1" : "") + ". Enter resets the board, Ctrl-C stops it.");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		while (console.readLine() != null) {
			board.reset();
			System.out.println("Board reset");
		}
	}

	/**
	 * Resets the board, as its reset button does.
	 */
	public void reset() {
		abort = true;
		resetPending = true;
	}

	/**
	 * Stops the board and socat, which removes the link of its serial port.
	 */
	public void stop() {
		socat.destroy();
		try {
			socat.waitFor(5, TimeUnit.SECONDS);
			in.close();
			out.close();
		} catch (IOException | InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void start(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
	}

	private static void pause(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void readSerial() {
		try {
			int read;
			while ((read = in.read()) >= 0) {
				if (!busy) {
					input.add(read);
				} else if (read == 3) {
					abort = true;
				}
			}
		} catch (IOException e) {
			// The pseudo-terminal is gone with socat.
		}
	}

	private void runFirmware() {
		while (true) {
			Integer read;
			try {
				read = input.poll(20, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				return;
			}
			if (resetPending) {
				doReset();
			} else if (state == State.WATCH && System.currentTimeMillis() > watchEnd) {
				state = State.OFF;
			}
			if (read == null) {
				continue;
			}
			if (state == State.WATCH && read == 'd') {
				enter();
			} else if (state == State.PROMPT) {
				take(read);
			}
		}
	}

	private void powerOn() {
		registers.clear();
		registers.put("mstr", 0x00041001L);
		registers.put("rfshtmg", 0x0040008bL);
		registers.put("dramtmg0", 0x121b1214L);
		registers.put("dramtmg1", 0x000a041bL);
		registers.put("dramtmg2", 0x0607080fL);
		registers.put("dtpr0", 0x36bb9454L);
		registers.put("dtpr1", 0x098e1b06L);
		registers.put("zq0cr1", 0x0000005bL);
		for (int dataByte = 0; dataByte < 4; dataByte++) {
			registers.put("dx" + dataByte + "dqtr", 0x00000002L);
			// DQS_DLY (bits 22:20) and DQSN_DLY (bits 25:23) at 2, DQS gate (bits 2:0) at 2
			registers.put("dx" + dataByte + "dqstr", 0x21200002L);
		}
		speed = 533000;
		step = 0;
	}

	private void doReset() {
		resetPending = false;
		abort = false;
		input.clear();
		line.setLength(0);
		powerOn();
		if (selfEnter) {
			enter();
		} else {
			state = State.WATCH;
			watchEnd = System.currentTimeMillis() + ENTRY_WINDOW_MS;
		}
	}

	private void enter() {
		state = State.PROMPT;
		send("\r\n0:" + STEPS[0] + "\r\n" + PROMPT);
	}

	/**
	 * Takes one character at the prompt: it is echoed, and CR or LF runs the line.
	 */
	private void take(int read) {
		boolean lineFeedOfCrLf = read == '\n' && lastWasCr;
		lastWasCr = read == '\r';
		if (lineFeedOfCrLf || read == 3) {
			return;
		}
		if (read == '\r' || read == '\n') {
			send("\r\n");
			String command = line.toString().trim();
			line.setLength(0);
			execute(command.split("\\s+"));
			if (state == State.PROMPT && !resetPending) {
				send(PROMPT);
			}
		} else {
			line.append((char) read);
			send(String.valueOf((char) read));
		}
	}

	private synchronized void send(String text) {
		try {
			out.write(text.getBytes(StandardCharsets.US_ASCII));
			out.flush();
		} catch (IOException e) {
			// Nobody reads the board any more.
		}
	}

	private void println(String text) {
		send(text + "\r\n");
	}

	private void execute(String[] words) {
		try {
			switch (words[0]) {
			case "":
				break;
			case "info":
				if (words.length > 2 && "speed".equals(words[1])) {
					speed = Long.parseLong(words[2]);
					println("speed = " + speed + " kHz");
				} else {
					println("step = " + step + " : " + STEPS[step]);
					println("name = DDR3 16-bit board stand-in");
					println(String.format("size = 0x%x", DDR_SIZE));
					println("speed = " + speed + " kHz");
				}
				break;
			case "step":
				step = Integer.parseInt(words[1]);
				println(step + ":" + STEPS[step]);
				if (step == STEPS.length - 1) {
					// The firmware leaves DDR interactive mode and boots on.
					state = State.OFF;
				}
				break;
			case "print":
				println(registerLine(words[1]));
				break;
			case "edit":
			case "param":
				if (!registers.containsKey(words[1])) {
					throw new IllegalArgumentException("unknown register " + words[1]);
				}
				registers.put(words[1], Long.decode(words[2]) & 0xFFFFFFFFL);
				println(registerLine(words[1]));
				break;
			case "freq":
				speed = Long.parseLong(words[1]);
				println(String.valueOf(speed));
				break;
			case "tuning":
				if ("help".equals(words[1])) {
					println("tuning:" + TUNINGS.length);
					for (int i = 0; i < TUNINGS.length; i++) {
						println(i + ":" + TUNINGS[i][0] + ":" + TUNINGS[i][1] + ":");
					}
				} else {
					int index = Integer.parseInt(words[1]);
					runBusy(() -> tune(index));
				}
				break;
			case "test":
				if ("help".equals(words[1])) {
					println("test:" + TESTS.length);
					for (int i = 0; i < TESTS.length; i++) {
						println((i + 1) + ":" + TESTS[i][0] + ":" + TESTS[i][1] + ":");
					}
				} else {
					runBusy(() -> test(words));
				}
				break;
			default:
				println("Error: unknown command " + words[0]);
			}
		} catch (RuntimeException e) {
			println("Error: cannot run " + String.join(" ", words) + " (" + e.getMessage() + ")");
		}
	}

	/**
	 * Runs a test or a tuning, during which the board only reads Ctrl-C, which aborts it.
	 */
	private void runBusy(Runnable run) {
		abort = false;
		busy = true;
		try {
			run.run();
		} finally {
			busy = false;
		}
	}

	private String registerLine(String name) {
		Long value = registers.get(name);
		if (value == null) {
			throw new IllegalArgumentException("unknown register " + name);
		}
		return String.format("%s= 0x%08x", name, value);
	}

	private int byteCount() {
		// MSTR bit 12 set: 16-bit data bus
		return (registers.get("mstr") & (1 << 12)) != 0 ? 2 : 4;
	}

	private int field(int dataByte, String register, int shift) {
		return (int) (registers.get("dx" + dataByte + register) >> shift) & 7;
	}

	private void setFields(int dataByte, String register, int[] shifts, int value) {
		long registerValue = registers.get("dx" + dataByte + register);
		for (int shift : shifts) {
			registerValue = (registerValue & ~(7L << shift)) | ((long) value << shift);
		}
		registers.put("dx" + dataByte + register, registerValue);
	}

	/**
	 * @return true when each timing field of the byte lies in its working window
	 */
	private boolean timingWorks(int dataByte) {
		for (Object[] tuning : TUNINGS) {
			for (int shift : (int[]) tuning[3]) {
				if (Math.abs(field(dataByte, (String) tuning[2], shift) - IDEAL_DELAY) > DELAY_MARGIN) {
					return false;
				}
			}
		}
		return true;
	}

	private int read(int address) {
		int dataByte = address % byteCount();
		int value = memory[address] & 0xFF;
		if (!timingWorks(dataByte)) {
			// A byte out of its timing window misreads a data line.
			value ^= 0x10;
		}
		if (stuckBit >= 0 && stuckBit / 8 == dataByte) {
			value |= 1 << (stuckBit % 8);
		}
		return value;
	}

	/**
	 * @return "" when the value reads back, else what went wrong
	 */
	private String check(int address, int value) {
		memory[address] = (byte) value;
		return misread(address, value);
	}

	/**
	 * @return "" when the address reads the value written, else what went wrong
	 */
	private String misread(int address, int value) {
		int read = read(address);
		return read == value ? "" : String.format("data error at 0x%08x: wrote 0x%02x, read 0x%02x", address, value, read);
	}

	/**
	 * Scans the tuning's fields of each byte over every delay, and sets them in the middle of the
	 * delays that work.
	 */
	private void tune(int index) {
		String register = (String) TUNINGS[index][2];
		int[] shifts = (int[]) TUNINGS[index][3];
		String failure = "";
		for (int dataByte = 0; dataByte < byteCount(); dataByte++) {
			int original = field(dataByte, register, shifts[0]);
			int first = -1;
			int last = -1;
			for (int delay = 0; delay <= 7; delay++) {
				if (abort) {
					setFields(dataByte, register, shifts, original);
					println("Result: Error [tuning aborted]");
					return;
				}
				setFields(dataByte, register, shifts, delay);
				pause(SCAN_STEP_MS);
				if (check(dataByte, 0x55).isEmpty() && check(dataByte, 0xAA).isEmpty()) {
					first = first < 0 ? delay : first;
					last = delay;
				}
			}
			if (first < 0) {
				setFields(dataByte, register, shifts, original);
				println("Byte " + dataByte + ": no working delay, kept at " + original);
				failure = failure.isEmpty() ? "no working delay on byte " + dataByte : failure;
			} else {
				setFields(dataByte, register, shifts, (first + last) / 2);
				println("Byte " + dataByte + ": working delays " + first + " to " + last + ", set to " + (first + last) / 2);
			}
		}
		println(failure.isEmpty() ? "Result: Pass [" + TUNINGS[index][0] + " done]" : "Result: Failed [" + failure + "]");
	}

	/**
	 * Runs "test index [loops] [size]"; 0 loops run until Ctrl-C.
	 */
	private void test(String[] words) {
		int index;
		int loops = 1;
		int size = MEMORY_SIZE;
		try {
			index = Integer.parseInt(words[1]);
			loops = words.length > 2 ? Integer.parseInt(words[2]) : loops;
			size = words.length > 3 ? Integer.decode(words[3]) : size;
		} catch (NumberFormatException e) {
			println("Result: Error [cannot read parameter: " + e.getMessage() + "]");
			return;
		}
		if (index < 1 || index > TESTS.length || loops < 0 || size < 1 || size > MEMORY_SIZE) {
			println("Result: Error [parameter out of range: " + String.join(" ", words) + "]");
			return;
		}
		int loop = 0;
		while ((loops == 0 || loop < loops) && !abort) {
			String failure = runTest(index, size, loop);
			if (!failure.isEmpty()) {
				println("Result: Failed [" + failure + "]");
				return;
			}
			loop++;
			println("loop " + loop);
			pause(LOOP_MS);
		}
		println("Result: Pass [" + loop + " loops" + (abort ? ", aborted" : "") + "]");
	}

	private String runTest(int index, int size, int loop) {
		String failure = "";
		switch (index) {
		case 1:
			for (int dataByte = 0; dataByte < byteCount() && failure.isEmpty(); dataByte++) {
				for (int bit = 0; bit < 8 && failure.isEmpty(); bit++) {
					failure = check(dataByte, 1 << bit) + check(dataByte, ~(1 << bit) & 0xFF);
				}
			}
			break;
		case 2:
			for (int offset = 1; offset < size && failure.isEmpty(); offset <<= 1) {
				failure = check(offset, offset & 0xFF ^ 0xAA);
			}
			break;
		default:
			Random random = new Random(loop);
			int[] pattern = new int[size];
			for (int address = 0; address < size; address++) {
				pattern[address] = index == 3 ? (address + loop) & 0xFF : random.nextInt(256);
				memory[address] = (byte) pattern[address];
			}
			for (int address = 0; address < size && failure.isEmpty(); address++) {
				failure = misread(address, pattern[address]);
			}
		}
		return failure;
	}
}
