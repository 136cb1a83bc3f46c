// Stands in for the CalmeTra host.
package com.calmetra.report;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The caption of a report over a table of its data.
 */
public class SubReportPreviewPanel extends JPanel {

	private final JTable _table;
	private int _fileExt;

	public SubReportPreviewPanel(AbstractSubReport report) {
		super(new BorderLayout());
		PrintableTableModel model = report.getDataTable();
		_table = new JTable(model);
		_table.setDefaultRenderer(Double.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
			        boolean selected, boolean focus, int row, int column) {
				int places = ((DefaultPrintableTableModel) model)._decimalPlaces.get(
				        table.convertColumnIndexToModel(column));
				setHorizontalAlignment(RIGHT);
				return super.getTableCellRendererComponent(table, String.format("%." + places + "f",
				        value), selected, focus, row, column);
			}
		});
		add(new JLabel(report.getCaption()), BorderLayout.NORTH);
		add(new JScrollPane(_table), BorderLayout.CENTER);
	}

	/**
	 * Keeps the type of file that the report is exported to.
	 */
	public void setFileExt(int fileExt) {
		_fileExt = fileExt;
	}

	public JTable getTable() {
		return _table;
	}

	/**
	 * A modeless dialog of this panel.
	 */
	public JDialog createDialog(Window parent, String title) {
		JDialog dialog = new JDialog(parent, title);
		dialog.add(this);
		return dialog;
	}
}
