// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.marker;

/** Quantization tables: Pq/Tq byte and 64 entries of 8 or 16 bits each. */
public class DqtSegment extends MarkerSegment {
	public DqtSegment(int markerId, byte[] payload) {
		super(markerId, payload);
	}

	public int getTableCount() {
		int n = 0;
		for (int i = 0; i < payload.length; n++)
			i += 1 + ((u8(i) >> 4) != 0 ? 128 : 64);
		return n;
	}
}
