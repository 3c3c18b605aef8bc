// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.component;

/** One Huffman table of a DHT segment. */
public class DhtHuffmanTable {
	private final int tableClass;
	private final int tableId;

	public DhtHuffmanTable(int tableClass, int tableId) {
		this.tableClass = tableClass;
		this.tableId = tableId;
	}

	/** 0: DC, 1: AC. */
	public int getTableClass() {
		return tableClass;
	}

	public int getTableId() {
		return tableId;
	}
}
