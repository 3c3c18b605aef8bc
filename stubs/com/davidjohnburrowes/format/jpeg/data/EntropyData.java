// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.data;

import java.io.IOException;
import java.io.OutputStream;

/** Entropy-coded scan data (with its 0xFF00 stuffing) between markers. */
public class EntropyData extends DataItem {
	private final byte[] data;

	public EntropyData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	@Override
	public void write(OutputStream os) throws IOException {
		os.write(data);
	}
}
