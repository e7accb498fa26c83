package com.st.components.swing;

import javax.swing.JPanel;

/**
 * Stand-in for the host application's WizardPanel: the panel a plug-in's main class extends.
 */
@SuppressWarnings("serial")
public class WizardPanel extends JPanel {
}
