// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.marker;

/** The APP0 segment with the JFIF header. */
public class JfifSegment extends AppNSegment {
	public JfifSegment(int markerId, byte[] payload) {
		super(markerId, payload);
	}

	public static boolean isJfifPayload(int markerId, byte[] p) {
		return markerId == 0xE0 && p.length >= 14 && p[0] == 'J' && p[1] == 'F' && p[2] == 'I' && p[3] == 'F' && p[4] == 0;
	}

	/** Major version in the high byte, minor in the low byte. */
	public int getVersion() {
		return u16(5);
	}

	/** 0: aspect ratio only, 1: dots per inch, 2: dots per cm. */
	public int getUnits() {
		return u8(7);
	}

	public int getXDensity() {
		return u16(8);
	}

	public int getYDensity() {
		return u16(10);
	}
}
