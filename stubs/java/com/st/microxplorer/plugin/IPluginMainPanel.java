package com.st.microxplorer.plugin;

/**
 * Stand-in for the host application's IPluginMainPanel: the host's main panel as seen by a
 * plug-in.
 */
public interface IPluginMainPanel {
}
