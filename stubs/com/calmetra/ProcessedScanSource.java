// Stands in for the CalmeTra host.
package com.calmetra;

import com.calmetra.ms.SpectralScanSource;

public class ProcessedScanSource {

	private final int _shift;

	public ProcessedScanSource(SpectralScanSource source, int shift) {
		_shift = shift;
	}

	public int getShiftedIndex(int index) {
		return index + _shift;
	}
}
