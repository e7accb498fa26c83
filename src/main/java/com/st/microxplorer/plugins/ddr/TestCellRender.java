package com.st.microxplorer.plugins.ddr;

import com.st.microxplorer.customgui.STGraphicChart;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * Cell renderer class which change the color of table cells depending on content.<br />
 * Interface function used is TableCellRenderer.getTableCellRendererComponent
 */

@SuppressWarnings("serial")
public class TestCellRender extends DefaultTableCellRenderer {

	/**
	 * log4j logger handler for the class
	 */
	static final Logger log = Logger.getLogger(TestCellRender.class.getName());

	/**
	 * Constructor to align the content left and vertically centered in the displayed cell
	 */
	public TestCellRender() {
		setHorizontalAlignment(SwingConstants.LEFT);
		setVerticalAlignment(SwingConstants.CENTER);
	}

	/**
	 * Override method to check cell color depending on its content
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {

		log.trace("[DDR PANEL] number of rows: " + table.getRowCount() + " row: " + row + " column: " + column);

		// Cells are by default rendered as a JLabel.
		Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, column);

		log.trace("[DDR PANEL] Content of cell: " + table.getValueAt(row, column));

		// Matches the model value exactly and case-sensitively. Any other value, including a
		// non-String one, falls through to black.
		if ("Pass".equals(table.getValueAt(row, column))) {
			log.trace("[DDR PANEL] row: " + row + " column: " + column + " color: GREEN");
			// Set after the super call so that this colour replaces the one chosen by the
			// superclass, including for selected rows.
			component.setForeground(STGraphicChart.LightGreen.getColor());
		} else if ("Failed".equals(table.getValueAt(row, column))) {
			component.setForeground(STGraphicChart.Fuchsia.getColor());
			log.trace("[DDR PANEL] row: " + row + " column: " + column + " color: FUCHSIA");
		} else if ("Error".equals(table.getValueAt(row, column))) {
			component.setForeground(STGraphicChart.Fuchsia.getColor());
			log.trace("[DDR PANEL] row: " + row + " column: " + column + " color: FUCHSIA");
		}

		else {
			// The same label renders every cell, so the colour has to be reset here. Otherwise a
			// Pass or Failed colour would carry over to the next cell drawn.
			component.setForeground(STGraphicChart.Black.getColor());
			log.trace("[DDR PANEL] row: " + row + " column: " + column + " color: BLACK ST");
		}

		return component;
	}

} // end of class TestCellRender
