// Part of the stand-in for the "jpegfile" JPEG segment library (com.davidjohnburrowes:jpegfile,
// not on Maven Central): a shared base of the marker classes this project calls.
package com.davidjohnburrowes.format.jpeg.marker;

import java.io.IOException;
import java.io.OutputStream;

import com.davidjohnburrowes.format.jpeg.data.DataItem;

/** A stand-alone marker (no length, no payload). */
public class Marker extends DataItem {
	private final int markerId;

	public Marker(int markerId) {
		this.markerId = markerId;
	}

	public int getMarkerId() {
		return markerId;
	}

	@Override
	public void write(OutputStream os) throws IOException {
		os.write(0xFF);
		os.write(markerId);
	}

	@Override
	public String toString() {
		return String.format("%s(0xFF%02X)", getClass().getSimpleName(), markerId);
	}
}
