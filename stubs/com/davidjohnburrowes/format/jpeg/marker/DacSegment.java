// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.marker;

/** Arithmetic coding conditioning tables: two bytes each. */
public class DacSegment extends MarkerSegment {
	public DacSegment(int markerId, byte[] payload) {
		super(markerId, payload);
	}

	public int getTableCount() {
		return payload.length / 2;
	}
}
