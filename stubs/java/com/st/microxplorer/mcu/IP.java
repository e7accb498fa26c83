package com.st.microxplorer.mcu;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host application's IP: an IP of the user's configuration, with its modes and
 * its parameter values.
 */
public class IP {

	private final Map<String, Mode> modes = new HashMap<>();
	private final Map<String, String> parameters = new LinkedHashMap<>();

	public Mode getMode(String name) {
		return modes.get(name);
	}

	public void setMode(String name, Mode mode) {
		modes.put(name, mode);
	}

	/**
	 * @return the parameter values by name, in the order they were set
	 */
	public Map<String, String> getParameters() {
		return parameters;
	}
}
