/*
 * Runs GroupAnalysisReport over a small synthetic 4 x 4 GC×GC image and checks its rows. The
 * checks cover which formulas appear, their summed responses, retention times and molecular
 * weights, how a qualifier and the global CLIC choose pixels, and which areas are used. They also
 * cover how errors and a cancel request are handled. The constants and the scans and image
 * builders are shared with GroupAnalysisGeneratorTest. Each test builds an image, runs a report
 * through run with positional parameters, and reads the rows back through formulas or
 * getDataStorageVector.
 */
package com.calmetra.util.GroupAnalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmetra.GCArea;
import com.calmetra.MassSpectrum;
import com.calmetra.MultiChannelDataManager;
import com.calmetra.clic.CLIC;
import com.calmetra.ms.SpectralScanSource;

import java.awt.geom.Point2D;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.script.ScriptException;

import org.junit.Test;

public class GroupAnalysisReportTest {

	static final String DEFAULT_CLIC = GroupAnalysisGenerator.InputPanel.Default_CLIC;
	/**
	 * Half an m/z unit on each side. It serves both as the image's MS bin tolerances and as the
	 * report parameter.
	 */
	static final Point2D.Double TOLERANCE = new Point2D.Double(0.5, 0.5);
	/**
	 * Covers columns 0..3 on both axes, the whole image, with an empty qualifier expression, so
	 * the global CLIC decides.
	 */
	static final GCArea ALKANES = new GCArea("CnH2n+2", "", new CLIC(null, "", null), 0, 3, 0, 3);
	/**
	 * Accepts a pixel where the formula's mass ranks first or second. This lets scan 9 count,
	 * where the 91.055 fragment at 900 outranks the 200 at 100.125.
	 */
	static final GCArea QUALIFIED = new GCArea("CnH2n+2", "Alkanes", new CLIC(null,
	        "ORDINAL(EXACTMASSLIST(\"CnH2n+2\", 1, 1), 0.01) <= 2", null), 0, 3, 0, 3);

	/**
	 * The spectra of a 4 x 4 image: C7H16 at scans 5, 6 and 9, where a fragment leads, and C8H18
	 * at scan 15.
	 */
	static List<MassSpectrum> scans() {
		List<MassSpectrum> scans = new ArrayList<>();
		for (int i = 0; i < 16; i++) {
			scans.add(new MassSpectrum());
		}
		// Each row is scan, m/z, intensity. Within 0.5 of about 100.125, C7H16 gets 500 + 20 at
		// scan 5 (100.75 lies outside), 300 at scan 6 and 200 at scan 9. C8H18, about 114.141, has
		// 800 at scan 15.
		double[][] peaks = { { 5, 100.125, 500 }, { 5, 99.75, 20 }, { 5, 100.75, 50 },
		        { 6, 100.125, 300 }, { 9, 100.125, 200 }, { 9, 91.055, 900 }, { 15, 114.141, 800 } };
		for (double[] peak : peaks) {
			scans.get((int) peak[0]).add(peak[1], peak[2]);
		}
		return scans;
	}

	/**
	 * The image, with a modulation period of 6 s.
	 */
	static MultiChannelDataManager image(SpectralScanSource source, int shift, List<GCArea> areas,
	        List<GCArea> selected) {
		// 4 scans a modulation and a 6 s period. Scan s is therefore at col1 = s / 4 and col2 = s
		// % 4, which is col1 × 6 / 60 minutes and col2 × 6 / 4 seconds. shift is subtracted when a
		// pixel's scan is read.
		return new MultiChannelDataManager(source, 4, 6, shift, TOLERANCE, areas, selected);
	}

	static MultiChannelDataManager image(List<GCArea> areas, List<GCArea> selected) {
		return image(new SpectralScanSource(scans()), 0, areas, selected);
	}

	static GroupAnalysisReport run(MultiChannelDataManager mcdm, List<GCArea> areas, String clic,
	        int from, boolean reportAll) {
		// The report reads its parameters by position: from, to (8 here), global CLIC, tolerances,
		// report-all.
		GroupAnalysisReport report = new GroupAnalysisReport(mcdm, new Vector<Object>(List.of(from, 8,
		        clic, TOLERANCE, reportAll)), areas);
		report.run();
		return report;
	}

	static String formulas(GroupAnalysisReport report) {
		StringBuilder formulas = new StringBuilder();
		for (GroupAnalysisDataRecord row : report.getDataStorageVector()) {
			formulas.append(row.groupName).append(':').append(row.chemicalName).append(' ');
		}
		return formulas.toString().trim();
	}

	@Test
	public void sumsTheScansThatPassTheClicWithinTheTolerances() {
		// Scans 5 and 6 give C7H16 500 + 20 + 300 = 820, and scan 9 is expected to fail the
		// default CLIC because the fragment leads there. The retentions 0.1 min and 1.5 s are scan
		// 5's pixel, col1 1 and col2 1: 1 × 6 / 60 and 1 × 6 / 4. The quantifiers are the
		// molecular weights of C7H16 and C8H18.
		GroupAnalysisReport report = run(image(List.of(ALKANES), List.of()), null, DEFAULT_CLIC, 7,
		        false);
		assertEquals("CnH2n+2:C7H16 CnH2n+2:C8H18", formulas(report));
		GroupAnalysisDataRecord c7 = report.getDataStorageVector().get(0);
		assertEquals(820, c7.response, 1e-9);
		assertEquals(0.1, c7.ret1, 1e-9);
		assertEquals(1.5, c7.ret2, 1e-9);
		assertEquals(100.20, c7.quantifier, 0.01);
		assertEquals(114.23, report.getDataStorageVector().get(1).quantifier, 0.01);
		assertEquals(6, report.getDataTable().getColumnCount());
	}

	@Test
	public void takesTheQualifierBeforeTheGlobalClicAndFillsItsPlaceholders() {
		MultiChannelDataManager mcdm = image(List.of(ALKANES, QUALIFIED), List.of());
		// With a global CLIC of "0", only QUALIFIED, which has its own qualifier, yields rows. Its
		// rank of at most 2 also admits scan 9: 820 + 200 = 1020.
		GroupAnalysisReport report = run(mcdm, null, "0", 7, false);
		assertEquals("Alkanes:C7H16 Alkanes:C8H18", formulas(report));
		assertEquals(1020, report.getDataStorageVector().get(0).response, 1e-9);
		// Both ORDINAL terms demand rank 1, which scan 9, led by the fragment, fails, so the sum
		// drops back to 820.
		report = run(mcdm, List.of(ALKANES),
		        "ORDINAL({group}, 0.5) = 1 AND ORDINAL(EXACTMASSLIST(\"<GROUP>\", 1, 1), 0.01) = 1", 7, false);
		assertEquals(820, report.getDataStorageVector().get(0).response, 1e-9);
	}

	@Test
	public void takesTheGivenThenTheSelectedThenAllAreas() {
		MultiChannelDataManager mcdm = image(List.of(ALKANES, QUALIFIED), List.of(QUALIFIED));
		// The given areas win over the selection, so the rows carry ALKANES' group name.
		assertEquals("CnH2n+2:C7H16 CnH2n+2:C8H18", formulas(run(mcdm, List.of(ALKANES),
		        DEFAULT_CLIC, 7, false)));
		assertEquals("Alkanes:C7H16 Alkanes:C8H18", formulas(run(mcdm, null, DEFAULT_CLIC, 7, false)));
		mcdm = image(List.of(ALKANES, QUALIFIED), List.of());
		// An empty given list with no selection falls back to every area: 2 areas × 2 formulas = 4
		// rows.
		assertEquals(4, run(mcdm, List.of(), DEFAULT_CLIC, 7, false).getDataStorageVector().size());
	}

	@Test
	public void readsPixelsThroughTheTotalShift() {
		// With a shift of 1, pixel p reads scan p - 1. Scan 5 therefore lands at pixel 6, col2 2,
		// giving 2 × 6 / 4 = 3.0 s. Scan 15 moves to pixel 16, col1 4, outside ALKANES' 0..3.
		GroupAnalysisReport report = run(image(new SpectralScanSource(scans()), 1, List.of(ALKANES),
		        List.of()), null, DEFAULT_CLIC, 7, false);
		assertEquals("CnH2n+2:C7H16", formulas(report));
		assertEquals(3.0, report.getDataStorageVector().get(0).ret2, 1e-9);
	}

	@Test
	public void reportsAllFormulasWithNaNRetentions() {
		// Starting at 6 adds C6H14, which has no peaks. With report-all on it still gets a row,
		// with NaN retentions and zero response.
		GroupAnalysisReport report = run(image(List.of(ALKANES), List.of()), null, DEFAULT_CLIC, 6,
		        true);
		assertEquals("CnH2n+2:C6H14 CnH2n+2:C7H16 CnH2n+2:C8H18", formulas(report));
		GroupAnalysisDataRecord c6 = report.getDataStorageVector().get(0);
		assertTrue(Double.isNaN(c6.ret1) && Double.isNaN(c6.ret2));
		assertEquals(0, c6.response, 0);
	}

	@Test
	public void keepsTheErrorAndSkipsItsArea() {
		// "1 +" cannot compile, so the ScriptException is kept and the area yields no rows even
		// with report-all on.
		GroupAnalysisReport report = run(image(List.of(ALKANES), List.of()), null, "1 +", 7, true);
		assertTrue(report.getRuntimeError() instanceof ScriptException);
		assertEquals(0, report.getDataTable().getRowCount());
		// "x" does not parse as a general formula, giving a ParseException for that area, while
		// ALKANES after it still reports.
		GCArea unknown = new GCArea("x", "", new CLIC(null, "", null), 0, 3, 0, 3);
		report = run(image(List.of(unknown, ALKANES), List.of()), null, DEFAULT_CLIC, 7, false);
		assertTrue(report.getRuntimeError() instanceof ParseException);
		assertEquals("CnH2n+2:C7H16 CnH2n+2:C8H18", formulas(report));
	}

	@Test
	public void stopsAfterTheFormulaDuringWhichCancelWasRequested() {
		GroupAnalysisReport report = new GroupAnalysisReport(image(List.of(ALKANES), List.of()),
		        new Vector<Object>(List.of(7, 8, DEFAULT_CLIC, TOLERANCE, false)));
		// Cancel is requested before the run starts, yet C7H16 is still reported, so the request
		// takes effect only once that formula is finished.
		report.getProgressState().requestCancel();
		report.run();
		assertTrue(report.isProgressCanceled());
		assertEquals("CnH2n+2:C7H16", formulas(report));
	}
}
