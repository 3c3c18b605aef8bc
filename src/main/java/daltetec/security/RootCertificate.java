package daltetec.security;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The root certificate that licences are verified against, read from the resource
 * daltetec/security/root.cer. The resource is not shipped, so get() throws and every licence
 * check fails.
 */
public class RootCertificate {

	public static final String RESOURCE = "root.cer";

	private static X509Certificate certificate = null;

	public static synchronized X509Certificate get() throws IOException, CertificateException {
		if (certificate == null) {
			try (InputStream in = RootCertificate.class.getResourceAsStream(RESOURCE)) {
				if (in == null)
					throw new IOException("Root certificate not found: daltetec/security/" + RESOURCE);
				certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
			}
		}
		return certificate;
	}
}
