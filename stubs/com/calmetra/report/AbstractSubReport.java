// Stands in for the CalmeTra host.
package com.calmetra.report;

import java.util.Vector;

public abstract class AbstractSubReport {

	public abstract void compute(ReportProperties properties, Vector<?> params);

	public abstract PrintableTableModel getDataTable();

	public abstract int getType();

	public abstract String getCaption();
}
