/*
 * Looks up a numeric setting as the application property named by group and key joined with a
 * dash, falling back to the default when it is missing or cannot be parsed.
 */
package engine;

/**
 * The MIDlet's numeric settings, read from its JAD or manifest attributes.
 */
public class Settings {

	/**
	 * @param group the setting's group.
	 * @param key the setting's key within the group.
	 * @param defaultValue the value to use when the attribute is absent or not a number.
	 * @param flag not read.
	 * @return the attribute named "group-key", parsed as a number, or defaultValue.
	 */
	public long getValue(short group, short key, long defaultValue, boolean flag) {
		// For example group 3 and key 12 read the property named "3-12".
		String value = AppManager.midlet.getAppProperty(group + "-" + key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
