// Stands in for the CalmeTra host.
package com.calmetra.report;

import javax.swing.table.TableModel;

public interface PrintableTableModel extends TableModel {
}
