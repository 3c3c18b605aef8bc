package daltetec.nuance;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The kernel's licence file, shipped as the class path resource LICENSE_RESOURCE beside this
 * class. The kernel reads it by file name, so it is copied to a temporary file the caller
 * deletes after use. No licence ships with the project: without one, toTempFile fails.
 */
class LicenseFile {

	static final String LICENSE_RESOURCE = "kernel.lic";

	static File toTempFile() throws IOException {
		try (InputStream in = LicenseFile.class.getResourceAsStream(LICENSE_RESOURCE)) {
			if (in == null) {
				throw new IOException("No licence file " + LICENSE_RESOURCE + " on the class path");
			}
			File f = File.createTempFile("lic", ".lcxz");
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return f;
		}
	}
}
