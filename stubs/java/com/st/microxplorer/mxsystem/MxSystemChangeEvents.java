package com.st.microxplorer.mxsystem;

/**
 * Stand-in for the host application's MxSystemChangeEvents: marks a listener of the host's system
 * changes.
 */
public interface MxSystemChangeEvents {
}
