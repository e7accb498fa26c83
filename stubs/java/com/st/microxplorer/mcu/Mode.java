package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host application's Mode: a named mode of an IP and the modes chosen under it.
 */
public class Mode {

	private final String name;
	private final List<Mode> modesSet = new ArrayList<>();

	public Mode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Mode> getModesSet() {
		return modesSet;
	}
}
