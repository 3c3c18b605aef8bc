// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.davidjohnburrowes.format.jpeg.data.DataItem;
import com.davidjohnburrowes.format.jpeg.data.EntropyData;
import com.davidjohnburrowes.format.jpeg.marker.AppNSegment;
import com.davidjohnburrowes.format.jpeg.marker.ComSegment;
import com.davidjohnburrowes.format.jpeg.marker.DacSegment;
import com.davidjohnburrowes.format.jpeg.marker.DhpSegment;
import com.davidjohnburrowes.format.jpeg.marker.DhtSegment;
import com.davidjohnburrowes.format.jpeg.marker.DnlSegment;
import com.davidjohnburrowes.format.jpeg.marker.DqtSegment;
import com.davidjohnburrowes.format.jpeg.marker.DriSegment;
import com.davidjohnburrowes.format.jpeg.marker.EoiMarker;
import com.davidjohnburrowes.format.jpeg.marker.JfifSegment;
import com.davidjohnburrowes.format.jpeg.marker.Marker;
import com.davidjohnburrowes.format.jpeg.marker.MarkerSegment;
import com.davidjohnburrowes.format.jpeg.marker.RstMMarker;
import com.davidjohnburrowes.format.jpeg.marker.SofSegment;
import com.davidjohnburrowes.format.jpeg.marker.SosSegment;
import com.davidjohnburrowes.format.jpeg.support.DataMode;

/**
 * A JPEG stream as a list of items (markers, marker segments, entropy-coded data) that can be
 * read, edited and written back byte for byte.
 */
public class JpegData implements Iterable<DataItem> {

	private final List<DataItem> items = new ArrayList<>();
	private DataMode dataMode = DataMode.STRICT;

	public void setDataMode(DataMode mode) {
		this.dataMode = mode;
	}

	public DataMode getDataMode() {
		return dataMode;
	}

	public void read(InputStream is) throws IOException {
		read((DataInput) new DataInputStream(is));
	}

	public void read(RandomAccessFile raf) throws IOException {
		read((DataInput) raf);
	}

	private void read(DataInput in) throws IOException {
		items.clear();
		int nextMarker = -1; // marker byte already read after its 0xFF
		while (true) {
			int m;
			if (nextMarker >= 0) {
				m = nextMarker;
				nextMarker = -1;
			} else {
				try {
					int b = in.readUnsignedByte();
					if (b != 0xFF) {
						if (dataMode == DataMode.STRICT)
							throw new IOException(String.format("Expected a marker, found 0x%02X", b));
						continue;
					}
					m = in.readUnsignedByte();
					while (m == 0xFF)
						m = in.readUnsignedByte();
				} catch (EOFException e) {
					return;
				}
			}
			if (m == 0x00) {
				if (dataMode == DataMode.STRICT)
					throw new IOException("Stuffed zero outside entropy-coded data");
				continue;
			}
			if (m == 0xD8 || m == 0x01) {
				items.add(new Marker(m));
				continue;
			}
			if (m == 0xD9) {
				items.add(new EoiMarker(m));
				continue;
			}
			if (m >= 0xD0 && m <= 0xD7) {
				items.add(new RstMMarker(m));
				nextMarker = readEntropy(in);
				if (nextMarker < 0)
					return;
				continue;
			}
			int len = in.readUnsignedShort();
			if (len < 2)
				throw new IOException("Bad segment length " + len);
			byte[] p = new byte[len - 2];
			in.readFully(p);
			items.add(segment(m, p));
			if (m == 0xDA) {
				nextMarker = readEntropy(in);
				if (nextMarker < 0)
					return;
			}
		}
	}

	/**
	 * Reads scan data up to the next marker.
	 * @return the byte after that marker's 0xFF, or -1 at the end of the input
	 */
	private int readEntropy(DataInput in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			while (true) {
				int b = in.readUnsignedByte();
				if (b != 0xFF) {
					data.write(b);
					continue;
				}
				int n = in.readUnsignedByte();
				while (n == 0xFF)
					n = in.readUnsignedByte();
				if (n == 0x00) {
					data.write(0xFF);
					data.write(0x00);
					continue;
				}
				items.add(new EntropyData(data.toByteArray()));
				return n;
			}
		} catch (EOFException e) {
			if (data.size() > 0)
				items.add(new EntropyData(data.toByteArray()));
			return -1;
		}
	}

	private DataItem segment(int m, byte[] p) {
		if (m >= 0xE0 && m <= 0xEF)
			return JfifSegment.isJfifPayload(m, p) ? new JfifSegment(m, p) : new AppNSegment(m, p);
		switch (m) {
		case 0xFE:
			return new ComSegment(m, p);
		case 0xC4:
			return new DhtSegment(m, p);
		case 0xCC:
			return new DacSegment(m, p);
		case 0xDB:
			return new DqtSegment(m, p);
		case 0xDD:
			return new DriSegment(m, p);
		case 0xDC:
			return new DnlSegment(m, p);
		case 0xDE:
			return new DhpSegment(m, p);
		case 0xDA:
			return new SosSegment(m, p);
		default:
			if (m >= 0xC0 && m <= 0xCF && m != 0xC8)
				return new SofSegment(m, p);
			return new MarkerSegment(m, p);
		}
	}

	public void write(OutputStream os) throws IOException {
		for (DataItem item : items)
			item.write(os);
		os.flush();
	}

	public int getItemCount() {
		return items.size();
	}

	public DataItem getItem(int index) {
		return items.get(index);
	}

	public void deleteItem(int index) {
		items.remove(index);
	}

	public void addItem(DataItem item) {
		items.add(item);
	}

	@Override
	public Iterator<DataItem> iterator() {
		return items.iterator();
	}
}
