/*
 * Drives GroupAnalysisGenerator through its Swing dialogs. Each test puts a fixture image from
 * GroupAnalysisReportTest into CalmeTraLookup, or calls the generator directly, and starts any
 * call that waits on a dialog on a thread of its own. The test thread then polls the open windows
 * for the expected panel, table or message, checks it and clicks its buttons on the event thread.
 * Every started thread is joined with a ten-second limit, so a dialog left open fails the test
 * instead of hanging it.
 */
package com.calmetra.util.GroupAnalysis;

import static com.calmetra.util.GroupAnalysis.GroupAnalysisReportTest.ALKANES;
import static com.calmetra.util.GroupAnalysis.GroupAnalysisReportTest.DEFAULT_CLIC;
import static com.calmetra.util.GroupAnalysis.GroupAnalysisReportTest.QUALIFIED;
import static com.calmetra.util.GroupAnalysis.GroupAnalysisReportTest.TOLERANCE;
import static com.calmetra.util.GroupAnalysis.GroupAnalysisReportTest.image;
import static com.calmetra.util.GroupAnalysis.GroupAnalysisReportTest.scans;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calmetra.CalmeTraLookup;
import com.calmetra.MassSpectrum;
import com.calmetra.ms.SpectralScanSource;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class GroupAnalysisGeneratorTest {

	static {
		// Runs before the bundle field below is loaded and before any dialog is built. This makes
		// the Message bundle and the JOptionPane button labels the English ones, and press looks
		// those labels up by text, such as "OK" and "No".
		Locale.setDefault(Locale.ENGLISH);
	}

	private final ResourceBundle _bundle = ResourceBundle.getBundle("com.calmetra.util.GroupAnalysis.Message");
	private final GroupAnalysisGenerator _generator = new GroupAnalysisGenerator();

	/**
	 * Searches depth-first in getComponents order and returns the first descendant the predicate
	 * accepts, or null. The parent itself is not tested, and a matching container is returned
	 * without searching inside it.
	 */
	private static Component find(Container parent, Predicate<Component> wanted) {
		for (Component child : parent.getComponents()) {
			Component found = wanted.test(child) ? child : child instanceof Container ? find(
			        (Container) child, wanted) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The first component of this type in a showing window, waited for up to ten seconds.
	 */
	private static <T> T waitFor(Class<T> type) throws InterruptedException {
		// 200 rounds of 50 ms give the ten seconds. Windows that are not showing, such as dialogs
		// disposed in an earlier step, are skipped so a stale table or panel is not picked up.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				Component found = window.isShowing() ? find(window, type::isInstance) : null;
				if (found != null) {
					return type.cast(found);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No " + type.getSimpleName() + " shown");
	}

	private static void press(Container parent, String text) {
		JButton button = (JButton) find(parent, c -> c instanceof JButton && ((JButton) c).getText()
		        .equals(text));
		// The click is queued rather than waited for. An OK or Cancel can open another modal
		// dialog, and invokeAndWait would then block the test until that dialog closed, yet the
		// test itself has to answer it.
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Presses OK on the message shown, after checking its text.
	 */
	private void answerMessage(String key) throws InterruptedException {
		JOptionPane pane = waitFor(JOptionPane.class);
		assertEquals(_bundle.getString(key), pane.getMessage());
		press(pane, "OK");
	}

	/**
	 * Calls that show modal dialogs run here, leaving the test thread free to find and answer
	 * those dialogs.
	 */
	private static Thread start(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.start();
		return thread;
	}

	private static void join(Thread thread) throws InterruptedException {
		// The assertion fails if the thread is still running after ten seconds, as when one of its
		// dialogs was never closed.
		thread.join(10000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void runsFromTheToolsMenuAndKeepsTheAcceptedInput() throws Exception {
		// ALKANES alone is in the blob table and nothing is selected, so the run covers that one
		// area.
		CalmeTraLookup.setActiveMultiChannelDataManager(image(List.of(ALKANES), List.of()));
		Thread run = start(_generator);
		GroupAnalysisGenerator.InputPanel panel = waitFor(GroupAnalysisGenerator.InputPanel.class);
		// From 7 to 8 with an empty CLIC. Both presses are queued on the event thread in order, so
		// Default is expected to fill in DEFAULT_CLIC before OK is handled, which the second run
		// checks.
		panel.setValues(7, 8, "");
		press(panel, "Default");
		press(panel, "OK");
		JTable table = waitFor(JTable.class);
		join(run);
		// Row 0 is C7H16 and row 1 is C8H18. The 820 is the C7H16 sum traced in
		// GroupAnalysisReportTest.
		assertEquals("C8H18", table.getValueAt(1, GroupAnalysisModel.CHEMICAL_NAME_COL));
		assertEquals(820.0, table.getValueAt(0, GroupAnalysisModel.RESPONSE_COL));
		// Disposed so that later lookups, which skip windows that are not showing, cannot return
		// this table.
		SwingUtilities.getWindowAncestor(table).dispose();

		run = start(_generator);
		panel = waitFor(GroupAnalysisGenerator.InputPanel.class);
		// The first formatted field found is the from field, as its value 7, kept from the
		// accepted input, confirms.
		JFormattedTextField from = (JFormattedTextField) find(panel, JFormattedTextField.class::isInstance);
		assertEquals(7, from.getValue());
		assertEquals(DEFAULT_CLIC, panel.getClicText());
		// Emptying it leaves no number for OK to parse. The generator is expected to answer with
		// the parsing error and keep the panel open.
		SwingUtilities.invokeAndWait(() -> from.setText(""));
		from.commitEdit();
		press(panel, "OK");
		answerMessage("GroupAnalysis.ParsingErrorN");
		// Gives the panel time to close if it were going to, before checking that it is still
		// showing.
		Thread.sleep(300);
		assertTrue(panel.isShowing());
		// Cancel closes the kept panel and lets the run end, which the join checks.
		press(panel, "Cancel");
		join(run);
	}

	@Test
	public void reportsAMissingImageOrBlobTable() throws Exception {
		// With no active image the run is expected to stop at NoImageError. With an image whose
		// blob table is null (areas passed as null) it should stop at NoBlobError instead.
		CalmeTraLookup.setActiveMultiChannelDataManager(null);
		Thread run = start(_generator);
		answerMessage("GroupAnalysis.NoImageError");
		join(run);
		CalmeTraLookup.setActiveMultiChannelDataManager(image(null, List.of()));
		run = start(_generator);
		answerMessage("GroupAnalysis.NoBlobError");
		join(run);
	}

	@Test
	public void offersThePartialRowsOnCancel() throws Exception {
		CountDownLatch cancelled = new CountDownLatch(1);
		// Each spectrum read waits for the latch, up to ten seconds, so the run is still in
		// progress when the test presses Cancel. An interrupt is rethrown as the IOException that
		// get may throw.
		SpectralScanSource source = new SpectralScanSource(scans()) {
			@Override
			public MassSpectrum get(int index) throws IOException {
				try {
					cancelled.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				return super.get(index);
			}
		};
		_generator.setAnalysisParameters(7, 8, DEFAULT_CLIC, TOLERANCE, false);
		// A one-element array lets the lambda hand back loadReport's result, which stays null when
		// the partial rows are declined.
		GroupAnalysisReport[] report = { null };
		Thread load = start(() -> report[0] = _generator.loadReport(image(source, 0, List.of(ALKANES),
		        List.of()), null));
		// The progress bar is found first, and its window is then searched for the Cancel button.
		press(SwingUtilities.getWindowAncestor(waitFor(JProgressBar.class)), "Cancel");
		// Running an empty task and waiting for it ensures the queued Cancel click has been
		// handled on the event thread before the scans are released. Otherwise the run could
		// finish before the cancel is seen.
		SwingUtilities.invokeAndWait(() -> { });
		cancelled.countDown();
		JOptionPane pane = waitFor(JOptionPane.class);
		assertEquals(_bundle.getString("GroupAnalysis.ConfirmShowPartialData"), pane.getMessage());
		press(pane, "No");
		join(load);
		assertNull(report[0]);
	}

	@Test
	public void servesCallersOfItsParametersReportAndInputPanel() throws Exception {
		// loadReport takes the areas to use as its second argument, here QUALIFIED alone, whose
		// rows carry the group name Alkanes.
		_generator.setAnalysisParameters(7, 8, DEFAULT_CLIC, TOLERANCE);
		GroupAnalysisReport report = _generator.loadReport(image(List.of(ALKANES, QUALIFIED), List.of()),
		        List.of(QUALIFIED));
		// showReport returns while the table window stays open, so it is called on the test thread
		// here, unlike the empty case below.
		_generator.showReport(report);
		JTable table = waitFor(JTable.class);
		assertEquals("Alkanes", table.getValueAt(0, GroupAnalysisModel.GROUP_NAME_COL));
		assertEquals(2, table.getRowCount());
		SwingUtilities.getWindowAncestor(table).dispose();

		// A global CLIC of "0" evaluates to false at every pixel, and ALKANES has no qualifier of
		// its own. The report therefore holds no rows, and showReport blocks on the NoDataReturned
		// message until it is answered.
		_generator.setAnalysisParameters(7, 8, "0", TOLERANCE);
		GroupAnalysisReport empty = _generator.loadReport(image(List.of(ALKANES), List.of()), null);
		Thread show = start(() -> _generator.showReport(empty));
		answerMessage("GroupAnalysis.NoDataReturned");
		join(show);

		// The four-argument setValues also sets the report-all box. showDialog returns the
		// JOptionPane option chosen, and the panel keeps its values for getTo and getReportAll
		// afterwards.
		GroupAnalysisGenerator.InputPanel panel = _generator.getInputPanel();
		panel.setValues(3, 5, "1", true);
		int[] option = { -1 };
		show = start(() -> option[0] = panel.showDialog(null));
		press(waitFor(GroupAnalysisGenerator.InputPanel.class), "OK");
		join(show);
		assertEquals(JOptionPane.OK_OPTION, option[0]);
		assertEquals(5, panel.getTo());
		assertTrue(panel.getReportAll());
	}
}
