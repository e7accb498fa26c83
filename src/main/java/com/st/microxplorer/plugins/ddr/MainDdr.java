/*
 * Hosts the DDR plugin as a wizard panel. The constructor builds a MainDdrPanel that fills the
 * center of a border layout, then registers this object as a property change listener on the
 * shared MxSystem instance. The built panel is kept in mainPanel, which MainDdrPanel reads back
 * through its creator reference to update the board connection configuration.
 */
package com.st.microxplorer.plugins.ddr;

import com.st.components.swing.ActionDoneListener;
import com.st.components.swing.WizardPanel;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.MxSystemChangeEvents;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * DDR plugin
 *
 */
public class MainDdr extends WizardPanel
		implements
			ActionDoneListener,
			PropertyChangeListener,
			MxSystemChangeEvents {

	static final Logger log = Logger.getLogger(MainDdr.class.getName());
	JPanel panelFullScreen = new JPanel();
	transient MainDdrPanel mainPanel = null;
	JPanel mainFullPanel;

	/*
	 * Constructor for the plugin
	 */
	public MainDdr() {
		// Builds the UI before registering with MxSystem, so no property event can reach this
		// object before mainPanel exists.
		initComponents();
		MxSystem.getMxSystem().addPropertyChangeListener(this);
	}

	/**
	 * Builds the DDR main panel and adds it to this plugin.
	 */
	private void initComponents() {
		UIManager.put("Button.opaque", true);
		mainFullPanel = new JPanel(new BorderLayout());
		// mainPanel must be assigned before the next call, because createComponent dereferences
		// creator.mainPanel and would hit null otherwise.
		mainPanel = new MainDdrPanel(this, panelFullScreen);
		mainPanel.createComponent();
		mainFullPanel.add(mainPanel);
		setLayout(new BorderLayout());
		add(mainFullPanel, BorderLayout.CENTER);
	}

	/**
	 * Accepted and ignored: the two-argument completion callback has no effect here.
	 */
	public void done(Object o, Object ip) {

	}

	/**
	 * Callers of the three-argument completion callback get an UnsupportedOperationException.
	 */
	public void done(Object o, Object ip, Object component) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/*
	 * (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {

	}

	/**
	 * @return the mainPanel
	 */
	public MainDdrPanel getMainPanel() {
		return mainPanel;
	}

}
