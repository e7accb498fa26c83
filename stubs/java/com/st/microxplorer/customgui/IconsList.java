package com.st.microxplorer.customgui;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Stand-in for the host application's IconsList: the host's icons, here blank placeholders of the
 * asked size.
 */
public enum IconsList {
	Info, PeriphError, PeriphWarning, NbEditor, ToggleLeft, ToggleRight, OnGoing, ConfigOK;

	public ImageIcon getIcon(int size) {
		return getIcon(size, size, name());
	}

	/**
	 * @return a blank icon whose description, and so its text, is the given tag
	 */
	public ImageIcon getIcon(int width, int height, String tag) {
		return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), tag);
	}
}
