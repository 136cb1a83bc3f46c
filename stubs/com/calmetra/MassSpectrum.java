// Stands in for the CalmeTra host.
package com.calmetra;

import java.util.ArrayList;
import java.util.List;

public class MassSpectrum {

	private final List<double[]> _peaks = new ArrayList<>();

	public void add(double mz, double intensity) {
		_peaks.add(new double[] { mz, intensity });
	}

	/**
	 * Sum of the intensities with from <= m/z <= to.
	 */
	public double getIntensity(double from, double to) {
		double sum = 0;
		for (double[] peak : _peaks) {
			if (from <= peak[0] && peak[0] <= to) {
				sum += peak[1];
			}
		}
		return sum;
	}

	/**
	 * 1 + the number of peaks more intense than the most intense one in [from, to], 0 when none is
	 * there.
	 */
	public int getOrdinal(double from, double to) {
		double max = Double.NaN;
		for (double[] peak : _peaks) {
			if (from <= peak[0] && peak[0] <= to && !(peak[1] <= max)) {
				max = peak[1];
			}
		}
		if (Double.isNaN(max)) {
			return 0;
		}
		int ordinal = 1;
		for (double[] peak : _peaks) {
			if (peak[1] > max) {
				ordinal++;
			}
		}
		return ordinal;
	}
}
