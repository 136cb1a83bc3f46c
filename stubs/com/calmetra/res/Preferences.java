// Stands in for the CalmeTra host.
package com.calmetra.res;

/**
 * Settings kept between runs.
 */
public class Preferences {

	private static final Preferences SYSTEM_STORE = new Preferences();
	private final java.util.prefs.Preferences _node = java.util.prefs.Preferences.userNodeForPackage(
	        Preferences.class);

	public static Preferences getSystemStore() {
		return SYSTEM_STORE;
	}

	/**
	 * The value of the key, null when absent.
	 */
	public String get(String key) {
		return _node.get(key, null);
	}

	public void put(String key, String value) {
		_node.put(key, value);
	}

	public void putInt(String key, int value) {
		_node.putInt(key, value);
	}

	public void putBoolean(String key, boolean value) {
		_node.putBoolean(key, value);
	}
}
