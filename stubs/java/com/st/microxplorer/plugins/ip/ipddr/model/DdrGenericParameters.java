package com.st.microxplorer.plugins.ip.ipddr.model;

/**
 * Stand-in for the host application's DdrGenericParameters: generic settings of the DDR model.
 */
public class DdrGenericParameters {

	/**
	 * @return the lowest programmer version the DDR test suite works with
	 */
	public String getCubeProgrammerMiniVersion() {
		return "2.4.0";
	}
}
