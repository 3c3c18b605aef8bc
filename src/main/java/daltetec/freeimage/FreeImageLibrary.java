/*
 * Maps the native FreeImage functions this project calls into Java through JNA. Every bitmap, and
 * every multi-page bitmap, is an opaque Pointer that goes back into the other functions, and the
 * width, pitch and bits queries read its layout. Functions that return a new Pointer (load,
 * allocate, convert) give the caller a bitmap that it must later pass to FreeImage_Unload. The
 * nested callback interfaces come in a default and a stdcall variant with the same signatures.
 * Either variant can fill a FreeImageIO for FreeImage_SaveToHandle.
 */
package daltetec.freeimage;

import java.util.Arrays;
import java.util.List;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.win32.StdCallLibrary;

/**
 * JNA binding of the FreeImage library (libfreeimage.so.3 from Debian's libfreeimage3,
 * FreeImage.dll on Windows): the functions this project calls.
 */
public interface FreeImageLibrary extends Library {

	/**
	 * These ints go straight to native code, so they must equal the native format enum values;
	 * FIF_UNKNOWN is what format detection returns when nothing matches.
	 */
	int FIF_UNKNOWN = -1;
	int FIF_BMP = 0;
	int FIF_JPEG = 2;
	int FIF_PNG = 13;
	int FIF_TIFF = 18;

	/**
	 * These are FreeImage_GetColorType results; for 1 bpp, MINISWHITE means palette index 0 is
	 * white and MINISBLACK means it is black.
	 */
	int FIC_MINISWHITE = 0;
	int FIC_MINISBLACK = 1;
	int FIC_RGB = 2;
	int FIC_PALETTE = 3;
	int FIC_RGBALPHA = 4;

	/** Read/write/seek/tell callbacks FreeImage calls for *FromHandle / *ToHandle. */
	class FreeImageIO extends Structure {
		/**
		 * Each field is typed as a plain Callback so that either calling-convention variant can be
		 * stored in it.
		 */
		public Callback readproc;
		public Callback writeproc;
		public Callback seekproc;
		public Callback tellproc;

		@Override
		protected List<String> getFieldOrder() {
			// JNA lays out the native struct in this order, which must match the native read,
			// write, seek, tell order, or FreeImage would call the wrong procedure.
			return Arrays.asList("readproc", "writeproc", "seekproc", "tellproc");
		}
	}

	interface FI_ReadProc extends Callback {
		/**
		 * Returns the number of whole items of size bytes that were copied, as fread does.
		 */
		int callback(Pointer buffer, int size, int count, Pointer handle);
	}

	interface FI_WriteProc extends Callback {
		int callback(Pointer buffer, int size, int count, Pointer handle);
	}

	interface FI_SeekProc extends Callback {
		/**
		 * NativeLong follows the platform's C long width; origin and the result follow fseek.
		 */
		int callback(Pointer handle, NativeLong offset, int origin);
	}

	interface FI_TellProc extends Callback {
		NativeLong callback(Pointer handle);
	}

	/**
	 * The same four signatures as the callbacks above, declared with the stdcall convention.
	 */
	interface FI_ReadProcStdCall extends StdCallLibrary.StdCallCallback {
		int callback(Pointer buffer, int size, int count, Pointer handle);
	}

	interface FI_WriteProcStdCall extends StdCallLibrary.StdCallCallback {
		int callback(Pointer buffer, int size, int count, Pointer handle);
	}

	interface FI_SeekProcStdCall extends StdCallLibrary.StdCallCallback {
		int callback(Pointer handle, NativeLong offset, int origin);
	}

	interface FI_TellProcStdCall extends StdCallLibrary.StdCallCallback {
		NativeLong callback(Pointer handle);
	}

	interface FreeImage_OutputMessageFunction extends Callback {
		void callback(int fif, String msg);
	}

	String FreeImage_GetVersion();

	/**
	 * JNA can reclaim a callback that Java no longer references, so the caller must keep omf
	 * referenced while it is registered.
	 */
	void FreeImage_SetOutputMessage(FreeImage_OutputMessageFunction omf);

	int FreeImage_GetFileType(String filename, int size);

	int FreeImage_GetFIFFromFilename(String filename);

	String FreeImage_GetFormatFromFIF(int fif);

	/**
	 * Returns null when loading fails; a non-null bitmap must be released with FreeImage_Unload.
	 */
	Pointer FreeImage_Load(int fif, String filename, int flags);

	boolean FreeImage_Save(int fif, Pointer dib, String filename, int flags);

	boolean FreeImage_SaveToHandle(int fif, Pointer dib, FreeImageIO io, Pointer handle, int flags);

	void FreeImage_Unload(Pointer dib);

	Pointer FreeImage_Allocate(int width, int height, int bpp, int redMask, int greenMask, int blueMask);

	boolean FreeImage_FillBackground(Pointer dib, Pointer color, int options);

	Pointer FreeImage_OpenMultiBitmap(int fif, String filename, boolean create, boolean readOnly,
			boolean keepCacheInMemory, int flags);

	boolean FreeImage_CloseMultiBitmap(Pointer bitmap, int flags);

	int FreeImage_GetPageCount(Pointer bitmap);

	/**
	 * A locked page must go back through FreeImage_UnlockPage before the bitmap is closed; changed
	 * as true writes the page back.
	 */
	Pointer FreeImage_LockPage(Pointer bitmap, int page);

	void FreeImage_UnlockPage(Pointer bitmap, Pointer data, boolean changed);

	int FreeImage_GetWidth(Pointer dib);

	int FreeImage_GetHeight(Pointer dib);

	int FreeImage_GetBPP(Pointer dib);

	/**
	 * Bytes per scan line, padded to a multiple of 4; for example, 3 pixels at 24 bpp take 9
	 * bytes, padded to 12.
	 */
	int FreeImage_GetPitch(Pointer dib);

	/**
	 * The first scan line at this address is the bottom row of the image.
	 */
	Pointer FreeImage_GetBits(Pointer dib);

	Pointer FreeImage_GetPalette(Pointer dib);

	int FreeImage_GetColorType(Pointer dib);

	int FreeImage_GetDotsPerMeterX(Pointer dib);

	int FreeImage_GetDotsPerMeterY(Pointer dib);

	/**
	 * Resolution is in dots per metre, so 300 dpi is about 11811.
	 */
	void FreeImage_SetDotsPerMeterX(Pointer dib, int res);

	void FreeImage_SetDotsPerMeterY(Pointer dib, int res);

	boolean FreeImage_FlipVertical(Pointer dib);

	/**
	 * The result is a separate bitmap; the source stays valid and still has to be unloaded by its
	 * owner.
	 */
	Pointer FreeImage_ConvertTo24Bits(Pointer dib);

	Pointer FreeImage_ConvertToGreyscale(Pointer dib);

	/**
	 * topdown as true says that the first row in bits is the top of the image.
	 */
	Pointer FreeImage_ConvertFromRawBits(Pointer bits, int width, int height, int pitch, int bpp, int redMask,
			int greenMask, int blueMask, boolean topdown);
}
