package daltetec.security;

import scanclient.comm.ConfigConst;

/**
 * The master password that keys the password encryption. It is not part of the product: it is
 * taken from the setting "master_password".
 */
public class MasterPassword {

	public static final String SETTING = "master_password";

	public static char[] get() {
		String password = ConfigConst.getProperty(SETTING);
		if (password == null || password.isEmpty())
			throw new IllegalStateException("No master password: the setting '" + SETTING + "' is not set");
		return password.toCharArray();
	}
}
