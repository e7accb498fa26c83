package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.customgui.STFonts;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Constants shared by the DDR plugin panels.
 */
public interface DdrPluginConstants {

	/** Font of the help texts shown in editor panes */
	Font EDITOR_PANE_FONT = STFonts.getFONT_MEDIUM_REGULAR();

	/** Background of the help editor panes, dark behind their white text */
	Color EDITOR_PANE_BCKGRND_COLOR = new Color(0x3C, 0x3C, 0x3C);

	/** Border of the help editor panes */
	Border EDITOR_PANE_BORDER = BorderFactory.createEmptyBorder(8, 8, 8, 8);

	/** Name of the operating system the plugin runs on */
	String OS_NAME = System.getProperty("os.name");
}
