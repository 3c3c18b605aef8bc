package daltetec.licensing.examples;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import daltetec.licensing.License;
import daltetec.licensing.LicensingException;

/**
 * Does the licence host's part for {@link License}: reads a licence file (a serialized License,
 * the only way to obtain one, as its constructor is private), then shows its attributes and checks
 * its expiry. Every attribute read verifies the signature against daltetec.security.RootCertificate;
 * no root certificate ships with this code, so every licence is refused here.
 *
 * Usage: LicenseFileCheck &lt;licence file&gt;. Exit code 0 when the licence is accepted, 1 when refused.
 */
public class LicenseFileCheck {

	public static License load(File file) throws IOException, ClassNotFoundException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			License license = (License) in.readObject();
			license.licenseFileBytes = bytes;
			license.setFileName(file.getName());
			return license;
		}
	}

	/**
	 * @return the attributes shown to the user; throws when the licence is refused
	 */
	public static Map<String, String> check(File file) throws IOException, ClassNotFoundException, LicensingException {
		License license = load(file);
		Map<String, String> attributes = new TreeMap<String, String>(license.getLicenseAttributesForDisplay());
		license.checkExpiration();
		return attributes;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.out.println("Usage: LicenseFileCheck <licence file>");
			System.exit(2);
		}
		try {
			for (Map.Entry<String, String> attr : check(new File(args[0])).entrySet()) {
				System.out.println(attr.getKey() + " = " + attr.getValue());
			}
			System.out.println("License accepted");
		} catch (Exception e) {
			System.err.println("License refused: " + e.getMessage() + (e.getCause() != null ? " (" + e.getCause().getMessage() + ")" : ""));
			System.exit(1);
		}
	}
}
