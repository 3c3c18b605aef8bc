// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.marker;

/** Application segment APP0..APP15. */
public class AppNSegment extends MarkerSegment {
	public AppNSegment(int markerId, byte[] payload) {
		super(markerId, payload);
	}
}
