package com.st.microxplorer.mcu;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host application's MCU: the IPs of the user's configuration, by name.
 */
public class Mcu {

	private final Map<String, IP> ips = new HashMap<>();

	public IP getIP(String name) {
		return ips.get(name);
	}

	public void setIP(String name, IP ip) {
		ips.put(name, ip);
	}
}
