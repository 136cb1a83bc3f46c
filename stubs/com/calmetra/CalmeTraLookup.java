// Stands in for the CalmeTra host.
package com.calmetra;

public class CalmeTraLookup {

	private static MultiChannelDataManager _active;

	public static MultiChannelDataManager getActiveMultiChannelDataManager() {
		return _active;
	}

	public static void setActiveMultiChannelDataManager(MultiChannelDataManager mcdm) {
		_active = mcdm;
	}
}
