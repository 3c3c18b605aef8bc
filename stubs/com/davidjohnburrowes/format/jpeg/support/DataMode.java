// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.support;

/** STRICT stops at bytes that are no marker where one is due; LAX skips them. */
public enum DataMode {
	STRICT, LAX
}
