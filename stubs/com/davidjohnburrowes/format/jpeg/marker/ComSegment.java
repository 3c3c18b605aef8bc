// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.marker;

import java.nio.charset.StandardCharsets;

/** Comment segment. */
public class ComSegment extends MarkerSegment {
	public ComSegment(int markerId, byte[] payload) {
		super(markerId, payload);
	}

	public String getStringComment() {
		return new String(payload, StandardCharsets.ISO_8859_1);
	}
}
