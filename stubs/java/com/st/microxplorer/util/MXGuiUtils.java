package com.st.microxplorer.util;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the host application's MXGuiUtils: the application icon, here a blank placeholder.
 */
public class MXGuiUtils {

	private static final Image APPLICATION_ICON = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

	public static Image getApplicationIcon() {
		return APPLICATION_ICON;
	}
}
