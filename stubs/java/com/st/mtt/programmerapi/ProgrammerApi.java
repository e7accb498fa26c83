package com.st.mtt.programmerapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the programmer API (outside code that cannot be had). It runs the programmer
 * executable at the path it was given: "--version" prints a line holding its version, and
 * "--port &lt;port&gt; --load &lt;file&gt;" loads the file, printing lines that end with the percent
 * done and "Error: " lines when it fails.
 */
public class ProgrammerApi {

	public static final String SUCCESS = "Success";
	public static final String FAILED = "Programming Failed";
	public static final String ABORTED = "Loading aborted";
	/** The name of the programmer executable looked for on the PATH */
	public static final String EXECUTABLE = "STM32_Programmer_CLI";

	private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");
	private static final Pattern PERCENT = Pattern.compile("(\\d+)%$");

	private final List<ProgApiEventListener> listeners = new CopyOnWriteArrayList<>();
	private String programmerPath = "";
	private volatile Process process;
	private volatile String programmingOutcome = "";
	private String errorMessage = "";

	public void addListener(ProgApiEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ProgApiEventListener listener) {
		listeners.remove(listener);
	}

	public void setProgrammerPathToUse(String path) {
		programmerPath = path == null ? "" : path;
	}

	public String getChosenProgrammerPath() {
		return programmerPath;
	}

	/**
	 * @return the version printed by the chosen executable, "" when it gives none
	 */
	public String getChosenProgrammerVersion() {
		return versionOf(programmerPath);
	}

	/**
	 * Chooses the first executable on the PATH whose version is at least minVersion, or exactly
	 * minVersion when newerAllowed is false.
	 *
	 * @return 0 when one is chosen, -1 when none qualifies
	 */
	public int setSpecificProgrammerVersion(String minVersion, boolean newerAllowed) {
		for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
			File candidate = new File(dir, EXECUTABLE);
			if (candidate.canExecute()) {
				int comparison = compareVersions(versionOf(candidate.getPath()), minVersion);
				if (comparison == 0 || (newerAllowed && comparison > 0)) {
					programmerPath = candidate.getPath();
					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * @return where the programmer can be had; the replacement knows of no such place
	 */
	public String getProgrammerWebAddress() {
		return "";
	}

	/**
	 * Loads the file through the port with the chosen executable, and returns once it has ended.
	 * The load runs on a thread of its own, which gives the events: each progress line an event
	 * with its percent, and the end an event with SUCCESS or FAILED, unless the load was aborted.
	 * Interrupting the caller does not stop it; abortProgrammingCommand does.
	 */
	public void executeProgrammingCommand(String file, String port) {
		programmingOutcome = "";
		Thread load = new Thread(() -> load(file, port), "programmer load");
		load.start();
		while (load.isAlive()) {
			try {
				load.join();
			} catch (InterruptedException e) {
				// The load goes on until it ends or is aborted.
			}
		}
	}

	private void load(String file, String port) {
		StringBuilder errors = new StringBuilder();
		int percent = 0;
		int exitCode;
		try {
			process = new ProcessBuilder(programmerPath, "--port", port, "--load", file)
					.redirectErrorStream(true).start();
			try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = output.readLine()) != null) {
					if (line.startsWith("Error: ")) {
						errors.append(errors.length() == 0 ? "" : "\n").append(line);
					}
					Matcher percentMatcher = PERCENT.matcher(line);
					if (percentMatcher.find()) {
						percent = Integer.parseInt(percentMatcher.group(1));
						fire(percent, "");
					}
				}
			}
			exitCode = process.waitFor();
		} catch (IOException | InterruptedException e) {
			errors.append(errors.length() == 0 ? "" : "\n").append("Error: ").append(e.getMessage());
			exitCode = -1;
		}
		errorMessage = errors.toString();
		if (ABORTED.equals(programmingOutcome)) {
			return;
		}
		programmingOutcome = exitCode == 0 ? SUCCESS : FAILED;
		fire(percent, programmingOutcome);
	}

	/**
	 * Stops the running load; the outcome is ABORTED from now on.
	 */
	public void abortProgrammingCommand() {
		programmingOutcome = ABORTED;
		Process running = process;
		if (running != null) {
			running.descendants().forEach(ProcessHandle::destroy);
			running.destroy();
		}
	}

	public String getProgrammingOutcome() {
		return programmingOutcome;
	}

	/**
	 * @return the "Error: " lines of the last load, "" when there were none
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	private void fire(int percent, String result) {
		ProgApiEvent event = new ProgApiEvent(this, percent, result);
		for (ProgApiEventListener listener : listeners) {
			listener.programApiInfo(event);
		}
	}

	private static String versionOf(String executable) {
		if (executable.isEmpty() || !new File(executable).canExecute()) {
			return "";
		}
		try {
			Process versionProcess = new ProcessBuilder(executable, "--version").redirectErrorStream(true).start();
			try (BufferedReader output = new BufferedReader(new InputStreamReader(versionProcess.getInputStream()))) {
				String line;
				while ((line = output.readLine()) != null) {
					Matcher versionMatcher = VERSION.matcher(line);
					if (versionMatcher.find()) {
						return versionMatcher.group();
					}
				}
			}
		} catch (IOException e) {
			return "";
		}
		return "";
	}

	private static int compareVersions(String version, String minVersion) {
		if (version.isEmpty()) {
			return -1;
		}
		String[] parts = version.split("\\.");
		String[] minParts = minVersion.split("\\.");
		for (int i = 0; i < Math.max(parts.length, minParts.length); i++) {
			int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
			int minPart = i < minParts.length ? Integer.parseInt(minParts[i]) : 0;
			if (part != minPart) {
				return Integer.compare(part, minPart);
			}
		}
		return 0;
	}
}
