// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.component;

/** One component of a scan header. */
public class SosComponentSpec {
	private final int componentSelector, dcTableSelector, acTableSelector;

	public SosComponentSpec(int componentSelector, int dcTableSelector, int acTableSelector) {
		this.componentSelector = componentSelector;
		this.dcTableSelector = dcTableSelector;
		this.acTableSelector = acTableSelector;
	}

	public int getComponentSelector() {
		return componentSelector;
	}

	public int getDcTableSelector() {
		return dcTableSelector;
	}

	public int getAcTableSelector() {
		return acTableSelector;
	}
}
