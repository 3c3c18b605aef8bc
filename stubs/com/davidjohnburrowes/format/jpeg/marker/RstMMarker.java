// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.marker;

/** Restart marker RST0..RST7. */
public class RstMMarker extends Marker {
	public RstMMarker(int id) {
		super(id);
	}
}
