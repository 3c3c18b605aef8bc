// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.marker;

/** End of image. */
public class EoiMarker extends Marker {
	public EoiMarker(int id) {
		super(id);
	}
}
