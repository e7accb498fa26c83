package com.st.microxplorer.stobjects;

import javax.swing.filechooser.FileView;

/**
 * Stand-in for the host application's STFileView: the host's file chooser view, here the default
 * one.
 */
public class STFileView extends FileView {
}
