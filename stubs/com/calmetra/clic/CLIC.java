// Stands in for the CalmeTra host.
package com.calmetra.clic;

import com.calmetra.MassSpectrum;

/**
 * A named CLIC expression, the chromatogram query language.
 */
public class CLIC {

	private final String _expression;
	private final MassSpectrum _spectrum;

	public CLIC(String name, String expression, MassSpectrum spectrum) {
		_expression = expression;
		_spectrum = spectrum;
	}

	public String getCLICExpression() {
		return _expression;
	}

	public MassSpectrum getMassSpectrum() {
		return _spectrum;
	}

	public static String preprocess(String expression, MassSpectrum spectrum) {
		return expression;
	}
}
