// Stands in for the CalmeTra host.
package com.calmetra.util;

import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Components showing the text of a resource key.
 */
public class ComponentUtil {

	public static JLabel createLabel(ResourceBundle bundle, String key) {
		return new JLabel(StringUtil.getResourceString(bundle, key));
	}

	public static JCheckBox createCheckBox(ResourceBundle bundle, String key) {
		return new JCheckBox(StringUtil.getResourceString(bundle, key));
	}

	public static JButton createButton(ResourceBundle bundle, String key) {
		return new JButton(StringUtil.getResourceString(bundle, key));
	}
}
