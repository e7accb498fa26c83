package com.st.microxplorer.customgui;

import java.awt.Color;

/**
 * Stand-in for the host application's STGraphicChart: the colours of the host's look.
 */
public enum STGraphicChart {
	LightGreen(new Color(0x3C, 0xB4, 0x4B)),
	Fuchsia(new Color(0xE6, 0x00, 0x7E)),
	Black(Color.BLACK),
	White(Color.WHITE);

	private final Color color;

	STGraphicChart(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public String getHexaColor() {
		return String.format("#%06x", color.getRGB() & 0xFFFFFF);
	}
}
