/*
 * Read-only table model that serves a vector of GroupAnalysisDataRecord as rows, one record per
 * row. The six columns are addressed by the index constants. The superclass is given the column
 * names and zero rows, and it also receives the decimal places for each column. Row count and cell
 * values are read straight from _data.
 */
package com.calmetra.util.GroupAnalysis;

import com.calmetra.report.DefaultPrintableTableModel;

import java.util.Vector;

public class GroupAnalysisModel extends DefaultPrintableTableModel {

	public static final int GROUP_NAME_COL = 0;
	public static final int CHEMICAL_NAME_COL = 1;
	public static final int RETENTION_I_COL = 2;
	public static final int RETENTION_II_COL = 3;
	public static final int QUANTIFIER_COL = 4;
	public static final int RESPONSE_COL = 5;

	/**
	 * Holds the caller's vector by reference, so changes to it show up on the next read.
	 */
	Vector<GroupAnalysisDataRecord> _data;

	public GroupAnalysisModel(Vector<GroupAnalysisDataRecord> data, Vector<String> columnNames,
	        Vector<Integer> decimals) {
		super(columnNames, 0);
		_data = data;
		setColumnDecimalPlaces(decimals);
	}

	protected Vector<GroupAnalysisDataRecord> getGroupAnalysisData() {
		return _data;
	}

	/**
	 * Overridden method for JTable
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Columns 2 to 5 report Double so that renderers and sorters treat them as numbers.
		switch (columnIndex) {
			case GROUP_NAME_COL:
				return String.class;
			case CHEMICAL_NAME_COL:
				return String.class;
			case RETENTION_I_COL:
				return Double.class;
			case RETENTION_II_COL:
				return Double.class;
			case QUANTIFIER_COL:
				return Double.class;
			case RESPONSE_COL:
				return Double.class;
		}
		return String.class;
	}

	@Override
	public int getRowCount() {
		// A null data vector is shown as an empty table.
		return _data == null ? 0 : _data.size();
	}

	@Override
	public Object getValueAt(int row, int column) {
		GroupAnalysisDataRecord data = _data.get(row);
		switch (column) {
			case GROUP_NAME_COL: {
				return data.groupName;
			}
			case CHEMICAL_NAME_COL: {
				return data.chemicalName;
			}
			case RETENTION_I_COL: {
				// Autoboxed to Double, matching getColumnClass.
				return data.ret1;
			}
			case RETENTION_II_COL: {
				return data.ret2;
			}
			case QUANTIFIER_COL: {
				return data.quantifier;
			}
			case RESPONSE_COL: {
				return data.response;
			}
			default:
				// An unknown column index yields an empty string.
				return "";
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
