// Stands in for the CalmeTra host.
package com.calmetra.clic;

import com.calmetra.MassSpectrum;
import com.calmetra.MultiChannelDataManager;
import com.calmetra.ms.MolecularWeightCalculator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptContext;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

/**
 * The CLIC functions exactmasslist(formula, firstCharge, lastCharge) and
 * ordinal(mass or list, ..., tolerance) over the spectrum of a pixel.
 */
public class CLICExpressionEngine extends ExpressionEngine {

	private static final CLICExpressionEngine SYSTEM_ENGINE = new CLICExpressionEngine();
	private static final String SPECTRUM = "spectrum";

	public static CLICExpressionEngine getSystemEngine() {
		return SYSTEM_ENGINE;
	}

	/**
	 * A context holding the spectrum of the pixel, none outside the scans.
	 */
	public static ScriptContext createContext(MultiChannelDataManager mcdm, int col1, int col2) {
		ScriptContext context = new SimpleScriptContext();
		int scan = col1 * mcdm.getChromatogram().getCol2Length() + col2 - mcdm.getTotalShift();
		try {
			context.setAttribute(SPECTRUM, mcdm.getMainScanSource().get(scan), ScriptContext.ENGINE_SCOPE);
		} catch (IOException e) {
			// no spectrum outside the scans
		}
		return context;
	}

	@Override
	protected Object call(String name, List<Object> arguments, ScriptContext context)
	        throws ScriptException {
		if (name.equals("exactmasslist") && arguments.size() == 3) {
			double mass = MolecularWeightCalculator.getExactMass(String.valueOf(arguments.get(0)));
			List<Double> masses = new ArrayList<>();
			for (int z = (int) toNumber(arguments.get(1)); z <= toNumber(arguments.get(2)); z++) {
				masses.add(mass / z);
			}
			return masses;
		}
		if (name.equals("ordinal") && arguments.size() > 1) {
			double tolerance = toNumber(arguments.remove(arguments.size() - 1));
			MassSpectrum spectrum = (MassSpectrum) context.getAttribute(SPECTRUM);
			int ordinal = 0;
			for (Object argument : arguments) {
				for (Object mass : argument instanceof List ? (List<?>) argument : List.of(argument)) {
					double mz = toNumber(mass);
					int found = spectrum == null ? 0 : spectrum.getOrdinal(mz - tolerance, mz + tolerance);
					if (found > 0 && (ordinal == 0 || found < ordinal)) {
						ordinal = found;
					}
				}
			}
			return (double) ordinal;
		}
		return super.call(name, arguments, context);
	}
}
