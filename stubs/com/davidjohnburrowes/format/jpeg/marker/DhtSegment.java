// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.marker;

import java.util.ArrayList;
import java.util.List;

import com.davidjohnburrowes.format.jpeg.component.DhtHuffmanTable;

/** Huffman tables: Tc/Th byte, 16 code counts, then the values. */
public class DhtSegment extends MarkerSegment {
	private final List<DhtHuffmanTable> tables = new ArrayList<>();

	public DhtSegment(int markerId, byte[] payload) {
		super(markerId, payload);
		for (int i = 0; i + 17 <= payload.length;) {
			int tcth = u8(i), n = 0;
			for (int k = 1; k <= 16; k++)
				n += u8(i + k);
			tables.add(new DhtHuffmanTable(tcth >> 4, tcth & 0x0f));
			i += 17 + n;
		}
	}

	public int getTableCount() {
		return tables.size();
	}

	public DhtHuffmanTable getTable(int index) {
		return tables.get(index);
	}
}
