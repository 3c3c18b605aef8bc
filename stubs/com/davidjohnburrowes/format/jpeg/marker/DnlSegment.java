// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.marker;

/** Define number of lines. */
public class DnlSegment extends MarkerSegment {
	public DnlSegment(int markerId, byte[] payload) {
		super(markerId, payload);
	}

	public int getNumberOfLines() {
		return u16(0);
	}
}
