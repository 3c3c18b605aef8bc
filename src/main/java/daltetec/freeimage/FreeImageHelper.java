package daltetec.freeimage;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import daltetec.graphics.Freeable;
import daltetec.graphics.NImage;

/**
 * Access to the FreeImage library: loading, converting and saving FIBITMAPs, and moving them to
 * and from NImage / BufferedImage.
 */
public class FreeImageHelper {

	private static final Logger logger = LogManager.getLogger(FreeImageHelper.class);

	public static final FreeImageLibrary fiLib = Native.load(Platform.isWindows() ? "FreeImage" : "freeimage",
			FreeImageLibrary.class);

	/**
	 * How images are written to files: Native lets FreeImage write the file itself; Wrapped goes
	 * through a FileChannel; MemoryHeap / MemoryOffHeap encode into a heap / direct ByteBuffer first;
	 * MemoryCache encodes into a MemoryCacheImageOutputStream in front of the file.
	 */
	public enum NIOMethod {
		Native, Wrapped, MemoryHeap, MemoryOffHeap, MemoryCache
	}

	private static volatile NIOMethod nioMethod = NIOMethod.Native;
	// the method a thread chose for itself wins over the last one set anywhere
	private static final ThreadLocal<NIOMethod> threadNioMethod = new ThreadLocal<>();

	/** The callbacks ignore the handle, but the format plugins refuse to work with a null one. */
	private static final Pointer HANDLE = new Memory(1);

	private static final ThreadLocal<String> lastError = new ThreadLocal<>();

	// kept referenced: FreeImage calls it for as long as the library is loaded
	private static final FreeImageLibrary.FreeImage_OutputMessageFunction messageHandler = (fif, msg) -> {
		lastError.set(msg);
		logger.debug("FreeImage ({}): {}", fif, msg);
	};

	static {
		fiLib.FreeImage_SetOutputMessage(messageHandler);
	}

	public static void setNIOMethod(NIOMethod method) {
		nioMethod = method;
		threadNioMethod.set(method);
	}

	public static NIOMethod getNIOMethod() {
		NIOMethod m = threadNioMethod.get();
		return m != null ? m : nioMethod;
	}

	/** FreeImage format of a file from its content, else from its name; -1 if unknown. */
	public static int GetFileType(File file) {
		int fif = fiLib.FreeImage_GetFileType(file.getAbsolutePath(), 0);
		if (fif == FreeImageLibrary.FIF_UNKNOWN)
			fif = fiLib.FreeImage_GetFIFFromFilename(file.getName());
		return fif;
	}

	/** The last message FreeImage reported on this thread, with the format's name. */
	public static String getLastError(int fif) {
		String msg = lastError.get();
		lastError.remove();
		String format = fif >= 0 ? fiLib.FreeImage_GetFormatFromFIF(fif) : null;
		return (format != null ? format + ": " : "") + (msg != null ? msg : "unknown error");
	}

	public static void free(Pointer dib) {
		if (dib != null)
			fiLib.FreeImage_Unload(dib);
	}

	public static Freeable<Pointer> toFreeable(Pointer dib) {
		return new Freeable<>(dib, () -> free(dib));
	}

	private static double dpi(Pointer dib) {
		return Math.round(fiLib.FreeImage_GetDotsPerMeterX(dib) * 0.0254 * 100) / 100.0;
	}

	private static void setDpi(Pointer dib, double dpiX, double dpiY) {
		if (dpiX > 0)
			fiLib.FreeImage_SetDotsPerMeterX(dib, (int) Math.round(dpiX / 0.0254));
		if (dpiY > 0)
			fiLib.FreeImage_SetDotsPerMeterY(dib, (int) Math.round(dpiY / 0.0254));
	}

	/**
	 * An NImage over the bitmap's own pixels; freeing the NImage unloads the bitmap.
	 * @param topDown turn the rows (in place) so the first row in memory is the top one; FreeImage
	 *        keeps them bottom up
	 */
	public static NImage toNImage(Pointer dib, boolean topDown) {
		if (topDown)
			fiLib.FreeImage_FlipVertical(dib);
		return new NImage(fiLib.FreeImage_GetBits(dib), fiLib.FreeImage_GetWidth(dib), fiLib.FreeImage_GetHeight(dib),
				fiLib.FreeImage_GetPitch(dib), fiLib.FreeImage_GetBPP(dib), dpi(dib), topDown, () -> free(dib));
	}

	/** A new bitmap with a copy of the NImage's pixels (1 bpp with a black-to-white palette). */
	public static Pointer fromNImage(NImage img) {
		Pointer dib = fiLib.FreeImage_ConvertFromRawBits(img.getBuffer(true), img.width, img.height, img.stride, img.bpp,
				0xFF0000, 0x00FF00, 0x0000FF, true);
		if (dib == null)
			throw new UnsupportedImageException("cannot convert image: " + getLastError(-1));
		setDpi(dib, img.dpi, img.dpi);
		return dib;
	}

	/**
	 * A new bitmap from a BufferedImage: binary images as 1 bpp, grey as 8 bpp, others as 24 bpp.
	 */
	public static Pointer imageToFIBmp(BufferedImage img) {
		int w = img.getWidth(), h = img.getHeight();
		BufferedImage src;
		int bpp;
		if (img.getType() == BufferedImage.TYPE_BYTE_BINARY && img.getColorModel().getPixelSize() == 1) {
			src = img;
			bpp = 1;
		} else if (img.getType() == BufferedImage.TYPE_BYTE_GRAY) {
			src = img;
			bpp = 8;
		} else {
			src = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
			src.getGraphics().drawImage(img, 0, 0, null);
			bpp = 24;
		}
		byte[] data = ((DataBufferByte) src.getRaster().getDataBuffer()).getData();
		int pitch = data.length / h;
		Memory m = new Memory(data.length);
		m.write(0, data, 0, data.length);
		Pointer dib = fiLib.FreeImage_ConvertFromRawBits(m, w, h, pitch, bpp, 0xFF0000, 0x00FF00, 0x0000FF, true);
		m.close();
		if (dib == null)
			throw new UnsupportedImageException("cannot convert image: " + getLastError(-1));
		return dib;
	}

	/**
	 * Brings a bitmap to a type the OCR engines take: 1 bpp and 8 bpp grey stay; colour becomes 24
	 * bpp, or 8 bpp grey when {@code allowColor} is false; an alpha channel is dropped unless
	 * {@code allowAlpha}.
	 * @param unloadSource unload {@code dib} when a new bitmap was made
	 */
	public static Pointer convertToProcessableType(Pointer dib, boolean allowColor, boolean allowAlpha,
			boolean unloadSource) {
		int bpp = fiLib.FreeImage_GetBPP(dib);
		int type = fiLib.FreeImage_GetColorType(dib);
		Pointer res = dib;
		if (bpp == 1 || (bpp == 8 && (type == FreeImageLibrary.FIC_MINISBLACK))) {
			res = dib;
		} else if (!allowColor) {
			res = fiLib.FreeImage_ConvertToGreyscale(dib);
		} else if (bpp != 24 && !(bpp == 32 && allowAlpha)) {
			res = fiLib.FreeImage_ConvertTo24Bits(dib);
		}
		if (res == null)
			throw new UnsupportedImageException("cannot convert image: " + getLastError(-1));
		if (res != dib && unloadSource)
			free(dib);
		return res;
	}

	/** Saves with the selected {@link NIOMethod}. */
	public static boolean saveToFile(int fif, Pointer dib, File file, int flags) {
		NIOMethod nioMethod = getNIOMethod();
		try {
			switch (nioMethod) {
			case Native:
				return fiLib.FreeImage_Save(fif, dib, file.getAbsolutePath(), flags);
			case Wrapped:
				try (FreeImageIOFileChannel io = new FreeImageIOFileChannel(file)) {
					return fiLib.FreeImage_SaveToHandle(fif, dib, io.getIO(), HANDLE, flags);
				}
			case MemoryCache:
				try (FreeImageIOMemoryCacheImageOutputStream io = new FreeImageIOMemoryCacheImageOutputStream(file)) {
					return fiLib.FreeImage_SaveToHandle(fif, dib, io.getIO(), HANDLE, flags);
				}
			case MemoryHeap:
			case MemoryOffHeap:
			default:
				try (FreeImageIOByteBuffer io = new FreeImageIOByteBuffer(1 << 20, nioMethod == NIOMethod.MemoryOffHeap)) {
					if (!fiLib.FreeImage_SaveToHandle(fif, dib, io.getIO(), HANDLE, flags))
						return false;
					io.prepareToWrite();
					try (FileChannel fc = new FileOutputStream(file).getChannel()) {
						ByteBuffer bb = io.getByteBuffer();
						while (bb.hasRemaining())
							fc.write(bb);
					}
					return true;
				}
			}
		} catch (IOException e) {
			logger.error("saving {} failed", file, e);
			return false;
		}
	}

	/**
	 * Encodes as PNG into a direct buffer (position 0, limit = length); free the result when done.
	 */
	public static Freeable<ByteBuffer> saveToByteBufferAsPng(Pointer dib, double dpiX, double dpiY) {
		setDpi(dib, dpiX, dpiY);
		FreeImageIOByteBuffer io = new FreeImageIOByteBuffer(1 << 16, true);
		if (!fiLib.FreeImage_SaveToHandle(FreeImageLibrary.FIF_PNG, dib, io.getIO(), HANDLE, 0)) {
			io.free();
			throw new UnsupportedImageException("cannot encode PNG: " + getLastError(FreeImageLibrary.FIF_PNG));
		}
		io.prepareToWrite();
		return new Freeable<>(io.getByteBuffer(), io);
	}
}
