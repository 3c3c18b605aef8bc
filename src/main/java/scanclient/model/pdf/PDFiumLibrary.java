/*
 * Declares, through JNA, the PDFium native functions and constants that the PDF code calls; a
 * proxy loaded for this interface forwards each Java call to the C function of the same name.
 * Native documents, pages, bitmaps and text pages come back as opaque Pointer handles, which must
 * be handed back to the matching close or destroy call. The nested Structure classes mirror C
 * structs field by field, the Callback interfaces let native code call into Java, and
 * PDFiumLibraryException is an unchecked exception for failures in this layer.
 */
package scanclient.model.pdf;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.DoubleByReference;

import java.util.Arrays;
import java.util.List;

public interface PDFiumLibrary extends Library {

	/**
	 * Results of FPDFPage_Flatten; the FLAT_ values below are its flag argument.
	 */
	static int FLATTEN_FAIL = 0;
	static int FLATTEN_SUCCESS = 1;
	static int FLATTEN_NOTHINGTODO = 2;

	static int FLAT_NORMALDISPLAY = 0;
	static int FLAT_PRINT = 1;

	/**
	 * Codes read from FPDF_GetLastError after a document fails to load, for example 4 when a
	 * password is missing or wrong.
	 */
	public static int FPDF_ERR_SUCCESS = 0;//No error.
	public static int FPDF_ERR_UNKNOWN = 1;//Unknown error.
	public static int FPDF_ERR_FILE = 2;//File not found or could not be opened.
	public static int FPDF_ERR_FORMAT = 3;//File not in PDF format or corrupted.
	public static int FPDF_ERR_PASSWORD = 4;//Password required or incorrect password.
	public static int FPDF_ERR_SECURITY = 5;//Unsupported security scheme.
	public static int FPDF_ERR_PAGE = 6;//Page not found or content error.
	public static int FPDF_ERR_XFALOAD = 7;//Load XFA error.
	public static int FPDF_ERR_XFALAYOUT = 8;//Layout XFA error.

	/* Page object types. */
	static int FPDF_PAGEOBJ_TEXT = 1;
	/**
	 * Values returned by FPDFPageObj_GetType; a form object (5) holds nested objects, reached
	 * through FPDFFormObj_CountObjects and FPDFFormObj_GetObject.
	 */
	static int FPDF_PAGEOBJ_PATH = 2;
	static int FPDF_PAGEOBJ_IMAGE = 3;
	static int FPDF_PAGEOBJ_SHADING = 4;
	static int FPDF_PAGEOBJ_FORM = 5;

	/* Bitmap format*/
	static int FPDFBitmap_Unknown = 0;
	/**
	 * Pixel layouts passed to FPDFBitmap_CreateEx and returned by FPDFBitmap_GetFormat.
	 */
	static int FPDFBitmap_Gray = 1;
	static int FPDFBitmap_BGR = 2;
	static int FPDFBitmap_BGRx = 3;
	static int FPDFBitmap_BGRA = 4;

	/* Colorspace */
	static int FPDF_COLORSPACE_UNKNOWN = 0;
	/**
	 * Values found in the colorspace field of FPDF_IMAGEOBJ_METADATA.
	 */
	static int FPDF_COLORSPACE_DEVICEGRAY = 1;
	static int FPDF_COLORSPACE_DEVICERGB = 2;
	static int FPDF_COLORSPACE_DEVICECMYK = 3;
	static int FPDF_COLORSPACE_CALGRAY = 4;
	static int FPDF_COLORSPACE_CALRGB = 5;
	static int FPDF_COLORSPACE_LAB = 6;
	static int FPDF_COLORSPACE_ICCBASED = 7;
	static int FPDF_COLORSPACE_SEPARATION = 8;
	static int FPDF_COLORSPACE_DEVICEN = 9;
	static int FPDF_COLORSPACE_INDEXED = 10;
	static int FPDF_COLORSPACE_PATTERN = 11;

	/** FORM TYPE */
	int FORMTYPE_NONE = 0;				/* Not a form. */
	/**
	 * Results of FPDF_GetFormType; FORMTYPE_COUNT is the number of types rather than a type
	 * itself.
	 */
	int FORMTYPE_ACRO_FORM = 1;			/* AcroForm form. */
	int FORMTYPE_XFA_FULL = 2;			/* Full XFA form. */
	int FORMTYPE_XFA_FOREGROUND = 3;	/* XFA foreground form. */
	int FORMTYPE_COUNT = 4;

	/**
	 * InitLibrary has to run before any other call, and DestroyLibrary only after every handle has
	 * been closed.
	 */
	void FPDF_InitLibrary();
	void FPDF_DestroyLibrary();

	/**
	 * A null Pointer means the load failed, and FPDF_GetLastError then gives one of the FPDF_ERR_
	 * codes; page indexes elsewhere are zero-based.
	 */
	Pointer FPDF_LoadDocument(byte[] bytes, String password);
	void FPDF_CloseDocument(Pointer document);
	long FPDF_GetLastError();
	int FPDF_GetPageCount(Pointer document);
	Pointer FPDF_LoadPage(Pointer document, int page);
	void FPDF_ClosePage(Pointer page);
	double FPDF_GetPageWidth(Pointer page);
	double FPDF_GetPageHeight(Pointer page);
	void FPDFPage_Delete(Pointer document, int page);
	/**
	 * The native side writes the document by calling the writeproc of the given struct once per
	 * block of output.
	 */
	boolean FPDF_SaveAsCopy(Pointer fileAccessPtr, FPDF_FILEWRITE fpdfFilewriteStruct, int flags);
	Pointer FPDF_LoadMemDocument(Pointer data, int size, String password);
	int FPDF_GetFormType(Pointer document);
	boolean FPDF_LoadXFA(Pointer document);
	boolean FSDK_SetUnSpObjProcessHandler(UNSUPPORT_INFO unspStruct);

	/**
	 * Writes the page width and height in points into the two references and returns nonzero on
	 * success.
	 */
	int FPDF_GetPageSizeByIndex(Pointer document, int pageIndex, DoubleByReference width, DoubleByReference height);
	void FPDF_RenderPageBitmap(Pointer bitmap, Pointer page, int startX, int startY, int sizeX, int sizeY, int rotate, int flags);
	void FPDF_RenderPageBitmapWithMatrix(Pointer bitmap, Pointer page, FS_MATRIX matrixStruct, FS_RECTF clipRectStruct, int flags);
	void FPDF_RenderPage(Pointer dc, Pointer page, int startX, int startY, int sizeX, int sizeY, int rotate, int flags);

	Pointer FPDFBitmap_Create(int width, int height, int alpha);
	/**
	 * Passing a null first_scan lets PDFium allocate the pixel memory; stride is the byte length
	 * of one row.
	 */
	Pointer FPDFBitmap_CreateEx(int width, int height, int format, Pointer first_scan, int stride);
	void FPDFBitmap_FillRect(Pointer bitmap, int left, int top, int width, int height, int color);
	int FPDFBitmap_GetHeight(Pointer bitmap);
	int FPDFBitmap_GetWidth(Pointer bitmap);
	int FPDFBitmap_GetStride(Pointer bitmap);
	int FPDFBitmap_GetFormat(Pointer bitmap);
	/**
	 * The buffer belongs to the bitmap and stays valid until FPDFBitmap_Destroy; row r starts at r
	 * times the stride.
	 */
	Pointer FPDFBitmap_GetBuffer(Pointer bitmap);
	void FPDFBitmap_Destroy(Pointer bitmap);

	int FPDFPage_CountObjects(Pointer page);
	Pointer FPDFPage_GetObject(Pointer page, int index);
	int FPDFPageObj_GetType(Pointer pageObj);
	Pointer FPDFImageObj_GetBitmap(Pointer imageObj);
	int FPDFImageObj_GetImageFilterCount(Pointer imageObj);
	int FPDFImageObj_GetImageFilter(Pointer imageObj, int index, byte[] buffer, int buflen);
	int FPDFImageObj_GetImageMetadata(Pointer imageObj, Pointer fxPage, FPDF_IMAGEOBJ_METADATA imgMetadataStruct);
	int FPDFImageObj_GetImageDataRaw(Pointer imageObj, Pointer buffer, int buflen);
	int FPDFImageObj_GetImageDataDecoded(Pointer imageObj, Pointer buffer, int buflen);
	int FPDFFormObj_CountObjects(Pointer formObj);
	Pointer FPDFFormObj_GetObject(Pointer formObj, int index);

	/**
	 * A text page is built from a loaded page and must be closed with FPDFText_ClosePage before
	 * that page is closed.
	 */
	Pointer FPDFText_LoadPage(Pointer fxPage);
	void FPDFText_ClosePage(Pointer textPage);
	int FPDFText_CountChars(Pointer textPage);
	int FPDFText_GetUnicode(Pointer textPage, int charIndex);

	@Deprecated
	int FPDFPage_Flatten(Pointer fxPage, int flag);


	/**
	 * JNA lays out a Structure in the order that getFieldOrder gives, so the names must keep the C
	 * declaration order; reordering them corrupts every native read and write.
	 */
	public class FS_MATRIX extends Structure {
		public float a, b, c, d, e, f;

		@Override
		protected List getFieldOrder() {
			return Arrays.asList("a", "b", "c", "d", "e", "f");
		}
	}

	public class FS_RECTF extends Structure {
		public float left, top, right, bottom;

		@Override
		protected List getFieldOrder() {
			return Arrays.asList("left", "top", "right", "bottom");
		}
	}

	public class FPDF_IMAGEOBJ_METADATA extends Structure {
		public int width;
		public int height;
		public float horizontal_dpi;
		public float vertical_dpi;
		public int bits_per_pixel;
		public int colorspace;
		public int marked_content_id;
		
		@Override
		protected List getFieldOrder() {
			return Arrays.asList("width", "height", "horizontal_dpi",
				"vertical_dpi", "bits_per_pixel", "colorspace", "marked_content_id");
		}
	}

	public interface WriteBlockProc extends Callback {
		/**
		 * Receives each block to write as a native pointer plus its length in bytes.
		 */
		int callback(FPDF_FILEWRITE fileWriteStruct, Pointer data, long size);
	}

	public class FPDF_FILEWRITE extends Structure {
		public int version;
		public WriteBlockProc writeproc;

		@Override
		protected List getFieldOrder() {
			return Arrays.asList("version", "writeproc");
		}
	}

	public interface FSDK_UnSupport_Handler extends Callback {
		void callback(UNSUPPORT_INFO unspInfo, int type);
	}

	/**
	 * Passed to FSDK_SetUnSpObjProcessHandler so that PDFium can report unsupported content
	 * through handlerProc.
	 */
	public class UNSUPPORT_INFO extends Structure {
		public int version;
		public FSDK_UnSupport_Handler handlerProc;

		@Override
		protected List getFieldOrder() {
			return Arrays.asList("version", "handlerProc");
		}
	}

	public static class PDFiumLibraryException extends RuntimeException {

		@SuppressWarnings("unused")
		public PDFiumLibraryException() {
		}

		@SuppressWarnings("unused")
		public PDFiumLibraryException(String message) {
			super(message);
		}

		@SuppressWarnings("unused")
		public PDFiumLibraryException(String message, Throwable cause) {
			super(message, cause);
		}

		@SuppressWarnings("unused")
		public PDFiumLibraryException(Throwable cause) {
			super(cause);
		}
	}

}
