// Stands in for the CalmeTra host.
package com.calmetra.ms;

import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

public class MolecularWeightCalculator {

	/**
	 * Average molecular weight of the formula.
	 */
	public static double getWeight(String formula) {
		return getMass(formula, MolecularFormulaManipulator.MolWeight);
	}

	/**
	 * Monoisotopic mass of the formula.
	 */
	public static double getExactMass(String formula) {
		return getMass(formula, MolecularFormulaManipulator.MonoIsotopic);
	}

	private static double getMass(String formula, int flavour) {
		return MolecularFormulaManipulator.getMass(MolecularFormulaManipulator.getMolecularFormula(
		        formula, SilentChemObjectBuilder.getInstance()), flavour);
	}
}
