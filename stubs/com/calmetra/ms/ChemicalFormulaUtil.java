// Stands in for the CalmeTra host.
package com.calmetra.ms;

import java.text.ParseException;
import java.util.LinkedHashSet;
import java.util.StringJoiner;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * General formulas: elements, each with an optional count that is an integer or linear in n, as
 * in CnH2n+2.
 */
public class ChemicalFormulaUtil {

	private static final Pattern ELEMENT = Pattern.compile("\\G([A-Z][a-mo-z]?)(?:(\\d*)n([+-]\\d+)?|(\\d+))?");

	/**
	 * The distinct formulas for n from..to, leaving out the n that give a negative count.
	 */
	public static Vector<String> getChemicalFormulas(String general, int from, int to)
	        throws ParseException {
		Matcher matcher = ELEMENT.matcher(general);
		int end = 0;
		while (matcher.find()) {
			end = matcher.end();
		}
		if (end == 0 || end < general.length()) {
			throw new ParseException("Not a general formula: " + general, end);
		}
		LinkedHashSet<String> formulas = new LinkedHashSet<>();
		for (int n = from; n <= to; n++) {
			StringBuilder formula = new StringBuilder();
			matcher.reset();
			while (matcher.find()) {
				String factor = matcher.group(2);
				String offset = matcher.group(3);
				String constant = matcher.group(4);
				int count = factor == null ? (constant == null ? 1 : Integer.parseInt(constant)) :
				        (factor.isEmpty() ? 1 : Integer.parseInt(factor)) * n +
				                (offset == null ? 0 : Integer.parseInt(offset));
				if (count < 0) {
					formula = null;
					break;
				} else if (count > 0) {
					formula.append(matcher.group(1)).append(count == 1 ? "" : count);
				}
			}
			if (formula != null && formula.length() > 0) {
				formulas.add(formula.toString());
			}
		}
		return new Vector<>(formulas);
	}

	/**
	 * The molecular weights of getChemicalFormulas, joined by ", ".
	 */
	public static String getMolecularWeightString(String general, int from, int to)
	        throws ParseException {
		StringJoiner weights = new StringJoiner(", ");
		for (String formula : getChemicalFormulas(general, from, to)) {
			weights.add(String.valueOf(MolecularWeightCalculator.getWeight(formula)));
		}
		return weights.toString();
	}
}
