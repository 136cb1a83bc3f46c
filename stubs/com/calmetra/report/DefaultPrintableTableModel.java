// Stands in for the CalmeTra host.
package com.calmetra.report;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class DefaultPrintableTableModel extends DefaultTableModel implements PrintableTableModel {

	Vector<Integer> _decimalPlaces;

	public DefaultPrintableTableModel(Vector<String> columnNames, int rows) {
		super(columnNames, rows);
	}

	/**
	 * The decimal places of each column, by position.
	 */
	public void setColumnDecimalPlaces(Vector<Integer> decimalPlaces) {
		_decimalPlaces = decimalPlaces;
	}
}
