package com.st.microxplorer.customgui;

/**
 * Stand-in for the host application's STGuiConst: sizes scaled to the screen, here at scale 1.
 */
public class STGuiConst {

	public static int resizeInt(int size) {
		return size;
	}
}
