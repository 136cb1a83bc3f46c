// Stands in for the CalmeTra host.
package com.calmetra.report;

public class ReportProperties {
}
