// Stands in for the CalmeTra host.
package com.calmetra;

import com.calmetra.clic.CLIC;

public class GCArea {

	private final String _groupName;
	private final String _compoundName;
	private final CLIC _qualifier;
	private final int _col1From, _col1To, _col2From, _col2To;

	public GCArea(String groupName, String compoundName, CLIC qualifier, int col1From, int col1To,
	        int col2From, int col2To) {
		_groupName = groupName;
		_compoundName = compoundName;
		_qualifier = qualifier;
		_col1From = col1From;
		_col1To = col1To;
		_col2From = col2From;
		_col2To = col2To;
	}

	public String getGroupName() {
		return _groupName;
	}

	public String getCompoundName() {
		return _compoundName;
	}

	public CLIC getQualifierCLIC() {
		return _qualifier;
	}

	public boolean isInBlob(int col2Pixel, int col1Pixel) {
		return _col1From <= col1Pixel && col1Pixel <= _col1To && _col2From <= col2Pixel &&
		        col2Pixel <= _col2To;
	}
}
