// Stands in for the CalmeTra host.
package com.calmetra.window;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Content of a modal dialog with OK and Cancel buttons.
 */
public abstract class OkCancelOptionComponent extends JPanel {

	private JButton _ok;
	private JButton _cancel;
	private String _displayName;
	private int _option;

	protected void initComponents() {
		createAllComponents();
		layoutAllComponents();
		initValues();
		validateAllComponents();
	}

	protected void createAllComponents() {
		_ok = new JButton("OK");
		_cancel = new JButton("Cancel");
		_ok.addActionListener(e -> {
			if (validateAllValues()) {
				close(JOptionPane.OK_OPTION);
			}
		});
		_cancel.addActionListener(e -> close(JOptionPane.CANCEL_OPTION));
	}

	protected abstract void layoutAllComponents();

	protected abstract void initValues();

	protected abstract void validateAllComponents();

	/**
	 * Whether the input is accepted, so that OK closes the dialog.
	 */
	protected abstract boolean validateAllValues();

	protected JPanel getOkCancelButtonPanel() {
		JPanel panel = new JPanel();
		panel.add(_ok);
		panel.add(_cancel);
		return panel;
	}

	public void setDisplayName(String title) {
		_displayName = title;
	}

	/**
	 * Shows this panel in a modal dialog; returns JOptionPane.OK_OPTION or CANCEL_OPTION.
	 */
	public int showDialog(Window parent) {
		_option = JOptionPane.CANCEL_OPTION;
		JDialog dialog = new JDialog(parent, _displayName, Dialog.ModalityType.APPLICATION_MODAL);
		dialog.add(this);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		dialog.dispose();
		return _option;
	}

	private void close(int option) {
		_option = option;
		SwingUtilities.getWindowAncestor(this).dispose();
	}
}
