package com.st.microxplorer.plugins.osutils;

/**
 * Stand-in for the host application's OsUtils: the family of the operating system.
 */
public class OsUtils {

	/**
	 * @return "Windows", "Linux", "MacOS" or "Unix"
	 */
	public String getOsName() {
		String osName = System.getProperty("os.name");
		if (osName.startsWith("Windows")) {
			return "Windows";
		} else if (osName.startsWith("Linux")) {
			return "Linux";
		} else if (osName.startsWith("Mac")) {
			return "MacOS";
		}
		return "Unix";
	}
}
