// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.marker;

/** Define restart interval. */
public class DriSegment extends MarkerSegment {
	public DriSegment(int markerId, byte[] payload) {
		super(markerId, payload);
	}

	public int getRestartInterval() {
		return u16(0);
	}
}
