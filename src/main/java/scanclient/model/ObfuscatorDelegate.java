package scanclient.model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ObfuscatorDelegate {
	private ObfuscatorDelegate() {
	};

	public static interface ObfuscatorDelegateProvider {
		public InputStream getProperInputStream(File file) throws IOException;
		public OutputStream getObfOutStream(File f) throws IOException;
		public void inPlaceObf(File f) throws IOException;
		public void inPlaceDeObf(File f) throws IOException;
		public boolean isFileObfuscatedOrEncrypted(File f) throws IOException;
	}

	/**
	 * Static and unsynchronised; set accepts null, after which get throws again.
	 */
	private static ObfuscatorDelegateProvider provider = null;
	public static void set(ObfuscatorDelegateProvider prov) {
		provider = prov;
	}
	public static ObfuscatorDelegateProvider get() {
		if (provider==null) throw new RuntimeException("ObfuscatorDelegate has not been initilized");
		return provider;
	}
}
