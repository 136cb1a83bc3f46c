// Stands in for the CalmeTra host.
package com.calmetra.util;

import java.util.ResourceBundle;

public class StringUtil {

	public static String getResourceString(ResourceBundle bundle, String key) {
		return bundle.getString(key);
	}
}
