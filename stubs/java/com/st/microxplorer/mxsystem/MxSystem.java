package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Stand-in for the host application's MxSystem: the host's current system, holding the MCU whose
 * IPs carry the user's configuration.
 */
public class MxSystem {

	private static final MxSystem mxSystem = new MxSystem();
	private static final Mcu mxMcu = new Mcu();
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public static MxSystem getMxSystem() {
		return mxSystem;
	}

	public static Mcu getMxMcu() {
		return mxMcu;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}
}
