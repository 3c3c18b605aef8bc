// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.data;

import java.io.IOException;
import java.io.OutputStream;

/** One item of a JPEG stream: a marker, a marker segment or entropy-coded data. */
public abstract class DataItem {
	public abstract void write(OutputStream os) throws IOException;
}
