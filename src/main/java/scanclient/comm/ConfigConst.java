package scanclient.comm;

/**
 * Client settings. Each setting is a Java system property (-Dname=value).
 */
public class ConfigConst {

	public static String getProperty(String name) {
		return System.getProperty(name);
	}

	public static String getProperty(String name, String def) {
		return System.getProperty(name, def);
	}

	/**
	 * A missing or unparsable value gives def.
	 */
	public static int getIntegerProperty(String name, int def) {
		String value = getProperty(name);
		if (value == null)
			return def;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static boolean getBooleanProperty(String name, boolean def) {
		String value = getProperty(name);
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}

	/**
	 * True when the client runs without a server (setting "standalone").
	 */
	public static boolean isStandalone() {
		return getBooleanProperty("standalone", false);
	}
}
