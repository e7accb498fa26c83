package com.st.microxplorer.maingui;

/**
 * Stand-in for the host application's MainPanel. The host runs in IDE mode when it is started
 * with the system property ide.programmer (the programmer path the IDE hands on).
 */
public class MainPanel {

	public static boolean isIdeMode() {
		return System.getProperty("ide.programmer") != null;
	}

	public static boolean isIdeAgnosticMode() {
		return false;
	}
}
