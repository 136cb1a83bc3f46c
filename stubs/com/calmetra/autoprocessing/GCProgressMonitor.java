// Stands in for the CalmeTra host.
package com.calmetra.autoprocessing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Runs a ProgressRunnable on a worker thread while a dialog shows its description and steps.
 */
public class GCProgressMonitor {

	private final JDialog _dialog;
	private final JButton _cancel = new JButton("Cancel");

	public GCProgressMonitor(Window parent, String title, boolean modal) {
		_dialog = new JDialog(parent, title, modal ? Dialog.ModalityType.APPLICATION_MODAL :
		        Dialog.ModalityType.MODELESS);
		_dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		_cancel.setEnabled(false);
	}

	public void setCancelEnabled(boolean enabled) {
		_cancel.setEnabled(enabled);
	}

	/**
	 * Returns when the run has ended.
	 */
	public void invokeAndMonitor(ProgressRunnable runnable) {
		ProgressState state = runnable.getProgressState();
		JLabel description = new JLabel(" ");
		JProgressBar bar = new JProgressBar();
		_cancel.addActionListener(e -> state.requestCancel());
		_dialog.add(description, BorderLayout.NORTH);
		_dialog.add(bar, BorderLayout.CENTER);
		_dialog.add(_cancel, BorderLayout.SOUTH);
		_dialog.setSize(400, 120);
		_dialog.setLocationRelativeTo(_dialog.getOwner());
		Thread worker = new Thread(runnable);
		// The timer also closes a dialog that shows after the run has ended.
		Timer timer = new Timer(100, e -> {
			description.setText(state.getDescription());
			bar.setIndeterminate(state.isIndeterminate());
			bar.setMaximum(state.getNumberOfSteps());
			bar.setValue(state.getStep());
			if (state.isDone()) {
				_dialog.dispose();
			}
		});
		worker.start();
		timer.start();
		_dialog.setVisible(true);
		try {
			worker.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		timer.stop();
		_dialog.dispose();
	}
}
