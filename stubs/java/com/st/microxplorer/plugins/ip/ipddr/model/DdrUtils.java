package com.st.microxplorer.plugins.ip.ipddr.model;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mode;

/**
 * Stand-in for the host application's DdrUtils: checks of the DDR configuration.
 */
public class DdrUtils {

	/**
	 * @return true when the DDR IP has a DDR type chosen and register values set
	 */
	public boolean isDdrConfigurationValid(IP ddrIp) {
		if (ddrIp == null) {
			return false;
		}
		Mode ddrType = ddrIp.getMode("DDR Type");
		return ddrType != null && !ddrType.getModesSet().isEmpty() && !ddrIp.getParameters().isEmpty();
	}
}
