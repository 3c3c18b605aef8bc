/*
 * Reads JPEG files or streams into a JpegData list of segments, then answers questions about that
 * list: image metadata, estimated quality, whether a lower-quality re-encode is allowed, and a
 * printed dump of every segment. Reading goes through read or readBIS, which can switch the parser
 * to lax mode, and lookups scan the items for an exact class match. filterSegments parses, deletes
 * APPn (except APP0) and COM items in place, and writes the rest back out. Quality estimation is
 * delegated to JpegQuality. The only shared state is the static logger and the two read-only
 * recompression tables.
 */
package daltetec.graphics.jpeg;

import com.davidjohnburrowes.format.jpeg.JpegData;
import com.davidjohnburrowes.format.jpeg.component.DhtHuffmanTable;
import com.davidjohnburrowes.format.jpeg.component.FrameComponent;
import com.davidjohnburrowes.format.jpeg.component.SosComponentSpec;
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
import com.davidjohnburrowes.format.jpeg.marker.RstMMarker;
import com.davidjohnburrowes.format.jpeg.marker.SofSegment;
import com.davidjohnburrowes.format.jpeg.marker.SosSegment;
import com.davidjohnburrowes.format.jpeg.support.DataMode;
import com.davidjohnburrowes.format.jpeg.support.FrameMode;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JpegHelper {
	private static final Logger LOG = LogManager.getLogger(JpegHelper.class);

	/**
	 * Mutable result of getMeta; when a segment is absent its fields keep their defaults:
	 * resolution 0, comment and modeName null, componentIDs null.
	 */
	public static class JpegMeta {
		public boolean error;
		public int resX = 0;
		public int resY = 0;
		public int resUnit = 0;
		public String comment;
		public int frameMode;
		public String modeName;
		public int samplePrecision;
		public int height;
		public int width;
		public int componentCount;
		public int[] componentIDs;
		public float estQuality;
	}

	// highest allowed new quality, indexed by 100 - current quality (in percent)
	private static final int[] JPEG_RECOMPRESS_TABLE = { //
			99, 98, 97, 96, 95, 94, 93, 92, 91, 90, 89, 88, 87, 86, 85, 84, 83, 82, 81, 80, 79, 78, 77, 76, 75, 74, 73,
			72, 71, 70, 69, 68, 67, 65, 64, 62, 60, 59, 58, 57, 55, 54, 53, 52, 51, 50 };
	/**
	 * The colour table has 46 entries, covering current qualities 100 down to 55; this grayscale
	 * table has 41, covering 100 down to 60. Lower qualities fall back to the fixed margin in
	 * canRecompressJpeg.
	 */
	private static final int[] JPEG_RECOMPRESS_TABLE_GRAYSCALE = { //
			99, 98, 96, 95, 94, 93, 92, 91, 89, 88, 87, 86, 85, 84, 83, 82, 81, 80, 79, 78, 77, 76, 75, 73, 72, 70, 69,
			68, 67, 66, 64, 63, 62, 60, 59, 57, 56, 55, 52, 51, 50 };

	/**
	 * Opens the file as an image stream and closes it after the estimate.
	 */
	public static float getJpegQuality(final File jpg) throws IOException {
		try (ImageInputStream iis = new FileImageInputStream(jpg)) {
			return getJpegQuality(iis);
		}
	}

	public static float getJpegQuality(final ImageInputStream jpgIIS) throws IOException {
		return JpegQuality.getJPEGQuality(jpgIIS);
	}

	/**
	 * Closing the memory-cache wrapper does not close jpgIS, so the caller still owns and must
	 * close it.
	 */
	public static float getJpegQuality(final InputStream jpgIS) throws IOException {
		try (ImageInputStream iis = new MemoryCacheImageInputStream(jpgIS)) {
			return JpegQuality.getJPEGQuality(iis);
		}
	}

	/**
	 * check if a JPEG can be recompressed with {@code newQuality}.
	 * @param currentQuality current JPEG quality: [0.0 - 1.00] OR -1.0f, which always allows recompression
	 * @param newQuality new JPEG quality for recompression: [0.0 - 1.00]
	 * @param grayscale true to use the grayscale table and margin
	 * @return true if it can be recompressed
	 */
	public static boolean canRecompressJpeg(float currentQuality, float newQuality, boolean grayscale) {
		// Exact float comparison, so only the sentinel -1 itself skips the checks.
		if (currentQuality == -1)
			return true;

		// Compared on the raw fractions before rounding, so equal or higher requested quality is
		// always refused.
		if (newQuality >= currentQuality)
			return false;

		// Scales to whole percent, capped at 100; for example currentQuality 0.9 gives 90 and idx
		// 10. The colour table then allows up to table[10] = 89, so newQuality 0.85 (85) passes,
		// while grayscale allows up to 87.
		int jQuality = Math.min(100, Math.round(currentQuality * 100));
		// The float parameter now holds a whole percent, not a fraction.
		newQuality = Math.min(100, Math.round(newQuality * 100));
		int idx = 100 - Math.min(100, jQuality);

		int[] table = JPEG_RECOMPRESS_TABLE;
		int g = 6;
		if (grayscale) {
			table = JPEG_RECOMPRESS_TABLE_GRAYSCALE;
			g = 11;
		}
		// Past the table the fixed margin applies: colour quality 0.40 gives idx 60, so at most 40
		// - 6 = 34 is allowed; grayscale 0.50 gives idx 50, so at most 50 - 11 = 39.
		if (idx < table.length) {
			return newQuality <= table[idx];
		}
		return newQuality <= jQuality - g;
	}

	/**
	 * Matches the exact runtime class, so subclasses of type are not found; returns null when
	 * nothing matches.
	 */
	@SuppressWarnings("unchecked")
	static <T extends DataItem> T getFirstSegment(JpegData jd, Class<T> type) {
		for (DataItem dataItem : jd) {
			if (dataItem.getClass() == type)
				return (T) dataItem;
		}
		return null;
	}

	/**
	 * Same exact-class rule as getFirstSegment; keeps the items in file order and returns an empty
	 * list when none match.
	 */
	@SuppressWarnings("unchecked")
	static <T extends DataItem> List<T> getSegments(JpegData jd, Class<T> type) {
		List<T> ll = new ArrayList<>();
		for (DataItem dataItem : jd) {
			if (dataItem.getClass() == type) {
				ll.add((T) dataItem);
			}
		}

		return ll;
	}

	/**
	 * Lax mode is set before read, as it governs how the parser treats the data; the buffered file
	 * stream is closed here.
	 */
	public static JpegData readBIS(final File file, boolean lax) throws IOException {
		JpegData jd = new JpegData();
		if (lax)
			jd.setDataMode(DataMode.LAX);

		try (InputStream input = IOUtils.buffer(new FileInputStream(file))) {
			jd.read(input);
		}
		return jd;
	}

	@Deprecated
	public static JpegData readRAS(final File file, boolean lax) throws IOException {
		JpegData jd = new JpegData();
		if (lax)
			jd.setDataMode(DataMode.LAX);
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			jd.read(raf);
		}
		return jd;
	}

	/**
	 * Does not close is; the caller owns the stream.
	 */
	public static JpegData read(final InputStream is, boolean lax) throws IOException {
		JpegData jd = new JpegData();
		if (lax)
			jd.setDataMode(DataMode.LAX);
		jd.read(is);
		return jd;
	}

	public static JpegMeta getMeta(File jpg, boolean withEstQual) throws IOException {
		JpegMeta jpgMeta;
		// The bytes are needed twice, once for segment parsing and once for the quality estimate,
		// so the whole file is loaded into memory instead of re-opening it.
		if (withEstQual) {
			byte[] ba = load(jpg);
			jpgMeta = getMeta(new ByteArrayInputStream(ba));
			jpgMeta.estQuality = JpegHelper.getJpegQuality(new ByteArrayInputStream(ba));
		} else {
			try (InputStream is = IOUtils.buffer(new FileInputStream(jpg))) {
				jpgMeta = getMeta(is);
			}
		}
		return jpgMeta;
	}

	/**
	 * Always parses in lax mode. Only the first JFIF, COM and SOF items are used, and later
	 * duplicates are ignored.
	 */
	public static JpegMeta getMeta(final InputStream is) throws IOException {
		JpegMeta meta = new JpegMeta();

		final JpegData jd = read(is, true);

		JfifSegment jfifSegment = getFirstSegment(jd, JfifSegment.class);
		if (jfifSegment != null) {
			meta.resX = jfifSegment.getXDensity();
			meta.resY = jfifSegment.getYDensity();
			meta.resUnit = jfifSegment.getUnits();
		}

		ComSegment comSegment = getFirstSegment(jd, ComSegment.class);
		if (comSegment != null) {
			// Surrounding whitespace is trimmed from the stored comment.
			meta.comment = comSegment.getStringComment().trim();
		}

		SofSegment ss = getFirstSegment(jd, SofSegment.class);
		if (ss != null) {
			FrameMode mode = ss.getFrameMode();
			// Keeps only the low four bits of the frame mode value.
			meta.frameMode = mode.getValue() & 0xf;
			meta.modeName = mode.name();
			meta.samplePrecision = ss.getSamplePrecision();
			meta.height = ss.getImageHeight();
			meta.width = ss.getImageWidth();
			meta.componentCount = ss.getComponentCount();
			// Sized by the SOF component count, and filled in frame order.
			meta.componentIDs = new int[meta.componentCount];
			for (int i = 0; i < meta.componentCount; i++) {
				FrameComponent fc = ss.getComponent(i);
				meta.componentIDs[i] = fc.getComponentId();
			}
		}
		return meta;
	}

	public static void filterSegments(File in, File out) throws IOException {
		try (InputStream is = IOUtils.buffer(new FileInputStream(in));
				OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
			filterSegments(is, os);
		}
	}

	public static byte[] load(File in) throws IOException {
		return FileUtils.readFileToByteArray(in);
	}

	/**
	 * Filters into memory and returns the filtered JPEG bytes; the input file is closed by the
	 * try.
	 */
	public static byte[] loadFiltered(File in) throws IOException {
		try (InputStream is = IOUtils.buffer(new FileInputStream(in));
				ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			filterSegments(is, baos);
			return baos.toByteArray();
		}
	}

	/**
	 * Parses with the default data mode, not lax. Closing the buffered wrapper also closes is; os
	 * is only written to, so the caller must close it.
	 */
	public static void filterSegments(InputStream is, OutputStream os) throws IOException {
		JpegData jd = new JpegData();
		try (InputStream is1 = IOUtils.buffer(is)) {
			jd.read(is1);
		}

		filterSegments(jd);
		jd.write(os);
	}

	/**
	 * Deletes in place while walking. After a delete, i and ic both step back so the item that
	 * shifted into slot i is checked next. For example, with items [SOI, APP1, APP0], deleting
	 * APP1 at i = 1 makes APP0 the new item 1 and ic 2.
	 */
	public static void filterSegments(final JpegData jd) {
		for (int i = 0, ic = jd.getItemCount(); i < ic; i++) {
			DataItem seg = jd.getItem(i);
			if (isUnwanted(seg)) {
				LOG.debug("Segment {} is removed", seg);
				jd.deleteItem(i);
				i--;
				ic--;
				continue;
			}
			LOG.trace("Segment {} is preserved", seg);
		}
	}

	/**
	 * Keeps every item except COM segments and APPn segments whose marker's low four bits are not
	 * 0.
	 */
	private static boolean isUnwanted(DataItem seg) {
		if (seg instanceof AppNSegment) {
			int id = ((AppNSegment) seg).getMarkerId() & 0xf;
			// APP0 has JFIF Header
			return id != 0x0;
		} else if (seg instanceof ComSegment) {
			return true;
		}
		return false;
	}

	/**
	 * Parses in lax mode so damaged files can still be dumped.
	 */
	static void dumpInfo(final String file) throws IOException {
		final File f = new File(file);
		System.out.printf("%nOpening %s%n", f.getName());
		JpegData jd = readBIS(f, true);
		dumpInfo(jd);
	}

	/**
	 * Prints one line per item plus indented details for DHT, SOF and SOS. Every item after an EOI
	 * marker is preceded by a warning line.
	 */
	static void dumpInfo(JpegData jd) throws IOException {
		int entropyParts = 0;
		boolean fileEnd = false;
		for (DataItem seg : jd) {
			if (fileEnd) {
				System.out.println("--- Data after EOI! (may be misrepresented as segments) ---");
			}
			String name = seg.getClass().getSimpleName();
			String info = null;
			if (seg instanceof JfifSegment) {
				JfifSegment jfifSegment = (JfifSegment) seg;
				int version = jfifSegment.getVersion();
				int resX = jfifSegment.getXDensity();
				int resY = jfifSegment.getYDensity();
				int units = jfifSegment.getUnits();
				String resUnit;
				switch (units) {
				case 0: // aspect ratio
					resUnit = "none";
					break;
				case 1: // dpi
					resUnit = "DPI";
					break;
				case 2: // dpcm
					resUnit = "DPCm";
					break;
				default:
					resUnit = "unkown (" + units + ")";
				}
				// The version's high byte is the major number and its low byte the minor, so
				// 0x0102 prints as v:1.2; %5$s reuses the unit text after both densities.
				info = String.format("v:%d.%d resX:%d %5$s resY:%d %5$s", version >> 8, version & 0xff, resX, resY,
						resUnit);
			}
			if (seg instanceof SofSegment) {
				SofSegment ss = (SofSegment) seg;
				info = String.format("SOF%d", ss.getMarkerId() & 0xf);
			}
			if (seg instanceof AppNSegment) {
				AppNSegment appNSegment = (AppNSegment) seg;
				info = String.format("APP%d", (appNSegment.getMarkerId() & 0xf));
			}
			if (seg instanceof ComSegment) {
				ComSegment comSegment = (ComSegment) seg;
				info = String.format("\"%s\"", comSegment.getStringComment().trim());
			}
			if (seg instanceof DhtSegment) {
				DhtSegment dhtSegment = (DhtSegment) seg;
				info = String.format("Huffman tables: %d", dhtSegment.getTableCount());
			}
			if (seg instanceof DacSegment) {
				DacSegment dacSegment = (DacSegment) seg;
				info = String.format("Arithmetic coding tables: %d", dacSegment.getTableCount());
			}
			if (seg instanceof DqtSegment) {
				DqtSegment dqtSegment = (DqtSegment) seg;
				info = String.format("Quantization tables: %d", dqtSegment.getTableCount());
			}
			if (seg instanceof SosSegment) {
				SosSegment sosSegment = (SosSegment) seg;
				info = String.format("Component specs: %d", sosSegment.getComponentSpecCount());
			}
			if (seg instanceof DriSegment) {
				DriSegment driSegment = (DriSegment) seg;
				info = String.format("Restart interval: %d", driSegment.getRestartInterval());
			}
			if (seg instanceof DnlSegment) {
				DnlSegment dnlSegment = (DnlSegment) seg;
				info = String.format("Number-of-lines: %d", dnlSegment.getNumberOfLines());
			}
			if (seg instanceof DhpSegment) {
				info = "Hierarchical Progression";
			}
			// Counts EntropyData items so the total can be printed after the loop.
			if (seg instanceof EntropyData) {
				EntropyData segment = (EntropyData) seg;
				info = String.format("Data length: %d", segment.getData().length);
				entropyParts++;
			}
			if (seg instanceof RstMMarker) {
				RstMMarker rstMMarker = (RstMMarker) seg;
				info = String.format("Reset marker: %d", rstMMarker.getMarkerId() & 0xf);
			}
			if (seg instanceof EoiMarker) {
				info = "FILE END!!!";
				fileEnd = true;
			}
			// When an item matches several of the checks above, the text from the last matching
			// check is the one printed; items matching none print their class name only.
			if (info == null)
				System.out.printf("%s%n", name);
			else
				System.out.printf("%s (%s)%n", name, info);

			// The detail lines come after the item's header line, which is why these checks repeat
			// the earlier instanceof tests.
			if (seg instanceof DhtSegment) {
				DhtSegment dhtSegment = (DhtSegment) seg;
				int tableCount = dhtSegment.getTableCount();
				for (int index = 0; index < tableCount; index++) {
					DhtHuffmanTable t = dhtSegment.getTable(index);
					System.out.printf("  Huffman table %d id: %d (class: %d)%n", index + 1, t.getTableId(),
							t.getTableClass());
				}
			}
			if (seg instanceof SofSegment) {
				SofSegment sofSegment = (SofSegment) seg;
				int cc = sofSegment.getComponentCount();
				for (int index = 0; index < cc; index++) {
					FrameComponent frameComponent = sofSegment.getComponent(index);
					int ci = frameComponent.getComponentId();
					int hi = frameComponent.getHorizontalScaling();
					int vi = frameComponent.getVerticalScaling();
					int tqi = frameComponent.getQuantizationSelector();
					System.out.printf("  Component %d spec: Ci=%d, Hi=%d, Vi=%d, Tqi=%d%n", index + 1, ci, hi, vi, tqi);
				}
			}
			if (seg instanceof SosSegment) {
				SosSegment sosSegment = (SosSegment) seg;
				int componentSpecCount = sosSegment.getComponentSpecCount();
				for (int index = 0; index < componentSpecCount; index++) {
					SosComponentSpec spec = sosSegment.getComponentSpec(index);
					int csj = spec.getComponentSelector();
					int tdj = spec.getDcTableSelector();
					int taj = spec.getAcTableSelector();
					System.out.printf("  Component %d spec: Csj=%d, Tdj=%d, Taj=%d%n", index + 1, csj, tdj, taj);
				}
				// Scan parameters are printed once per SOS, after its component specs.
				int ss = sosSegment.getSpectralSelectionStart();
				int se = sosSegment.getSpectralSelectionEnd();
				int ah = sosSegment.getSuccessiveApproximationHigh();
				int al = sosSegment.getSuccessiveApproximationLow();
				System.out.printf("  Ss=%d, Se=%d, Ah=%d, Al=%d%n", ss, se, ah, al);
			}
		}
		System.out.printf("Entropy parts: %d%n", entropyParts);
	}

	/**
	 * Deletes items of the given class that appear before the first SOF; nothing happens if either
	 * is missing.
	 */
	static <T extends DataItem> void removePreSOFTables(JpegData jd, Class<T> type) {
		int sofPos = getSegmentPos(jd, SofSegment.class);
		int mdtPos = getSegmentPos(jd, type);
		if (sofPos < 0 || mdtPos < 0)
			return;
		// each deletion before the SOF moves the SOF one position down
		while (mdtPos > 0 && mdtPos < sofPos--) {
			jd.deleteItem(mdtPos);
			mdtPos = getSegmentPos(jd, type);
		}
	}

	/**
	 * Index of the first exact-class match, or -1. Unlike the iterator-based lookups above, it
	 * gives a position usable with deleteItem.
	 */
	static <T extends DataItem> int getSegmentPos(JpegData jd, Class<T> type) {
		for (int i = 0; i < jd.getItemCount(); i++) {
			DataItem dataItem = jd.getItem(i);
			if (dataItem.getClass() == type)
				return i;
		}
		return -1;
	}
}
