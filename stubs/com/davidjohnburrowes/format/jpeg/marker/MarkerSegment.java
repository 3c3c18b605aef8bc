// Part of the stand-in for the "jpegfile" JPEG segment library (com.davidjohnburrowes:jpegfile,
// not on Maven Central): a shared base of the marker classes this project calls.
package com.davidjohnburrowes.format.jpeg.marker;

import java.io.IOException;
import java.io.OutputStream;

/** A marker followed by a two-byte length and its payload, which is kept as read. */
public class MarkerSegment extends Marker {
	protected final byte[] payload;

	public MarkerSegment(int markerId, byte[] payload) {
		super(markerId);
		this.payload = payload;
	}

	protected int u8(int i) {
		return payload[i] & 0xff;
	}

	protected int u16(int i) {
		return (u8(i) << 8) | u8(i + 1);
	}

	@Override
	public void write(OutputStream os) throws IOException {
		super.write(os);
		int len = payload.length + 2;
		os.write(len >> 8);
		os.write(len);
		os.write(payload);
	}
}
