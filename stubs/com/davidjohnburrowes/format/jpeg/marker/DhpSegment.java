// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.marker;

/** Define hierarchical progression (laid out like a frame header). */
public class DhpSegment extends MarkerSegment {
	public DhpSegment(int markerId, byte[] payload) {
		super(markerId, payload);
	}
}
