/*
 * Runs a group analysis as a tool. run checks that an active data manager with a blob table
 * exists, then shows an InputPanel dialog. It saves the entered values to the system preferences
 * and packs them, with the manager's bin tolerances, into _params. loadReport builds a
 * GroupAnalysisReport from _params under a cancellable progress monitor, and showReport either
 * previews the rows in a dialog or says why there are none. setAnalysisParameters must run before
 * loadReport, because _params stays null until then.
 */
package com.calmetra.util.GroupAnalysis;

import com.calmetra.GCArea;
import com.calmetra.CalmeTraLookup;
import com.calmetra.MultiChannelDataManager;
import com.calmetra.autoprocessing.GCProgressMonitor;
import com.calmetra.report.SubReportPreviewPanel;
import com.calmetra.res.Preferences;
import com.calmetra.toolbox.ToolRunnable;
import com.calmetra.util.ComponentUtil;
import com.calmetra.util.StringUtil;
import com.calmetra.window.OkCancelOptionComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class GroupAnalysisGenerator implements ToolRunnable {

	/**
	 * Supplies every user-facing string here, including dialog titles, labels and error texts.
	 */
	private ResourceBundle _bundle = ResourceBundle.getBundle("com.calmetra.util.GroupAnalysis.Message");
	private Window _parent;
	MultiChannelDataManager _mcdm;
	/**
	 * Positional list handed to GroupAnalysisReport: index 0 is the from carbon number, 1 the to
	 * carbon number, 2 the CLIC text, 3 the tolerance point and 4 the report-all flag.
	 */
	private Vector<Object> _params;

	private void showErrorMessage(String error) {
		JOptionPane.showMessageDialog(_parent, error, StringUtil.getResourceString(_bundle,
		        "GroupAnalysis.Error"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Entry point of Group Analysis Generator
	 */
	@Override
	public void run() {
		// Each guard below shows an error and ends the run, so the dialog only appears when there
		// is data to analyse.
		_mcdm = CalmeTraLookup.getActiveMultiChannelDataManager();

		if (_mcdm == null) {
			showErrorMessage(StringUtil.getResourceString(_bundle, "GroupAnalysis.NoImageError"));
			return;
		}

		if (_mcdm.getBlobTableModel() == null) {
			showErrorMessage(StringUtil.getResourceString(_bundle, "GroupAnalysis.NoBlobError"));
			return;
		}

		InputPanel panel = new InputPanel();
		// getFrom and getTo return the values captured in validateAllValues and stay 0 if that
		// method never ran on this panel.
		int option = panel.showDialog(_parent);
		if (option == JOptionPane.OK_OPTION) {
			// Preferences are written before the report runs, so the next dialog is prefilled even
			// if this report is cancelled.
			storeAnalysisParameters(panel);
			// Tolerances come from the data manager, not from the dialog.
			Point2D.Double tolerance = _mcdm.getMsBinTolerances();
			setAnalysisParameters(panel.getFrom(), panel.getTo(), panel.getClicText(), tolerance,
			        panel.getReportAll());
			// A null result means the run was cancelled and no partial report was kept.
			GroupAnalysisReport report = loadReport(_mcdm, null);
			if (report != null) {
				showReport(report);
			}
		}
	}

	/**
	 * Writes under the same keys that InputPanel.initValues reads back; the ints are later parsed
	 * from strings with Integer.parseInt.
	 */
	private void storeAnalysisParameters(InputPanel panel) {
		Preferences pref = Preferences.getSystemStore();
		pref.putInt(InputPanel.CARBON_FROM_KEY, panel.getFrom());
		pref.putInt(InputPanel.CARBON_TO_KEY, panel.getTo());
		pref.put(InputPanel.CLIC_KEY, panel.getClicText());
		pref.putBoolean(InputPanel.REPORT_KEY, panel.getReportAll());
	}

	/**
	 * Set analysis parameters with reporting all disabled.
	 * 
	 * @param from carbon from
	 * @param to carbon to
	 * @param clicText global clic expression
	 * @param tolerance MS bin tolerances
	 */
	public void setAnalysisParameters(int from, int to, String clicText, Point2D.Double tolerance) {
		// Convenience overload that always passes false for reportAll.
		setAnalysisParameters(from, to, clicText, tolerance, false);
	}

	/**
	 * Set analysis parameters to run group analysis report task
	 * 
	 * @param from carbon from
	 * @param to carbon to
	 * @param clicText global clic expression
	 * @param tolerance MS bin tolerances
	 */
	public void setAnalysisParameters(int from, int to, String clicText, Point2D.Double tolerance,
	        boolean reportAll) {
		// Replaces any earlier parameter list outright; the add order below fixes the positions
		// the report reads.
		_params = new Vector<Object>(3);
		_params.add(Integer.valueOf(from));
		_params.add(Integer.valueOf(to));
		_params.add(clicText);
		_params.add(tolerance);
		_params.add(Boolean.valueOf(reportAll));
	}

	/**
	 * Returns a new panel on each call, prefilled from preferences but not linked to any panel
	 * that run showed.
	 */
	public InputPanel getInputPanel() {
		return new InputPanel();
	}

	/**
	 * Uses whatever _params holds now, so setAnalysisParameters must come first. A completed run
	 * returns the report as is. A cancelled run returns it only if it has no runtime error, has at
	 * least one row and the user answers Yes; for example, a cancel after 12 rows followed by No
	 * returns null.
	 */
	public GroupAnalysisReport loadReport(MultiChannelDataManager mcdm, List<GCArea> areas) {
		GroupAnalysisReport report = new GroupAnalysisReport(mcdm, _params, areas);
		GCProgressMonitor monitor = new GCProgressMonitor(_parent, StringUtil.getResourceString(_bundle, "Title"),
		        true);
		monitor.setCancelEnabled(true);
		monitor.invokeAndMonitor(report);

		if (report.isProgressCanceled()) {
			boolean showPartialReport = false;
			// A partial table is offered only when the run stopped cleanly and still produced
			// rows.
			if (report.getRuntimeError() == null && report.getDataTable() != null &&
			        report.getDataTable().getRowCount() > 0) {
				int result = JOptionPane.showConfirmDialog(_parent,
				        StringUtil.getResourceString(_bundle, "GroupAnalysis.ConfirmShowPartialData"),
				        "Cancel", JOptionPane.YES_NO_OPTION);
				showPartialReport = (result == JOptionPane.YES_OPTION);

			}
			return showPartialReport ? report : null;
		}

		return report;
	}

	/**
	 * Treats a null or row-less table as empty. An empty cancelled report is dropped silently. An
	 * empty report with a runtime error shows that error's toString, and any other empty report
	 * shows the no-data message. Otherwise the rows open in an 800 by 400 preview dialog centred
	 * on the parent.
	 */
	public void showReport(GroupAnalysisReport report) {
		boolean isEmpty = report.getDataTable() == null ||
		        report.getDataTable().getRowCount() == 0;
		if (isEmpty && report.isProgressCanceled()) {
			return;
		}

		if (isEmpty) {
			if (report.getRuntimeError() != null) {
				showErrorMessage(report.getRuntimeError().toString());
			} else {
				showErrorMessage(StringUtil.getResourceString(_bundle, "GroupAnalysis.NoDataReturned"));
			}
		} else {
			SubReportPreviewPanel reportPanel = new SubReportPreviewPanel(report);
			reportPanel.setFileExt(2);
			// Lets the user sort the preview rows by clicking a column header.
			reportPanel.getTable().setAutoCreateRowSorter(true);
			JDialog dialog = reportPanel.createDialog(
			        _parent,
			        StringUtil.getResourceString(_bundle, "Title"));
			dialog.setSize(new Dimension(800, 400));
			dialog.setLocationRelativeTo(_parent);
			dialog.setVisible(true);
		}
	}

	/**
	 * Parses with an English-locale NumberFormat, so '.' is always the decimal separator whatever
	 * the default locale is, and blank text parses to null instead of failing.
	 */
	private class InputPanelFormat extends Format {

		private NumberFormat _format;

		public InputPanelFormat() {
			_format = NumberFormat.getInstance(Locale.ENGLISH);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
			return _format.format(obj, toAppendTo, pos);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Object parseObject(String source, ParsePosition pos) {
			if ("".equals(source.trim())) {
				// Moving the index past 0 marks the parse as successful; blank input therefore
				// yields a null value rather than a parse error, and validateAllValues rejects it
				// later. Examples: "" gives index 1 and "   " gives index 3.
				pos.setIndex((source.length() == 0) ? 1 : source.length()); // make it valid
				return null;
			} else {
				// NumberFormat returns a Long or a Double here; validateAllValues calls intValue,
				// so an entry of 12.7 becomes 12.
				return _format.parse(source, pos);
			}
		}

	}

	/**
	 * Dialog body for the carbon number range, the global CLIC expression and the report-all
	 * option.
	 */
	public class InputPanel extends OkCancelOptionComponent {

		private JLabel _carbonLabel;
		private JLabel _clicLabel;
		private JLabel _fromLabel;
		private JLabel _toLabel;
		private JFormattedTextField _fromText;
		private JFormattedTextField _toText;
		private JTextArea _clicText;
		private JButton _default;
		private JCheckBox _reportAll;

		/**
		 * Text that the Default button puts into the CLIC area.
		 */
		public static final String Default_CLIC = "ORDINAL(EXACTMASSLIST(\"<group>\", 1, 20), 0.01)=1";
		/**
		 * These keys are shared between storeAnalysisParameters and initValues, so renaming one
		 * loses the stored values.
		 */
		public static final String CARBON_FROM_KEY = "Plugin.GroupAnalysis.CarbonNumber.From";
		public static final String CARBON_TO_KEY = "Plugin.GroupAnalysis.CarbonNumber.To";
		public static final String CLIC_KEY = "Plugin.GroupAnalysis.CLIC";
		public static final String REPORT_KEY = "Plugin.GroupAnalysis.ReportKey";

		/**
		 * Written only by validateAllValues; 0 means no value has been accepted yet.
		 */
		private int _from = 0;
		private int _to = 0;

		public InputPanel() {
			initComponents();
		}

		@Override
		protected void createAllComponents() {
			super.createAllComponents();

			_carbonLabel = ComponentUtil.createLabel(_bundle, "CarbonNumber$");
			_clicLabel = ComponentUtil.createLabel(_bundle, "GlobalExpression$");
			_fromLabel = ComponentUtil.createLabel(_bundle, "From$");
			_toLabel = ComponentUtil.createLabel(_bundle, "To$");
			_reportAll = ComponentUtil.createCheckBox(_bundle, "Report$CheckBox$");

			// Both number fields share one format instance.
			InputPanelFormat format = new InputPanelFormat();
			_fromText = new JFormattedTextField(format);
			_toText = new JFormattedTextField(format);
			_clicText = new JTextArea();
			_clicText.setLineWrap(true);
			_default = ComponentUtil.createButton(_bundle, "Default$Button$");
			_default.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					_clicText.setText(Default_CLIC);
				}
			});
			setDisplayName(StringUtil.getResourceString(_bundle, "Title"));
		}

		/**
		 * Set values of input fields dynamically.
		 */
		public void setValues(int from, int to, String clic) {
			// This overload also clears the report-all checkbox.
			setValues(from, to, clic, false);
		}

		public void setValues(int from, int to, String clic, boolean reportAll) {
			// setValue stores an Integer as the committed value, so validateAllValues can read it
			// without reparsing.
			_fromText.setValue(Integer.valueOf(from));
			_toText.setValue(Integer.valueOf(to));
			_clicText.setText(clic);
			_reportAll.setSelected(reportAll);
		}

		@Override
		protected void layoutAllComponents() {
			JPanel fromPanel = new JPanel(new BorderLayout(5, 5));
			fromPanel.add(_fromLabel, BorderLayout.WEST);
			fromPanel.add(_fromText, BorderLayout.CENTER);

			JPanel toPanel = new JPanel(new BorderLayout(5, 5));
			toPanel.add(_toLabel, BorderLayout.WEST);
			toPanel.add(_toText, BorderLayout.CENTER);

			JPanel boundPanel = new JPanel(new GridLayout(1, 2, 5, 5));
			// Only the label's text is used, as the border title; the label itself is never added
			// to the panel.
			boundPanel.setBorder(BorderFactory.createTitledBorder(_carbonLabel.getText()));
			boundPanel.add(fromPanel);
			boundPanel.add(toPanel);

			JPanel clicPanel = new JPanel(new BorderLayout());
			clicPanel.setBorder(BorderFactory.createTitledBorder(_clicLabel.getText()));
			JScrollPane scrollPane = new JScrollPane(_clicText);
			// With line wrapping on and no horizontal scrollbar, long expressions wrap inside the
			// area instead of scrolling sideways.
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			clicPanel.add(scrollPane, BorderLayout.CENTER);
			JPanel defaultPanel = new JPanel(new BorderLayout());
			// NORTH keeps the button at its natural height, at the top of the area instead of
			// stretched down it.
			defaultPanel.add(_default, BorderLayout.NORTH);
			clicPanel.add(defaultPanel, BorderLayout.EAST);

			JPanel reportPanel = new JPanel(new BorderLayout());
			reportPanel.add(_reportAll, BorderLayout.WEST);
			reportPanel.add(getOkCancelButtonPanel(), BorderLayout.EAST);

			setLayout(new BorderLayout(5, 5));
			add(boundPanel, BorderLayout.NORTH);
			add(clicPanel, BorderLayout.CENTER);
			add(reportPanel, BorderLayout.SOUTH);

			// set preferred size
			setPreferredSize(new Dimension(350, 210));
		}

		@Override
		protected void initValues() {
			String value;
			Preferences pref = Preferences.getSystemStore();

			// A missing key leaves the field blank. A stored value that is not an integer makes
			// Integer.parseInt throw.
			if (pref.get(CARBON_FROM_KEY) != null) {
				value = pref.get(CARBON_FROM_KEY);
				_fromText.setValue(Integer.parseInt(value));
			} else {
				_fromText.setText("");
			}

			if (pref.get(CARBON_TO_KEY) != null) {
				value = pref.get(CARBON_TO_KEY);
				_toText.setValue(Integer.parseInt(value));
			} else {
				_toText.setText("");
			}

			if (pref.get(CLIC_KEY) != null) {
				value = pref.get(CLIC_KEY);
				_clicText.setText(value);
			} else {
				_clicText.setText("");
			}

			if (pref.get(REPORT_KEY) != null) {
				value = pref.get(REPORT_KEY);
				// Boolean.valueOf gives true only for "true", ignoring case; any other stored text
				// unchecks the box.
				_reportAll.setSelected(Boolean.valueOf(value));
			} else {
				_reportAll.setSelected(false);
			}
		}

		@Override
		protected void validateAllComponents() {

		}

		@Override
		protected boolean validateAllValues() {
			try {
				// A blank field holds null, so the cast and intValue throw; the catch turns that
				// into the same parse error as a bad range.
				_from = ((Number) _fromText.getValue()).intValue();
				_to = ((Number) _toText.getValue()).intValue();
			} catch (Exception e) {
				showErrorMessage(StringUtil.getResourceString(_bundle,
				        "GroupAnalysis.ParsingErrorN"));
				return false;
			}

			if (_from <= 0 || _to <= 0 || _from > _to) {
				showErrorMessage(StringUtil.getResourceString(_bundle,
				        "GroupAnalysis.ParsingErrorN"));
				return false;
			}

			return true;
		}

		/**
		 * The primitive result is autoboxed into a Boolean.
		 */
		public Boolean getReportAll() {
			return _reportAll.isSelected();
		}

		/**
		 * Get global CLIC expression with string text format.
		 */
		public String getClicText() {
			return _clicText.getText();
		}

		/**
		 * Get Carbon number from
		 */
		public int getFrom() {
			return _from;
		}

		/**
		 * Get Carbon number to
		 */
		public int getTo() {
			return _to;
		}
	}

	@Override
	public void setParentWindow(Window window) {
		_parent = window;
	}

	@Override
	public void dispose() {
		// Clears the references held by the tool; later dialogs then have no owner window and run
		// needs a new active manager.
		_parent = null;
		_mcdm = null;
	}
}
