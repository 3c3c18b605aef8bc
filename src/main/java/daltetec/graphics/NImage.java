package daltetec.graphics;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

/**
 * An uncompressed image in native memory, as the OCR and barcode engines take it.
 * Rows are {@code stride} bytes apart; bpp is 1 (bit set = white, most significant bit first),
 * 8 (gray), 24 (B,G,R) or 32 (B,G,R,A). {@code topDown} tells whether the first row in memory is
 * the top row of the image.
 */
public class NImage implements IFreeable {

	public int width;
	public int height;
	public double dpi;
	public int bpp;
	public int stride;
	public boolean topDown = true;

	private Pointer buffer;
	private IFreeable release;
	private Memory flipped;

	public NImage(Pointer buffer, int width, int height, int stride, int bpp, double dpi, boolean topDown,
			IFreeable release) {
		this.buffer = buffer;
		this.width = width;
		this.height = height;
		this.stride = stride;
		this.bpp = bpp;
		this.dpi = dpi;
		this.topDown = topDown;
		this.release = release;
	}

	/** Allocates a zeroed image with rows packed to {@code align} bytes. */
	public static NImage allocate(int width, int height, int bpp, double dpi, int align) {
		int stride = alignedStride(width, bpp, align);
		Memory m = new Memory((long) stride * Math.max(1, height));
		m.clear();
		return new NImage(m, width, height, stride, bpp, dpi, true, m::close);
	}

	static int alignedStride(int width, int bpp, int align) {
		int minStride = (width * bpp + 7) / 8;
		int a = Math.max(1, align);
		return (minStride + a - 1) / a * a;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The pixel buffer with rows in the requested order; a flipped copy is made (and freed with
	 * this image) when the memory holds them the other way round.
	 */
	public Pointer getBuffer(boolean wantTopDown) {
		if (wantTopDown == topDown)
			return buffer;
		if (flipped == null) {
			flipped = new Memory((long) stride * height);
			byte[] row = new byte[stride];
			for (int y = 0; y < height; y++) {
				buffer.read((long) y * stride, row, 0, stride);
				flipped.write((long) (height - 1 - y) * stride, row, 0, stride);
			}
		}
		return flipped;
	}

	/**
	 * Returns an image whose rows are a multiple of {@code align} bytes long; this image when it
	 * already is, else a copy (this image is then freed if {@code freeThis}).
	 */
	public NImage getAlignedInByteBoundary(int align, boolean freeThis) {
		int newStride = alignedStride(width, bpp, align);
		if (newStride == stride)
			return this;
		NImage res = allocate(width, height, bpp, dpi, align);
		res.topDown = topDown;
		int copy = Math.min(stride, newStride);
		byte[] row = new byte[copy];
		for (int y = 0; y < height; y++) {
			buffer.read((long) y * stride, row, 0, copy);
			res.buffer.write((long) y * newStride, row, 0, copy);
		}
		if (freeThis)
			free();
		return res;
	}

	/** Row {@code y} counted from the top of the image. */
	private byte[] readRow(int y, byte[] row) {
		int memRow = topDown ? y : height - 1 - y;
		buffer.read((long) memRow * stride, row, 0, row.length);
		return row;
	}

	public BufferedImage toBufferedImage() {
		final BufferedImage bi;
		switch (bpp) {
		case 1:
			bi = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
			break;
		case 8:
			bi = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
			break;
		case 24:
			bi = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
			break;
		case 32:
			bi = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
			break;
		default:
			throw new IllegalStateException("Unsupported bits per pixel: " + bpp);
		}
		byte[] dst = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
		int dstStride = dst.length / Math.max(1, height);
		byte[] row = new byte[(width * bpp + 7) / 8];
		for (int y = 0; y < height; y++) {
			readRow(y, row);
			if (bpp == 32) {
				// B,G,R,A in memory; A,B,G,R in the image
				for (int x = 0; x < width; x++) {
					int s = x * 4, d = y * dstStride + x * 4;
					dst[d] = row[s + 3];
					dst[d + 1] = row[s];
					dst[d + 2] = row[s + 1];
					dst[d + 3] = row[s + 2];
				}
			} else if (bpp == 24) {
				// TYPE_3BYTE_BGR stores B,G,R in that order
				System.arraycopy(row, 0, dst, y * dstStride, row.length);
			} else {
				System.arraycopy(row, 0, dst, y * dstStride, row.length);
			}
		}
		return bi;
	}

	@Override
	public synchronized void free() {
		if (flipped != null) {
			flipped.close();
			flipped = null;
		}
		IFreeable r = release;
		release = null;
		if (r != null)
			r.free();
	}
}
