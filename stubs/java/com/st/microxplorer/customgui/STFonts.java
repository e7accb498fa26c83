package com.st.microxplorer.customgui;

import java.awt.Font;

/**
 * Stand-in for the host application's STFonts: the fonts of the host's look.
 */
public class STFonts {

	private static final Font XLARGE_BOLD = new Font(Font.DIALOG, Font.BOLD, 20);
	private static final Font MEDIUM_REGULAR = new Font(Font.DIALOG, Font.PLAIN, 12);
	private static final Font MEDIUM_BOLD = MEDIUM_REGULAR.deriveFont(Font.BOLD);
	private static final Font MEDIUM_ITALIC = MEDIUM_REGULAR.deriveFont(Font.ITALIC);

	public static Font getFONT_XLARGE_BOLD() {
		return XLARGE_BOLD;
	}

	public static Font getFONT_MEDIUM_REGULAR() {
		return MEDIUM_REGULAR;
	}

	public static Font getFONT_MEDIUM_BOLD() {
		return MEDIUM_BOLD;
	}

	public static Font getFONT_MEDIUM_ITALIC() {
		return MEDIUM_ITALIC;
	}
}
