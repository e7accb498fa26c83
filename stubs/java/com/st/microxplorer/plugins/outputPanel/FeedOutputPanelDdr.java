package com.st.microxplorer.plugins.outputPanel;

import javax.swing.JTextArea;

/**
 * Stand-in for the host application's FeedOutputPanelDdr: feeds the DDR messages to the host's one
 * output panel.
 */
public class FeedOutputPanelDdr {

	private static final JTextArea OUTPUT = new JTextArea(6, 80);

	public void printDdrMessage(String message) {
		OUTPUT.append(message + "\n");
	}

	/**
	 * @return the host's output panel text, for the host to show
	 */
	public static JTextArea getOutput() {
		return OUTPUT;
	}
}
