// Stands in for the CalmeTra host.
package com.calmetra.ms;

import com.calmetra.MassSpectrum;

import java.io.IOException;
import java.util.List;

public class SpectralScanSource {

	private final List<MassSpectrum> _scans;

	public SpectralScanSource(List<MassSpectrum> scans) {
		_scans = scans;
	}

	public int length() {
		return _scans.size();
	}

	public MassSpectrum get(int index) throws IOException {
		if (index < 0 || index >= _scans.size()) {
			throw new IOException("No scan " + index);
		}
		return _scans.get(index);
	}
}
