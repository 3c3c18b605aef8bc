/*
 * Declares a JNA binding to a native TWAIN scanning and imaging library: integer constants that
 * callers pass to the native functions or compare with their results, and method signatures that
 * JNA binds by name to exported functions using the stdcall convention. No Java logic runs here;
 * each call goes straight into native code, and JNA converts String, boolean, arrays and
 * by-reference holders on the way in and out. Native handles come back as bare Pointer values that
 * Java code threads from one call into the next, for example a handle returned by TWAIN_Acquire or
 * DIB_LoadFromFilename becoming the hdib argument of DIB_ calls. Many functions take no handle at
 * all, such as the setters and getters, the text drawing settings, and the barcode and OCR result
 * readers, so the library keeps that state between calls and the setting or producing call has to
 * come before the call that reads it.
 */
package scanclient.util;

import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;

/**
 * Every field is implicitly public static final and every method abstract, so the interface holds
 * no state of its own; JNA builds a proxy whose methods call the native export of the same name.
 * Extending StdCallLibrary selects the stdcall convention, which differs from the default cdecl
 * only in 32-bit Windows processes.
 */
public interface EZTwainJNA extends StdCallLibrary {

	/**
	 * Alternatives 0 to 2, not bit flags, with the values of the TWAIN camera-side selectors for
	 * both sides, top and bottom.
	 */
	int TWCS_BOTH = 0;
	int TWCS_TOP = 1;
	int TWCS_BOTTOM = 2;
	/**
	 * Each TWQC value is its own bit (1, 2, 4 up to 0x40), so a support mask is tested with &: a
	 * mask of 3 holds TWQC_GET and TWQC_SET but not TWQC_GETDEFAULT. TWAIN_QuerySupport returns
	 * its answer as an int of this kind.
	 */
	int TWQC_GET = 1;
	int TWQC_SET = 2;
	int TWQC_GETDEFAULT = 4;
	int TWQC_GETCURRENT = 8;
	int TWQC_RESET = 0x10;
	int TWQC_SETCONSTRAINT = 0x20;
	int TWQC_CONSTRAINABLE = 0x40;
	/**
	 * An int zero, not a pointer: none of the Pointer parameters below accept it, and a Java null
	 * is what JNA turns into a native NULL pointer.
	 */
	int NULL = 0;
	/**
	 * TWAIN session states 1 to 7 ascend as the session progresses, so range checks work:
	 * TWAIN_State() >= TWAIN_SOURCE_OPEN (4) holds for states 4, 5, 6 and 7, that is from an open
	 * source through an active transfer.
	 */
	int TWAIN_PRESESSION = 1;
	int TWAIN_SM_LOADED = 2;
	int TWAIN_SM_OPEN = 3;
	int TWAIN_SOURCE_OPEN = 4;
	int TWAIN_SOURCE_ENABLED = 5;
	int TWAIN_TRANSFER_READY = 6;
	int TWAIN_TRANSFERRING = 7;
	/**
	 * Mutually exclusive choices 0 to 3 for the byDirection argument of DIB_Sobel; unlike the flag
	 * groups they must not be OR-ed, since SOBEL_HORIZONTAL | SOBEL_VERTICAL gives 1, which is
	 * SOBEL_VERTICAL and not SOBEL_SUM.
	 */
	int SOBEL_HORIZONTAL = 0;
	int SOBEL_VERTICAL = 1;
	int SOBEL_SUM = 2;
	int SOBEL_MAX = 3;
	/**
	 * Distinct bits that combine with | for the flags arguments of DIB_AutoCrop and
	 * DIB_GetCropRect: AUTOCROP_DARK | AUTOCROP_EDGE is 5.
	 */
	int AUTOCROP_DARK = 1;
	int AUTOCROP_LIGHT = 2;
	int AUTOCROP_EDGE = 4;
	int AUTOCROP_CHECK = 8;
	int AUTOCROP_CHECK_BACK = 0x10;
	/**
	 * Color-model codes for DIB_SetColorModel and DIB_ColorModel. They are not the TWPT_ pixel
	 * types: RGB is 0 here but TWPT_RGB is 2, and gray is 3 here but TWPT_GRAY is 1, so the two
	 * sets must not be passed in each other's place.
	 */
	int EZT_CM_RGB = 0;
	int EZT_CM_GRAY = 3;
	int EZT_CM_CMYK = 5;
	/**
	 * Raster operations for the rop argument of DIB_Blt, DIB_BltMask and DIB_PaintMask. They are
	 * whole codes, not bits: EZT_ROP_ANDNOT is 0x12, and EZT_ROP_OR | EZT_ROP_AND gives 3, which
	 * is EZT_ROP_XOR.
	 */
	int EZT_ROP_COPY = 0;
	int EZT_ROP_OR = 1;
	int EZT_ROP_AND = 2;
	int EZT_ROP_XOR = 3;
	int EZT_ROP_ANDNOT = 0x12;
	/**
	 * The style bits 1 to 8, the alignment bits 256 to 8192 and the wrap bit 16384 are all
	 * distinct, so a format is built with |: bold text centered both ways is EZT_TEXT_BOLD |
	 * EZT_TEXT_CENTER | EZT_TEXT_VCENTER = 1 + 4096 + 512 = 4609.
	 */
	int EZT_TEXT_NORMAL = 0;
	int EZT_TEXT_BOLD = 1;
	int EZT_TEXT_ITALIC = 2;
	int EZT_TEXT_UNDERLINE = 4;
	int EZT_TEXT_STRIKEOUT = 8;
	int EZT_TEXT_BOTTOM = 256;
	int EZT_TEXT_VCENTER = 512;
	/**
	 * EZT_TEXT_TOP and EZT_TEXT_LEFT are 0, the value when no vertical or horizontal bit is set;
	 * OR-ing them in changes nothing, and (fmt & EZT_TEXT_TOP) != 0 is always false, so top or
	 * left placement shows only as the other alignment bits being absent.
	 */
	int EZT_TEXT_TOP = 0;
	int EZT_TEXT_LEFT = 0;
	int EZT_TEXT_CENTER = 4096;
	int EZT_TEXT_RIGHT = 8192;
	int EZT_TEXT_WRAP = 16384;
	int EZT_TEXT_JUSTIFY = 2048;
	/**
	 * Fax options, each a separate bit from 32 to 1024, so they combine with |: FAX_GROUP4 |
	 * FAX_BYTE_ALIGNED is 192.
	 */
	int FAX_GROUP3_2D = 32;
	int FAX_GROUP4 = 64;
	int FAX_BYTE_ALIGNED = 128;
	int FAX_REQUIRE_EOLS = 256;
	int FAX_EXPECT_EOB = 512;
	int FAX_VANILLA = 1024;
	/**
	 * Component selectors for the component argument of DIB_GetHistogram, DIB_ComponentCopy and
	 * the DIB_Avg calls. COMPONENT_LUMINANCE repeats the value 0 of COMPONENT_GRAY, so a switch
	 * cannot list both as case labels, and a 0 read back cannot tell which name was meant.
	 */
	int COMPONENT_GRAY = 0;
	int COMPONENT_RED = 1;
	int COMPONENT_GREEN = 2;
	int COMPONENT_BLUE = 3;
	int COMPONENT_LUMINANCE = 0;
	int COMPONENT_SAT = 4;
	int COMPONENT_HUE = 5;
	/**
	 * File-format codes with gaps (0, 2, 4, 7, 15, 97 to 99). Those up to 15 equal the TWAIN_FF_
	 * code of the same name, but EZT_FF_PDF is 99 while TWAIN_FF_PDF is 10, and DCX and GIF have
	 * no TWAIN_FF_ counterpart, so the two sets are not interchangeable for those formats.
	 */
	int EZT_FF_TIFF = 0;
	int EZT_FF_BMP = 2;
	int EZT_FF_JFIF = 4;
	int EZT_FF_PNG = 7;
	int EZT_FF_PDFA = 15;
	int EZT_FF_DCX = 97;
	int EZT_FF_GIF = 98;
	int EZT_FF_PDF = 99;
	/**
	 * The numbers of the TIFF Compression tag, for the compression argument of
	 * TWAIN_SetTiffCompression. TIFF_COMP_PACKBITS (32773) exceeds a signed 16-bit range but fits
	 * the int parameter unchanged.
	 */
	int TIFF_COMP_NONE = 1;
	int TIFF_COMP_CCITTRLE = 2;
	int TIFF_COMP_CCITTFAX3 = 3;
	int TIFF_COMP_CCITTFAX4 = 4;
	int TIFF_COMP_LZW = 5;
	int TIFF_COMP_JPEG = 7;
	int TIFF_COMP_PACKBITS = 32773;
	/**
	 * The hex literal 0xFFFFFFFF is -1 as a Java int, so COMPRESSION_DEFAULT compares equal to -1.
	 * COMPRESSION_FLATE and COMPRESSION_JPEG share 5 and 7 with TIFF_COMP_LZW and TIFF_COMP_JPEG,
	 * so a bare number does not say which group it came from.
	 */
	int COMPRESSION_DEFAULT = 0xFFFFFFFF;
	int COMPRESSION_NONE = 1;
	int COMPRESSION_FLATE = 5;
	int COMPRESSION_JPEG = 7;
	/**
	 * Permission bits with the values 4, 8, 16 and 32 used in the PDF permissions word, for
	 * PDF_SetPermissions; combine with |, so print plus copy is 0x14 (20). PDF_PERMIT_ALL is -1 as
	 * a Java int, which sets all 32 bits, including those with no constant here.
	 */
	int PDF_PERMIT_PRINT = 0x4;
	int PDF_PERMIT_MODIFY = 0x8;
	int PDF_PERMIT_COPY = 0x10;
	int PDF_PERMIT_ANNOTS = 0x20;
	int PDF_PERMIT_ALL = 0xFFFFFFFF;
	/**
	 * Codes 0 to 2 for TWAIN_SetMultipageFormat and TWAIN_GetMultipageFormat; they are not EZT_FF_
	 * codes, since PDF is 1 here but 99 there.
	 */
	int MULTIPAGE_TIFF = 0;
	int MULTIPAGE_PDF = 1;
	int MULTIPAGE_DCX = 2;
	/**
	 * Error codes compared with TWAIN_LastErrorCode; EZTEC_NONE (0) means no error and the named
	 * codes run without gaps from 1 to 84, so any value above 84 has no name here.
	 */
	int EZTEC_NONE = 0;
	/**
	 * EZTEC_START_TRIPLET_ERRS and EZTEC_END_TRIPLET_ERRS bracket codes 2 to 6, so code >
	 * EZTEC_START_TRIPLET_ERRS && code < EZTEC_END_TRIPLET_ERRS selects exactly EZTEC_CAP_GET
	 * through EZTEC_XFER_FAILURE.
	 */
	int EZTEC_START_TRIPLET_ERRS = 1;
	int EZTEC_CAP_GET = 2;
	int EZTEC_CAP_SET = 3;
	int EZTEC_DSM_FAILURE = 4;
	int EZTEC_DS_FAILURE = 5;
	int EZTEC_XFER_FAILURE = 6;
	int EZTEC_END_TRIPLET_ERRS = 7;
	int EZTEC_OPEN_DSM = 8;
	int EZTEC_OPEN_DEFAULT_DS = 9;
	int EZTEC_NOT_STATE_4 = 10;
	int EZTEC_NULL_HCON = 11;
	int EZTEC_BAD_HCON = 12;
	int EZTEC_BAD_CONTYPE = 13;
	int EZTEC_BAD_ITEMTYPE = 14;
	int EZTEC_CAP_GET_EMPTY = 15;
	int EZTEC_CAP_SET_EMPTY = 16;
	int EZTEC_INVALID_HWND = 17;
	int EZTEC_PROXY_WINDOW = 18;
	int EZTEC_USER_CANCEL = 19;
	int EZTEC_RESOLUTION = 20;
	int EZTEC_LICENSE = 21;
	int EZTEC_JPEG_DLL = 22;
	int EZTEC_SOURCE_EXCEPTION = 23;
	int EZTEC_LOAD_DSM = 24;
	int EZTEC_NO_SUCH_DS = 25;
	int EZTEC_OPEN_DS = 26;
	int EZTEC_ENABLE_FAILED = 27;
	int EZTEC_BAD_MEMXFER = 28;
	int EZTEC_JPEG_GRAY_OR_RGB = 29;
	int EZTEC_JPEG_BAD_Q = 30;
	int EZTEC_BAD_DIB = 31;
	int EZTEC_BAD_FILENAME = 32;
	int EZTEC_FILE_NOT_FOUND = 33;
	int EZTEC_FILE_ACCESS = 34;
	int EZTEC_MEMORY = 35;
	int EZTEC_JPEG_ERR = 36;
	int EZTEC_JPEG_ERR_REPORTED = 37;
	int EZTEC_0_PAGES = 38;
	int EZTEC_UNK_WRITE_FF = 39;
	int EZTEC_NO_TIFF = 40;
	int EZTEC_TIFF_ERR = 41;
	int EZTEC_PDF_WRITE_ERR = 42;
	int EZTEC_NO_PDF = 43;
	int EZTEC_GIFCON = 44;
	int EZTEC_FILE_READ_ERR = 45;
	int EZTEC_BAD_REGION = 46;
	int EZTEC_FILE_WRITE = 47;
	int EZTEC_NO_DS_OPEN = 48;
	int EZTEC_DCXCON = 49;
	int EZTEC_NO_BARCODE = 50;
	int EZTEC_UNK_READ_FF = 51;
	int EZTEC_DIB_FORMAT = 52;
	int EZTEC_PRINT_ERR = 53;
	int EZTEC_NO_DCX = 54;
	int EZTEC_APP_BAD_CON = 55;
	int EZTEC_LIC_KEY = 56;
	int EZTEC_INVALID_PARAM = 57;
	int EZTEC_INTERNAL = 58;
	int EZTEC_LOAD_DLL = 59;
	int EZTEC_CURL = 60;
	int EZTEC_MULTIPAGE_OPEN = 61;
	int EZTEC_BAD_SHUTDOWN = 62;
	int EZTEC_DLL_VERSION = 63;
	int EZTEC_OCR_ERR = 64;
	int EZTEC_ONLY_TO_PDF = 65;
	int EZTEC_APP_TITLE = 66;
	int EZTEC_PATH_CREATE = 67;
	int EZTEC_LATE_LIC = 68;
	int EZTEC_PDF_PASSWORD = 69;
	int EZTEC_PDF_UNSUPPORTED = 70;
	int EZTEC_PDF_BAFFLED = 71;
	int EZTEC_PDF_INVALID = 72;
	int EZTEC_PDF_COMPRESSION = 73;
	int EZTEC_NOT_ENOUGH_PAGES = 74;
	int EZTEC_DIB_ARRAY_OVERFLOW = 75;
	int EZTEC_DEVICE_PAPERJAM = 76;
	int EZTEC_DEVICE_DOUBLEFEED = 77;
	int EZTEC_DEVICE_COMM = 78;
	int EZTEC_DEVICE_INTERLOCK = 79;
	int EZTEC_BAD_DOC = 80;
	int EZTEC_OTHER_DS_OPEN = 81;
	int EZTEC_LIC_NO_LICENSEE = 82;
	int EZTEC_LIC_NO_UKEY = 83;
	int EZTEC_LIC_NO_APPNAME = 84;
	/**
	 * Unit codes 0 to 5 for TWAIN_SetUnits and TWAIN_SetCurrentUnits and for the units arguments
	 * of DIB_PhysicalWidth, DIB_PhysicalHeight, TWAIN_GetPaperDimensions and the auto-crop size
	 * calls.
	 */
	int TWUN_INCHES = 0;
	int TWUN_CENTIMETERS = 1;
	int TWUN_PICAS = 2;
	int TWUN_POINTS = 3;
	int TWUN_TWIPS = 4;
	int TWUN_PIXELS = 5;
	/**
	 * Pixel-type codes 0 to 5 for TWAIN_SetPixelType, TWAIN_SetCurrentPixelType and
	 * DIB_ConvertToPixelType; note they differ from the EZT_CM_ color models.
	 */
	int TWPT_BW = 0;
	int TWPT_GRAY = 1;
	int TWPT_RGB = 2;
	int TWPT_PALETTE = 3;
	int TWPT_CMY = 4;
	int TWPT_CMYK = 5;
	/**
	 * Transfer mechanisms for TWAIN_SetXferMech, consecutive codes 0 to 3 used as alternatives
	 * rather than flags.
	 */
	int XFERMECH_NATIVE = 0;
	int XFERMECH_FILE = 1;
	int XFERMECH_MEMORY = 2;
	int XFERMECH_FILE2 = 3;
	/**
	 * Paper sizes contain aliases (A4LETTER and A4 both 1, B5LETTER and JISB5 both 2, B4 and ISOB4
	 * 6, B6 and ISOB6 7, B3 and ISOB3 12), so a switch may name only one of each pair, and the
	 * value 8 has no name. They serve TWAIN_SetPaperSize, PDF_SelectPageSize and
	 * TWAIN_GetPaperDimensions.
	 */
	int PAPER_NONE = 0;
	int PAPER_A4LETTER = 1;
	int PAPER_A4 = 1;
	int PAPER_B5LETTER = 2;
	int PAPER_JISB5 = 2;
	int PAPER_USLETTER = 3;
	int PAPER_USLEGAL = 4;
	int PAPER_A5 = 5;
	int PAPER_B4 = 6;
	int PAPER_ISOB4 = 6;
	int PAPER_B6 = 7;
	int PAPER_ISOB6 = 7;
	int PAPER_USLEDGER = 9;
	int PAPER_USEXECUTIVE = 10;
	int PAPER_A3 = 11;
	int PAPER_B3 = 12;
	int PAPER_ISOB3 = 12;
	int PAPER_A6 = 13;
	int PAPER_C4 = 14;
	int PAPER_C5 = 15;
	int PAPER_C6 = 16;
	int PAPER_4A0 = 17;
	int PAPER_2A0 = 18;
	int PAPER_A0 = 19;
	int PAPER_A1 = 20;
	int PAPER_A2 = 21;
	int PAPER_A7 = 22;
	int PAPER_A8 = 23;
	int PAPER_A9 = 24;
	int PAPER_A10 = 25;
	int PAPER_ISOB0 = 26;
	int PAPER_ISOB1 = 27;
	int PAPER_ISOB2 = 28;
	int PAPER_ISOB5 = 29;
	int PAPER_ISOB7 = 30;
	int PAPER_ISOB8 = 31;
	int PAPER_ISOB9 = 32;
	int PAPER_ISOB10 = 33;
	int PAPER_JISB0 = 34;
	int PAPER_JISB1 = 35;
	int PAPER_JISB2 = 36;
	int PAPER_JISB3 = 37;
	int PAPER_JISB4 = 38;
	int PAPER_JISB6 = 39;
	int PAPER_JISB7 = 40;
	int PAPER_JISB8 = 41;
	int PAPER_JISB9 = 42;
	int PAPER_JISB10 = 43;
	int PAPER_C0 = 44;
	int PAPER_C1 = 45;
	int PAPER_C2 = 46;
	int PAPER_C3 = 47;
	int PAPER_C7 = 48;
	int PAPER_C8 = 49;
	int PAPER_C9 = 50;
	int PAPER_C10 = 51;
	int PAPER_USSTATEMENT = 52;
	int PAPER_BUSINESSCARD = 53;
	/**
	 * CHUNKY_PIXELS and CHOCOLATE_PIXELS are both 0 and PLANAR_PIXELS and VANILLA_PIXELS both 1,
	 * yet they belong to different setters, TWAIN_SetPlanarChunky and TWAIN_SetPixelFlavor;
	 * because all are plain ints, the compiler cannot catch one passed for the other.
	 */
	int CHUNKY_PIXELS = 0;
	int PLANAR_PIXELS = 1;
	int CHOCOLATE_PIXELS = 0;
	int VANILLA_PIXELS = 1;
	/**
	 * Engine ids 0 to 6 for BARCODE_SelectEngine and BARCODE_IsEngineAvailable; the last two names
	 * repeat the values 3 and 1, so a value read back from BARCODE_SelectedEngine matches both
	 * names of such a pair.
	 */
	int EZBAR_ENGINE_NONE = 0;
	int EZBAR_ENGINE_NATIVE = 1;
	int EZBAR_ENGINE_AXTEL = 2;
	int EZBAR_ENGINE_LEADTOOLS15 = 3;
	int EZBAR_ENGINE_BLACKICE = 4;
	int EZBAR_ENGINE_LEADTOOLS16 = 5;
	int EZBAR_ENGINE_INBARCODE = 6;
	int EZBAR_ENGINE_LEADTOOLS = 3;
	int EZBAR_ENGINE_DOSADI = 1;
	/**
	 * Symbology bits for the filterMask of BARCODE_Recognize; EAN-13 plus Code 128 is 0x1 | 0x40 =
	 * 0x41. EZBAR_ANY is -1 as a Java int, so every bit is set and any mask ANDed with it is
	 * unchanged.
	 */
	int EZBAR_EAN_13 = 1;
	int EZBAR_EAN_8 = 2;
	int EZBAR_UPCA = 4;
	int EZBAR_UPCE = 8;
	int EZBAR_CODE_39 = 0x10;
	int EZBAR_CODE_39FA = 0x20;
	int EZBAR_CODE_128 = 0x40;
	int EZBAR_CODE_I25 = 0x80;
	int EZBAR_CODA_BAR = 0x100;
	int EZBAR_UCCEAN_128 = 0x200;
	int EZBAR_CODE_93 = 0x400;
	int EZBAR_ANY = 0xFFFFFFFF;
	/**
	 * Direction bits for BARCODE_SetDirectionFlags: EZBAR_HORIZONTAL (3) is LEFT_TO_RIGHT |
	 * RIGHT_TO_LEFT and EZBAR_VERTICAL (0xC) is TOP_TO_BOTTOM | BOTTOM_TO_TOP, while
	 * EZBAR_DIAGONAL is a separate bit, so every direction together is 3 | 0xC | 0x10 = 0x1F.
	 */
	int EZBAR_LEFT_TO_RIGHT = 1;
	int EZBAR_RIGHT_TO_LEFT = 2;
	int EZBAR_TOP_TO_BOTTOM = 4;
	int EZBAR_BOTTOM_TO_TOP = 8;
	int EZBAR_DIAGONAL = 0x10;
	int EZBAR_HORIZONTAL = 3;
	int EZBAR_VERTICAL = 0xC;
	int EZOCR_ENGINE_NONE = 0;
	int EZOCR_ENGINE_TRANSYM = 1;
	/**
	 * TWAIN container types 3 to 6; values 0 to 2 have no name here, so a switch over a container
	 * type needs a default branch.
	 */
	int TWON_ARRAY = 3;
	int TWON_ENUMERATION = 4;
	int TWON_ONEVALUE = 5;
	int TWON_RANGE = 6;
	/**
	 * Extended-image-info ids span 4608 to 4678 (0x1200 to 0x1246), with TWEI_MIN and TWEI_MAX
	 * naming the ends. A loop from TWEI_MIN to TWEI_MAX visits 71 values, but 4663 has no
	 * constant, so one step of such a loop reaches an id with no name.
	 */
	int TWEI_MIN = 4608;
	int TWEI_BARCODEX = 4608;
	int TWEI_BARCODEY = 4609;
	int TWEI_BARCODETEXT = 4610;
	int TWEI_BARCODETYPE = 4611;
	int TWEI_DESHADETOP = 4612;
	int TWEI_DESHADELEFT = 4613;
	int TWEI_DESHADEHEIGHT = 4614;
	int TWEI_DESHADEWIDTH = 4615;
	int TWEI_DESHADESIZE = 4616;
	int TWEI_SPECKLESREMOVED = 4617;
	int TWEI_HORZLINEXCOORD = 4618;
	int TWEI_HORZLINEYCOORD = 4619;
	int TWEI_HORZLINELENGTH = 4620;
	int TWEI_HORZLINETHICKNESS = 4621;
	int TWEI_VERTLINEXCOORD = 4622;
	int TWEI_VERTLINEYCOORD = 4623;
	int TWEI_VERTLINELENGTH = 4624;
	int TWEI_VERTLINETHICKNESS = 4625;
	int TWEI_PATCHCODE = 4626;
	int TWEI_ENDORSEDTEXT = 4627;
	int TWEI_FORMCONFIDENCE = 4628;
	int TWEI_FORMTEMPLATEMATCH = 4629;
	int TWEI_FORMTEMPLATEPAGEMATCH = 4630;
	int TWEI_FORMHORZDOCOFFSET = 4631;
	int TWEI_FORMVERTDOCOFFSET = 4632;
	int TWEI_BARCODECOUNT = 4633;
	int TWEI_BARCODECONFIDENCE = 4634;
	int TWEI_BARCODEROTATION = 4635;
	int TWEI_BARCODETEXTLENGTH = 4636;
	int TWEI_DESHADECOUNT = 4637;
	int TWEI_DESHADEBLACKCOUNTOLD = 4638;
	int TWEI_DESHADEBLACKCOUNTNEW = 4639;
	int TWEI_DESHADEBLACKRLMIN = 4640;
	int TWEI_DESHADEBLACKRLMAX = 4641;
	int TWEI_DESHADEWHITECOUNTOLD = 4642;
	int TWEI_DESHADEWHITECOUNTNEW = 4643;
	int TWEI_DESHADEWHITERLMIN = 4644;
	int TWEI_DESHADEWHITERLAVE = 4645;
	int TWEI_DESHADEWHITERLMAX = 4646;
	int TWEI_BLACKSPECKLESREMOVED = 4647;
	int TWEI_WHITESPECKLESREMOVED = 4648;
	int TWEI_HORZLINECOUNT = 4649;
	int TWEI_VERTLINECOUNT = 4650;
	int TWEI_DESKEWSTATUS = 4651;
	int TWEI_SKEWORIGINALANGLE = 4652;
	int TWEI_SKEWFINALANGLE = 4653;
	int TWEI_SKEWCONFIDENCE = 4654;
	int TWEI_SKEWWINDOWX1 = 4655;
	int TWEI_SKEWWINDOWY1 = 4656;
	int TWEI_SKEWWINDOWX2 = 4657;
	int TWEI_SKEWWINDOWY2 = 4658;
	int TWEI_SKEWWINDOWX3 = 4659;
	int TWEI_SKEWWINDOWY3 = 4660;
	int TWEI_SKEWWINDOWX4 = 4661;
	int TWEI_SKEWWINDOWY4 = 4662;
	int TWEI_BOOKNAME = 4664;
	int TWEI_CHAPTERNUMBER = 4665;
	int TWEI_DOCUMENTNUMBER = 4666;
	int TWEI_PAGENUMBER = 4667;
	int TWEI_CAMERA = 4668;
	int TWEI_FRAMENUMBER = 4669;
	int TWEI_FRAME = 4670;
	int TWEI_PIXELFLAVOR = 4671;
	int TWEI_ICCPROFILE = 4672;
	int TWEI_LASTSEGMENT = 4673;
	int TWEI_SEGMENTNUMBER = 4674;
	int TWEI_MAGDATA = 4675;
	int TWEI_MAGTYPE = 4676;
	int TWEI_PAGESIDE = 4677;
	int TWEI_FILESYSTEMSOURCE = 4678;
	int TWEI_MAX = 4678;
	/**
	 * Log flag bits for TWAIN_LogFile; EZT_LOG_ON | EZT_LOG_DETAIL is 5.
	 */
	int EZT_LOG_ON = 1;
	int EZT_LOG_FLUSH = 2;
	int EZT_LOG_DETAIL = 4;
	/**
	 * TWAIN file-format codes 0 to 15 without gaps; see the EZT_FF_ group for where the two scales
	 * part.
	 */
	int TWAIN_FF_TIFF = 0;
	int TWAIN_FF_PICT = 1;
	int TWAIN_FF_BMP = 2;
	int TWAIN_FF_XBM = 3;
	int TWAIN_FF_JFIF = 4;
	int TWAIN_FF_FPX = 5;
	int TWAIN_FF_TIFFMULTI = 6;
	int TWAIN_FF_PNG = 7;
	int TWAIN_FF_SPIFF = 8;
	int TWAIN_FF_EXIF = 9;
	int TWAIN_FF_PDF = 10;
	int TWAIN_FF_JP2 = 11;
	int TWAIN_FF_JPN = 12;
	int TWAIN_FF_JPX = 13;
	int TWAIN_FF_DEJAVU = 14;
	int TWAIN_FF_PDFA = 15;
	/**
	 * Capability ids are Java ints though TWAIN stores them in 16 bits; ids from CAP_CUSTOMBASE
	 * (0x8000, 32768) upward are source-defined, and as an int that value stays positive.
	 */
	int CAP_CUSTOMBASE = 0x8000;
	/**
	 * The capability blocks start at round hex values: CAP_XFERCOUNT is 0x0001, ICAP_COMPRESSION
	 * to ICAP_XFERMECH are 0x0100 to 0x0103, the CAP_ block below starts at 0x1000 (4096) and the
	 * ICAP_ block at 0x1100 (4352). Any of them is the cap argument of TWAIN_IsCapAvailable,
	 * TWAIN_Get, TWAIN_Set, TWAIN_QuerySupport and the TWAIN_SetCap and TWAIN_GetCap calls.
	 */
	int CAP_XFERCOUNT = 1;
	int ICAP_COMPRESSION = 256;
	int ICAP_PIXELTYPE = 257;
	int ICAP_UNITS = 258;
	int ICAP_XFERMECH = 259;
	/**
	 * This block is not contiguous (4131, 4133 and 4143 are among the missing values), so
	 * iterating over the numeric range reaches ids with no constant.
	 */
	int CAP_AUTHOR = 4096;
	int CAP_CAPTION = 4097;
	int CAP_FEEDERENABLED = 4098;
	int CAP_FEEDERLOADED = 4099;
	int CAP_TIMEDATE = 4100;
	int CAP_SUPPORTEDCAPS = 4101;
	int CAP_EXTENDEDCAPS = 4102;
	int CAP_AUTOFEED = 4103;
	int CAP_CLEARPAGE = 4104;
	int CAP_FEEDPAGE = 4105;
	int CAP_REWINDPAGE = 4106;
	int CAP_INDICATORS = 4107;
	int CAP_SUPPORTEDCAPSEXT = 4108;
	int CAP_PAPERDETECTABLE = 4109;
	int CAP_UICONTROLLABLE = 4110;
	int CAP_DEVICEONLINE = 4111;
	int CAP_AUTOSCAN = 4112;
	int CAP_THUMBNAILSENABLED = 4113;
	int CAP_DUPLEX = 4114;
	int CAP_DUPLEXENABLED = 4115;
	int CAP_ENABLEDSUIONLY = 4116;
	int CAP_CUSTOMDSDATA = 4117;
	int CAP_ENDORSER = 4118;
	int CAP_JOBCONTROL = 4119;
	int CAP_ALARMS = 4120;
	int CAP_ALARMVOLUME = 4121;
	int CAP_AUTOMATICCAPTURE = 4122;
	int CAP_TIMEBEFOREFIRSTCAPTURE = 4123;
	int CAP_TIMEBETWEENCAPTURES = 4124;
	int CAP_CLEARBUFFERS = 4125;
	int CAP_MAXBATCHBUFFERS = 4126;
	int CAP_DEVICETIMEDATE = 4127;
	int CAP_POWERSUPPLY = 4128;
	int CAP_CAMERAPREVIEWUI = 4129;
	int CAP_DEVICEEVENT = 4130;
	int CAP_SERIALNUMBER = 4132;
	int CAP_PRINTER = 4134;
	int CAP_PRINTERENABLED = 4135;
	int CAP_PRINTERINDEX = 4136;
	int CAP_PRINTERMODE = 4137;
	int CAP_PRINTERSTRING = 4138;
	int CAP_PRINTERSUFFIX = 4139;
	int CAP_LANGUAGE = 4140;
	int CAP_FEEDERALIGNMENT = 4141;
	int CAP_FEEDERORDER = 4142;
	int CAP_REACQUIREALLOWED = 4144;
	int CAP_BATTERYMINUTES = 4146;
	int CAP_BATTERYPERCENTAGE = 4147;
	int CAP_MICRENABLED = 4152;
	/**
	 * The ICAP_ block has gaps too, for example 4354, 4363 and 4367.
	 */
	int ICAP_AUTOBRIGHT = 4352;
	int ICAP_BRIGHTNESS = 4353;
	int ICAP_CONTRAST = 4355;
	int ICAP_CUSTHALFTONE = 4356;
	int ICAP_EXPOSURETIME = 4357;
	int ICAP_FILTER = 4358;
	int ICAP_FLASHUSED = 4359;
	int ICAP_GAMMA = 4360;
	int ICAP_HALFTONES = 4361;
	int ICAP_HIGHLIGHT = 4362;
	int ICAP_IMAGEFILEFORMAT = 4364;
	int ICAP_LAMPSTATE = 4365;
	int ICAP_LIGHTSOURCE = 4366;
	int ICAP_ORIENTATION = 4368;
	int ICAP_PHYSICALWIDTH = 4369;
	int ICAP_PHYSICALHEIGHT = 4370;
	int ICAP_SHADOW = 4371;
	int ICAP_FRAMES = 4372;
	int ICAP_XNATIVERESOLUTION = 4374;
	int ICAP_YNATIVERESOLUTION = 4375;
	int ICAP_XRESOLUTION = 4376;
	int ICAP_YRESOLUTION = 4377;
	int ICAP_MAXFRAMES = 4378;
	int ICAP_TILES = 4379;
	int ICAP_BITORDER = 4380;
	int ICAP_CCITTKFACTOR = 4381;
	int ICAP_LIGHTPATH = 4382;
	int ICAP_PIXELFLAVOR = 4383;
	int ICAP_PLANARCHUNKY = 4384;
	int ICAP_ROTATION = 4385;
	int ICAP_SUPPORTEDSIZES = 4386;
	int ICAP_THRESHOLD = 4387;
	int ICAP_XSCALING = 4388;
	int ICAP_YSCALING = 4389;
	int ICAP_BITORDERCODES = 4390;
	int ICAP_PIXELFLAVORCODES = 4391;
	int ICAP_JPEGPIXELTYPE = 4392;
	int ICAP_TIMEFILL = 4394;
	int ICAP_BITDEPTH = 4395;
	int ICAP_BITDEPTHREDUCTION = 4396;
	int ICAP_UNDEFINEDIMAGESIZE = 4397;
	int ICAP_IMAGEDATASET = 4398;
	int ICAP_EXTIMAGEINFO = 4399;
	int ICAP_MINIMUMHEIGHT = 4400;
	int ICAP_MINIMUMWIDTH = 4401;
	int ICAP_FLIPROTATION = 4406;
	int ICAP_BARCODEDETECTIONENABLED = 4407;
	int ICAP_SUPPORTEDBARCODETYPES = 4408;
	int ICAP_BARCODEMAXSEARCHPRIORITIES = 4409;
	int ICAP_BARCODESEARCHPRIORITIES = 4410;
	int ICAP_BARCODESEARCHMODE = 4411;
	int ICAP_BARCODEMAXRETRIES = 4412;
	int ICAP_BARCODETIMEOUT = 4413;
	int ICAP_ZOOMFACTOR = 4414;
	int ICAP_PATCHCODEDETECTIONENABLED = 4415;
	int ICAP_SUPPORTEDPATCHCODETYPES = 4416;
	int ICAP_PATCHCODEMAXSEARCHPRIORITIES = 4417;
	int ICAP_PATCHCODESEARCHPRIORITIES = 4418;
	int ICAP_PATCHCODESEARCHMODE = 4419;
	int ICAP_PATCHCODEMAXRETRIES = 4420;
	int ICAP_PATCHCODETIMEOUT = 4421;
	int ICAP_FLASHUSED2 = 4422;
	int ICAP_IMAGEFILTER = 4423;
	int ICAP_NOISEFILTER = 4424;
	int ICAP_OVERSCAN = 4425;
	int ICAP_AUTOMATICBORDERDETECTION = 4432;
	int ICAP_AUTOMATICDESKEW = 4433;
	int ICAP_AUTOMATICROTATE = 4434;
	int ICAP_JPEGQUALITY = 4435;
	/**
	 * Item types 0 to 14 for twty arguments such as those of CONTAINER_OneValue, CONTAINER_Range,
	 * CONTAINER_TypeSize and TWAIN_SetCapOneValue; even for TWTY_FIX32 the CONTAINER_ value
	 * parameters are plain Java doubles.
	 */
	int TWTY_INT8 = 0;
	int TWTY_INT16 = 1;
	int TWTY_INT32 = 2;
	int TWTY_UINT8 = 3;
	int TWTY_UINT16 = 4;
	int TWTY_UINT32 = 5;
	int TWTY_BOOL = 6;
	int TWTY_FIX32 = 7;
	int TWTY_FRAME = 8;
	int TWTY_STR32 = 9;
	int TWTY_STR64 = 10;
	int TWTY_STR128 = 11;
	int TWTY_STR255 = 12;
	int TWTY_STR1024 = 13;
	int TWTY_UNI512 = 14;
	/**
	 * Rotations in quarter turns: the code times 90 gives degrees, so TWOR_ROT270 (3) is 270.
	 */
	int TWOR_ROT0 = 0;
	int TWOR_ROT90 = 1;
	int TWOR_ROT180 = 2;
	int TWOR_ROT270 = 3;

	public int TWAIN_Testing123(String text, int arg1, int arg2, double arg3, int arg4);

	public void TWAIN_ResetAll();

	/**
	 * A native NULL comes back as a Java null, so the result is checked before it is used as an
	 * hdib. JNA does not release native memory behind a returned Pointer; it stays allocated until
	 * some native call frees it.
	 */
	public Pointer TWAIN_Acquire(Pointer parent);

	/**
	 * JNA maps a Java boolean to a native 4-byte int by default: true is passed as 1, false as 0,
	 * and any nonzero int returned reads as true. Every boolean in this interface crosses the
	 * boundary that way.
	 */
	public boolean TWAIN_SelectImageSource(Pointer parent);

	public int TWAIN_AcquireToFilename(Pointer parent, String filename);

	public int TWAIN_AcquireMultipageFile(Pointer parent, String filename);

	/**
	 * For a Pointer[] JNA hands native code an array of dibs.length pointers and, after the call,
	 * copies the entries back into dibs. The count argument is the only size native code sees, so
	 * it must not exceed dibs.length.
	 */
	public int TWAIN_AcquireToArray(Pointer parent, Pointer[] dibs, int count);

	public int TWAIN_AcquireImagesToFiles(Pointer parent, String filename);

	public int TWAIN_AcquirePagesToFiles(Pointer parent, int count, String filename);

	public int TWAIN_AcquireMultipage(Pointer parent);

	public int TWAIN_AcquiredFileCount();

	public Pointer TWAIN_AcquireCompressed(Pointer parent);

	public int TWAIN_AcquireCount();

	public boolean TWAIN_PromptToContinue(Pointer parent);

	/**
	 * Setters like this one take no handle, so what they set is held by the library for later
	 * calls rather than tied to any single scan.
	 */
	public void TWAIN_SetScanAnotherPagePrompt(String prompt);

	public int TWAIN_SetDefaultScanAnotherPagePrompt(int promptType);

	public int TWAIN_DoSettingsDialog(Pointer parent);

	public boolean TWAIN_EnableSourceUiOnly(Pointer parent);

	public void TWAIN_SetMultiTransfer(boolean multiTransfer);

	public boolean TWAIN_GetMultiTransfer();

	public void TWAIN_SetHideUI(boolean hide);

	public boolean TWAIN_GetHideUI();

	public void TWAIN_SetStopOnEmpty(boolean stopOnEmpty);

	public boolean TWAIN_GetStopOnEmpty();

	public void TWAIN_DisableParent(boolean disableParent);

	public boolean TWAIN_GetDisableParent();

	public int TWAIN_EasyVersion();

	public int TWAIN_EasyBuild();

	public boolean TWAIN_IsAvailable();

	public boolean TWAIN_IsMultipageAvailable();

	public int TWAIN_State();

	public int TWAIN_PreviousState();

	public boolean TWAIN_IsDone();

	/**
	 * A String return is copied by JNA from the native char* into a new Java String, using its
	 * default encoding, as soon as the call returns; a NULL result yields null.
	 */
	public String TWAIN_SourceName();

	/**
	 * The byte[] is copied to native memory for the call and back into the array afterwards, but
	 * no length goes with it, so the array must be large enough for whatever is written.
	 * Native.toString(buffer) turns the bytes up to the first zero into a String.
	 */
	public void TWAIN_GetSourceName(byte[] buffer);

	public boolean DIB_IsValid(Pointer hdib);

	public int DIB_Depth(Pointer hdib);

	public int DIB_BitsPerPixel(Pointer hdib);

	public int DIB_PixelType(Pointer hdib);

	public int DIB_Width(Pointer hdib);

	public int DIB_Height(Pointer hdib);

	public void DIB_SetResolution(Pointer hdib, double xres, double yres);

	public void DIB_SetResolutionInt(Pointer hdib, int xres, int yres);

	public double DIB_XResolution(Pointer hdib);

	public double DIB_YResolution(Pointer hdib);

	public int DIB_XResolutionInt(Pointer hdib);

	public int DIB_YResolutionInt(Pointer hdib);

	public double DIB_PhysicalWidth(Pointer hdib, int units);

	public double DIB_PhysicalHeight(Pointer hdib, int units);

	public int DIB_RowBytes(Pointer hdib);

	public int DIB_ColorCount(Pointer hdib);

	public int DIB_SamplesPerPixel(Pointer hdib);

	public int DIB_BitsPerSample(Pointer hdib);

	public boolean DIB_IsCompressed(Pointer hdib);

	public int DIB_Compression(Pointer hdib);

	public int DIB_Size(Pointer hdib);

	/**
	 * hBuffer is raw native memory, such as a JNA Memory block, not a Java array; nothing on the
	 * Java side checks that it is big enough.
	 */
	public void DIB_ReadData(Pointer hdib, Pointer hBuffer, int offset);

	public void DIB_ReadRow(Pointer hdib, int y, Pointer hBuffer);

	public void DIB_ReadRowRGB(Pointer hdib, int y, Pointer pRGB);

	public void DIB_ReadRowGray(Pointer hdib, int y, Pointer hBuffer);

	public void DIB_ReadRowChannel(Pointer hdib, int y, Pointer hBuffer, int channel);

	public void DIB_ReadRowSample(Pointer hdib, int y, Pointer hBuffer, int sample);

	public void DIB_ReadPixelRGB(Pointer hdib, int x, int y, Pointer pixelRGB);

	public void DIB_ReadPixelGray(Pointer hdib, int x, int y, Pointer pixel);

	public void DIB_ReadPixelChannel(Pointer hdib, int x, int y, Pointer pixel, int channel);

	public void DIB_WriteRow(Pointer hdib, int y, Pointer hBuffer);

	public void DIB_WriteRowChannel(Pointer hdib, int y, Pointer hBuffer, int channel);

	public void DIB_WriteRowSample(Pointer hdib, int y, Pointer hBuffer, int sample);

	/**
	 * Unlike DIB_WriteRow and DIB_ReadRow, this pair receives the buffer length, the only way the
	 * callee can learn how much memory the Pointer covers.
	 */
	public void DIB_WriteRowSafe(Pointer hdib, int y, Pointer buffer, int length);

	public void DIB_ReadRowSafe(Pointer hdib, int y, Pointer buffer, int length);

	public Pointer DIB_Allocate(int size, int height, int colorDepth);

	public Pointer DIB_Create(int length, int width, int samples, int bits);

	public void DIB_Free(Pointer hdib);

	public void DIB_FreeArray(Pointer[] dibs, int count);

	public int DIB_InUseCount();

	public Pointer DIB_Copy(Pointer hdib);

	public boolean DIB_Equal(Pointer hdib1, Pointer hdib2);

	public boolean DIB_AlmostEqual(Pointer hdib1, Pointer hdib2, int tolerance);

	public int DIB_MaxError(Pointer hdib1, Pointer hdib2);

	public void DIB_SetGrayColorTable(Pointer hdib);

	public void DIB_SetColorTableRGB(Pointer hdib, int index, int red, int green, int blue);

	public boolean DIB_IsVanilla(Pointer hdib);

	public boolean DIB_IsChocolate(Pointer hdib);

	public int DIB_ColorTableR(Pointer hdib, int color);

	public int DIB_ColorTableG(Pointer hdib, int color);

	public int DIB_ColorTableB(Pointer hdib, int color);

	public void DIB_FlipVertical(Pointer hdib);

	public void DIB_FlipHorizontal(Pointer hdib);

	public void DIB_Rotate180(Pointer hdib);

	public Pointer DIB_Rotate90(Pointer hdib, int rt);

	public boolean DIB_InPlaceRotate90(Pointer hdib, int rt);

	public void DIB_Fill(Pointer hdib, int red, int green, int blue);

	public void DIB_FillRectWithColor(Pointer hdib, int x, int y, int width, int height, int red, int green,
			int blue);

	public void DIB_FillRectWithColorAlpha(Pointer hdib, int x, int y, int width, int height, int red, int green,
			int blue, int alpha);

	public void DIB_Negate(Pointer hdib);

	public void DIB_AdjustBC(Pointer hdib, int adjustBrightness, int adjustContrast);

	public void DIB_ApplyToneMap8(Pointer hdib, Pointer newValues);

	public boolean DIB_AutoContrast(Pointer hdib);

	public void DIB_Convolve(Pointer hsrc, Pointer hdst, double divisor, int bias);

	public void DIB_Correlate(Pointer hdib1, Pointer hdib2);

	public void DIB_CrossCorrelate(Pointer hdib1, Pointer hdib2, double scale, int threshold);

	public void DIB_HorizontalDifference(Pointer hdib);

	public void DIB_HorizontalCorrelation(Pointer hdib);

	public void DIB_VerticalCorrelation(Pointer hdib);

	public void DIB_MedianFilter(Pointer hdib, int width, int height, int edges);

	public void DIB_MeanFilter(Pointer hdib, int width, int height);

	public void DIB_Smooth(Pointer hdib, double sigma, double factor);

	public int DIB_Sobel(Pointer hdib, int threshold, int byDirection);

	public Pointer DIB_ScaledCopy(Pointer hdib, int width, int height);

	public boolean DIB_Resize(Pointer hdib, int width, int height);

	public Pointer DIB_ScaleToGray(Pointer hdib, int grays);

	public Pointer DIB_Thumbnail(Pointer hdib, int thumbHeight, int iterations);

	public Pointer DIB_Resample(Pointer hdib, double xres, double yres);

	public Pointer DIB_RegionCopy(Pointer h, int x, int y, int width, int height, int sizingMode);

	public Pointer DIB_AutoCrop(Pointer h, int flags);

	/**
	 * Each IntByReference owns a native int whose address is passed; native writes show in
	 * getValue() after the call returns. Passing the same holder for two outputs gives both one
	 * address, so only the last write survives.
	 */
	public boolean DIB_GetCropRect(Pointer h, int flags, IntByReference left, IntByReference top, IntByReference right, IntByReference bottom);

	public Pointer DIB_AutoDeskew(Pointer h, int maxSkewDegrees);

	public double DIB_DeskewAngle(Pointer h);

	public void DIB_SkewByDegrees(Pointer h, double degrees);

	public Pointer DIB_ConvertToPixelType(Pointer h, int pixelType);

	public Pointer DIB_ConvertToFormat(Pointer h, int newDepth, int flags);

	public Pointer DIB_SmartThreshold(Pointer dib);

	public Pointer DIB_SimpleThreshold(Pointer h, int thresholdLevel);

	public int DIB_SetConversionThreshold(int threshold);

	public int DIB_ConversionThreshold();

	public int DIB_FindAdaptiveGlobalThreshold(Pointer dib);

	public Pointer DIB_ErrorDiffuse(Pointer h);

	public void DIB_SetConversionColorCount(int colorcount);

	public int DIB_ConversionColorCount();

	public void DIB_SwapRedBlue(Pointer h);

	public int DIB_CreatePalette(Pointer hdib);

	public void DIB_SetColorModel(Pointer hdib, int colorModel);

	public int DIB_ColorModel(Pointer hdib);

	public void DIB_SetColorCount(Pointer hdib, int colorcount);

	public void DIB_Blt(Pointer dest, int dx, int dy, Pointer src, int sx, int sy, int newWidth,
			int newHeight, int rop);

	public void DIB_BltMask(Pointer dest, int dx, int dy, Pointer src, int sx, int sy, int width,
			int height, int rop, Pointer hMaskDib);

	public void DIB_PaintMask(Pointer dest, int dx, int dy, int dstWidth, int dstHeight, int srcX,
			int srcY, int maskWidth, int maskHeight, int color, int rop, Pointer hMaskDib);

	public void DIB_DrawLine(Pointer h, int x1, int y1, int x2, int y2, int r, int g, int b);

	/**
	 * The text color, angle, height, face, format and background setters take no handle and no
	 * DIB, so they act through settings kept by the library and have to run before the
	 * DIB_DrawText call they shape.
	 */
	public void DIB_DrawText(Pointer h, String str, int xPos, int yPos, int width, int align);

	public void DIB_ResetTextDrawing();

	public void DIB_SetTextColor(int red, int green, int blue);

	public int DIB_TextColor();

	public void DIB_GetTextColor(IntByReference red, IntByReference green, IntByReference blue);

	public void DIB_SetTextAngle(int angle);

	public void DIB_SetTextHeight(int hVal);

	public void DIB_SetTextFace(String str);

	public void DIB_SetTextFormat(int fmt);

	public void DIB_SetTextBackgroundColor(int r, int g, int b, int transparency);

	public int DIB_View(Pointer h, String lpszTitle, Pointer parent);

	public boolean DIB_SetViewOption(String opt, String val);

	public boolean DIB_SetViewImage(Pointer h);

	public boolean DIB_IsViewOpen();

	public boolean DIB_ViewClose();

	public void DIB_DrawOnWindow(Pointer h, Pointer hWnd);

	public void DIB_DrawToDC(Pointer h, Pointer hDC, int xDest, int yDest, int xSizeDest, int ySizeDest,
			int xSrc, int ySrc);

	public boolean DIB_SpecifyPrinter(String name);

	public int DIB_EnumeratePrinters();

	public String DIB_PrinterName(int index);

	/**
	 * As with TWAIN_GetSourceName, no length goes with the byte[], so its size must cover what the
	 * callee writes.
	 */
	public boolean DIB_GetPrinterName(int index, byte[] buffer);

	public void DIB_SetPrintToFit(boolean toFit);

	public boolean DIB_GetPrintToFit();

	public int DIB_Print(Pointer h, String jobDesc);

	public int DIB_PrintNoPrompt(Pointer h, String jobDesc);

	public int TWAIN_PrintFile(String filename, String jobDesc, boolean promptForSource);

	public int DIB_PrintFile(String filename, String jobDesc, boolean promptForSource);

	public int DIB_PrintArray(Pointer[] dibs, int count, String jobDesc, boolean promptForSource);

	public void DIB_SetNextPrintJobPageCount(int pageCount);

	public int DIB_PrintJobBegin(String jobDesc, boolean promptForSource);

	public int DIB_PrintPage(Pointer h);

	public int DIB_PrintJobEnd();

	public boolean DIB_PutOnClipboard(Pointer h);

	public boolean DIB_CanGetFromClipboard();

	public Pointer DIB_GetFromClipboard();

	public Pointer DIB_FromClipboard();

	public int DIB_OpenInDC(Pointer h, int dcOrientation);

	public void DIB_CloseInDC(Pointer h, int hDC);

	/**
	 * A String argument becomes a NUL-terminated byte string in JNA's default encoding for the
	 * duration of the call; characters that encoding cannot represent are replaced, so such file
	 * names may not reach native code intact.
	 */
	public int DIB_WriteToFilename(Pointer h, String filename);

	public Pointer DIB_LoadFromFilename(String filename);

	public int DIB_FormatOfFile(String filename);

	public void DIB_SelectPageToLoad(int pageNum);

	public int DIB_GetFilePageCount(String filename);

	public int DIB_FilePageCount(String fileName);

	public Pointer DIB_LoadPage(String filename, int pageNumber);

	public int DIB_LoadArrayFromFilename(Pointer[] dibs, int length, String filename);

        public int DIB_LoadPagesFromFilename(Pointer[] dibs, int length, int numWanted, String filename);

	/**
	 * buffer is native memory and length the byte count the callee reads; these signatures take no
	 * Java array, so byte[] data has to be copied into native memory, for example a JNA Memory,
	 * first.
	 */
	public int DIB_FormatOfBuffer(Pointer buffer, int length);

	public int DIB_PageCountOfBuffer(Pointer buffer, int length);

	public int DIB_BufferPageCount(Pointer buffer, int length);

	public Pointer DIB_LoadFromBuffer(Pointer buffer, int length);

	public Pointer DIB_LoadPageFromBuffer(Pointer buffer, int length, int pageNum);

	public int DIB_LoadArrayFromBuffer(Pointer[] pDIB, int length, Pointer buffer, int bufferLength);

	public int DIB_LoadFaxData(Pointer h, Pointer buffer, int bufferLength, int rows);

	public int DIB_WriteToBuffer(Pointer h, int format, Pointer appendTo, int bufferSize);

	public int DIB_WriteArrayToBuffer(Pointer[] dibs, int count, int format, Pointer appendTo, int bufferSize);

	public Pointer DIB_ToDibSection(Pointer h);

	public Pointer DIB_FromBitmap(Pointer hbmp, Pointer hpal);

	public boolean DIB_IsBlank(Pointer h, double darkness);

	public double DIB_Darkness(Pointer h);

	/**
	 * NativeLong is 32 bits on Windows even in 64-bit processes, matching a C long. The array is
	 * copied in and back out by JNA, and with no length argument it must be as long as the
	 * histogram the callee writes.
	 */
	public void DIB_GetHistogram(Pointer h, int component, NativeLong[] histogram);

	public Pointer DIB_ComponentCopy(Pointer h, int component);

	public double DIB_Avg(Pointer h, int component);

	public double DIB_AvgRegion(Pointer h, int x1, int y1, int x2, int y2, int component);

	public double DIB_AvgRow(Pointer h, int row, int component);

	public double DIB_AvgColumn(Pointer h, int column, int component);

	/**
	 * The four int arrays are copied back after the call; arrayMaxSize is the only bound the
	 * callee sees, so each array needs at least that many entries.
	 */
	public int DIB_GetBrightRects(Pointer h, int threshold, int minWidth, int minHeight,
			int[] leftArray, int[] topArray, int[] rightArray, int[] bottomArray, int arrayMaxSize);

	public Pointer DIB_ProjectRows(Pointer h, int threshold);

	public Pointer DIB_ProjectColumns(Pointer h, int x1, int y1, int x2, int y2, int threshold);

	public int DIB_Posterize(Pointer hdib, int levels);

	public Pointer DIB_ForwardDCT(Pointer hdib);

	/**
	 * DOC_ calls take an hdoc from DOC_CreateEmpty or DOC_OpenReadOnly while DIB_ calls take an
	 * hdib; both are untyped Pointers, so the compiler cannot stop one being passed for the other.
	 */
	public Pointer DOC_CreateEmpty();

	public void DOC_Destroy(Pointer hdoc);

	public int DOC_ImageCount(Pointer hdoc);

	public boolean DOC_IsModified(Pointer hdoc);

	public void DOC_SetModified(Pointer hdoc, boolean isModified);

	public String DOC_Filename(Pointer hdoc);

	public boolean DOC_SetCurPos(Pointer hdoc, int curPos);

	public int DOC_CurPos(Pointer hdoc);

	public Pointer DOC_OpenReadOnly(String filename);

	public Pointer DOC_Image(Pointer hdoc, int pos);

	public boolean DOC_SetImage(Pointer hdoc, int pos, Pointer hDib);

	public boolean DOC_AppendImage(Pointer hdoc, Pointer hDib);

	public void TWAIN_SetFileAppendFlag(boolean append);

	public boolean TWAIN_GetFileAppendFlag();

	public boolean TWAIN_IsJpegAvailable();

	public boolean TWAIN_IsPngAvailable();

	public boolean TWAIN_IsTiffAvailable();

	public boolean TWAIN_IsPdfAvailable();

	public boolean TWAIN_IsGifAvailable();

	public boolean TWAIN_IsDcxAvailable();

	public boolean TWAIN_IsFormatAvailable(int format);

	public int TWAIN_FormatVersion(int format);

	public boolean TWAIN_IsFileExtensionAvailable(String extension);

	public int TWAIN_FormatFromExtension(String extension, int defaultFormat);

	public String TWAIN_ExtensionFromFormat(int format, String defaultExtension);

	public void TWAIN_GetExtensionFromFormat(int format, String defaultExtension, byte[] buffer);

	public boolean TWAIN_SetSaveFormat(int format);

	public int TWAIN_GetSaveFormat();

	public void TWAIN_SetJpegQuality(int quality);

	public int TWAIN_GetJpegQuality();

	public void TWAIN_SetTiffStripSize(int stripSize);

	public int TWAIN_GetTiffStripSize();

	public boolean TWAIN_SetTiffImageDescription(String description);

	public boolean TWAIN_SetTiffDocumentName(String ps);

	public boolean TWAIN_SetTiffCompression(int compression, int strength);

	public int TWAIN_GetTiffCompression(int newCompression);

	public boolean TWAIN_SetTiffTagShort(int tag, int value);

	public boolean TWAIN_SetTiffTagLong(int tag, int value);

	public boolean TWAIN_SetTiffTagString(int tag, String s);

	public boolean TWAIN_SetTiffTagDouble(int tag, double value);

	public boolean TWAIN_SetTiffTagRational(int tag, double value);

	/**
	 * JNA passes the whole double[] and copies it back, while the callee is told only length, so
	 * length must not exceed values.length.
	 */
	public boolean TWAIN_SetTiffTagRationalArray(int tag, double[] values, int length);

	public boolean TWAIN_SetTiffTagBytes(int tag, Pointer hints, int length);

	public boolean TWAIN_SetTiffTagUndefined(int tag, Pointer info, int length);

	public void TWAIN_ResetTiffTags();

	/**
	 * Here the length travels with s, so it must not exceed s.length.
	 */
	public boolean TWAIN_GetTiffTagAscii(String lpFile, int tag, int directory, int length, byte[] s);

	public String TWAIN_TiffTagAscii(String fileName, int tag, int directory);

	public boolean PDF_IsOneOfOurs(String filename);

	public String PDF_DocumentProperty(String fileName, String property);

	public String PDF_GetDocumentProperty(String fileName, String property, byte[] buffer, int bufferLen);

	public boolean TWAIN_SetPdfTitle(String s);

	public boolean TWAIN_SetPdfAuthor(String s);

	public boolean TWAIN_SetPdfSubject(String s);

	public boolean TWAIN_SetPdfKeywords(String s);

	public boolean TWAIN_SetPdfCreator(String s);

	public boolean PDF_SetTitle(String s);

	public boolean PDF_SetAuthor(String s);

	public boolean PDF_SetSubject(String s);

	public boolean PDF_SetKeywords(String s);

	public boolean PDF_SetCreator(String s);

	public boolean PDF_SetCompression(int comp, int strength);

	public int PDF_GetCompression(int newCompression);

	public boolean PDF_SelectPageSize(int pageSize);

	public int PDF_SelectedPageSize();

	public boolean PDF_SetPDFACompliance(int level);

	public int PDF_GetPDFACompliance();

	public boolean PDF_SetAutoSearchable(boolean onOff);

	public boolean PDF_GetAutoSearchable();

	public boolean PDF_IsEncrypted(String filename);

	public void PDF_SetOpenPassword(String password);

	public void PDF_SetUserPassword(String password);

	public void PDF_SetOwnerPassword(String password);

	/**
	 * permissions takes PDF_PERMIT_ bits combined with |.
	 */
	public void PDF_SetPermissions(int permissions);

	public int PDF_GetPermissions();

	public void PDF_DrawText(double x, double y, String text);

	public void PDF_DrawInvisibleText(double x, double y, String text);

	public void PDF_SetTextVisible(boolean onOrOff);

	public boolean PDF_GetTextVisible();

	public void PDF_SetTextSize(double fontSize);

	public void PDF_SetTextHorizontalScaling(double scale);

	public boolean PDF_WriteOcrText(String text, int[] leftArray, int[] topArray, int[] rightArray,
			int[] bottomArray, double resolutionH, double resolutionV);

	public int TWAIN_FormatOfFile(String filename);

	public int TWAIN_PagesInFile(String filename);

	public boolean TWAIN_PromptForOpenFilename(byte[] buffer);

	public int TWAIN_ViewFile(String filename);

	public boolean TWAIN_SetViewOption(String opt, String val);

	public boolean TWAIN_IsViewOpen();

	public boolean TWAIN_ViewClose();

	public boolean TWAIN_GetLastViewPosition(IntByReference left, IntByReference top, IntByReference right, IntByReference bottom);

	public int TWAIN_SetMultipageFormat(int newFormat);

	public int TWAIN_GetMultipageFormat();

	public void TWAIN_SetLazyWriting(boolean lazyWriting);

	public boolean TWAIN_GetLazyWriting();

	public int DIB_WriteArrayToFilename(Pointer[] dibs, int count, String filename);

	/**
	 * TWAIN_BeginMultipageFile returns no handle and the page and end calls take none, so the open
	 * output file lives in the library and the calls run in order: begin, then pages, then
	 * TWAIN_EndMultipageFile.
	 */
	public int TWAIN_BeginMultipageFile(String filename);

	public int TWAIN_DibWritePage(Pointer dib);

	public int TWAIN_WritePageAndFree(Pointer h);

	public int TWAIN_EndMultipageFile();

	public int TWAIN_MultipageCount();

	public boolean TWAIN_IsMultipageFileOpen();

	public String TWAIN_LastOutputFile();

	public void TWAIN_SetOutputPageCount(int count);

	public int TWAIN_FileCopy(String fromFilename, String toFilename, int flags);

	public boolean UPLOAD_IsAvailable();

	public int UPLOAD_Version();

	public int UPLOAD_MaxFiles();

	public boolean UPLOAD_AddFormField(String fieldName, String value);

	public boolean UPLOAD_AddHeader(String s);

	public boolean UPLOAD_AddCookie(String s);

	public void UPLOAD_EnableProgressBar(boolean enable);

	public boolean UPLOAD_IsEnabledProgressBar();

	/**
	 * Upload calls take DIB handles directly; UPLOAD_DibsToURL and UPLOAD_DibsSeparatelyToURL take
	 * a Pointer[] with a count that must not exceed its length, and the server reply is read
	 * afterwards through UPLOAD_Response or UPLOAD_GetResponse.
	 */
	public int UPLOAD_DibToURL(Pointer dib, String url, String fieldName, String format);

	public int UPLOAD_DibsToURL(Pointer[] handles, int count, String url, String fieldName, String baseFileName);

	public int UPLOAD_DibsSeparatelyToURL(Pointer[] handles, int count, String url,
			String fieldName, String baseFileName);

	public int UPLOAD_FilesToURL(String url, String pageURLs, String fieldName);

	public void UPLOAD_SetProxy(String server, String port, boolean tryNoProxyFirst);

	public String UPLOAD_Response();

	public int UPLOAD_ResponseLength();

	public void UPLOAD_GetResponse(byte[] buffer);

	public void UPLOAD_ClearResponse();

	public void TWAIN_SetAppTitle(String title);

	public void TWAIN_SetApplicationKey(int key);

	public void TWAIN_ApplicationLicense(String username, int key);

	public void TWAIN_UniversalLicense(String username, int key);

	public void TWAIN_InHouseApplicationLicense(String username, int key);

	public boolean TWAIN_RenewTrialLicense(int key);

	public boolean TWAIN_SingleMachineLicense(String username);

	public void TWAIN_RegisterApp(int majorNum, int minorNum, int language, int country,
			String manufacturerName, String productFamilyName, String productName, String versionInfoString);

	public void TWAIN_RegisterAppWithProtocol(int majorNum, int minorNum, int language, int country, int dataGroup,
			int supportedProtocol, String companyName, String productFamily, String appName, String info);

	public int TWAIN_GetResultCode();

	public int TWAIN_GetConditionCode();

	public boolean TWAIN_UserClosedSource();

	public void TWAIN_ErrorBox(String format);

	public boolean TWAIN_SuppressErrorMessages(boolean suppressErrorMessages);

	public void TWAIN_ReportLastError(String format);

	public void TWAIN_GetLastErrorText(byte[] buffer);

	/**
	 * Failing calls report only through their return value, so the details come from
	 * TWAIN_LastErrorText and TWAIN_LastErrorCode afterwards; the code compares with the EZTEC_
	 * constants.
	 */
	public String TWAIN_LastErrorText();

	public int TWAIN_LastErrorCode();

	public void TWAIN_ClearError();

	public void TWAIN_RecordError(int err, String errMessGiven);

	public boolean TWAIN_ReportLeaks();

	public void TWAIN_Shutdown();

	/**
	 * In the TWAIN state model the calls from TWAIN_LoadSourceManager to TWAIN_EnableSource each
	 * raise the session one state (to 2, 3, 4 and 5), and TWAIN_DisableSource, TWAIN_CloseSource,
	 * TWAIN_CloseSourceManager and TWAIN_UnloadSourceManager step back down in reverse order;
	 * TWAIN_State reports where the session is.
	 */
	public boolean TWAIN_LoadSourceManager();

	public boolean TWAIN_OpenSourceManager(Pointer parent);

	public boolean TWAIN_OpenDefaultSource();

	/**
	 * TWAIN_GetSourceList returns no list; the names stay in the library and
	 * TWAIN_GetNextSourceName or TWAIN_NextSourceName read them one per call, so it has to run
	 * before those.
	 */
	public boolean TWAIN_GetSourceList();

	public boolean TWAIN_GetNextSourceName(byte[] buffer);

	public String TWAIN_NextSourceName();

	public boolean TWAIN_GetDefaultSourceName(byte[] buffer);

	public String TWAIN_DefaultSourceName();

	public boolean TWAIN_OpenSource(String sourceName);

	public boolean TWAIN_EnableSource(Pointer parent);

	public boolean TWAIN_DisableSource();

	public boolean TWAIN_CloseSource();

	public boolean TWAIN_CloseSourceManager(Pointer parent);

	public boolean TWAIN_UnloadSourceManager();

	public boolean TWAIN_EndXfer();

	public int TWAIN_PendingXfersCount();

	public int TWAIN_PendingXfersEOJ();

	public boolean TWAIN_AbortAllPendingXfers();

	public boolean TWAIN_SetXferCount(int count);

	public int TWAIN_GetCurrentUnits();

	public boolean TWAIN_SetUnits(int units);

	public boolean TWAIN_SetCurrentUnits(int units);

	public int TWAIN_GetBitDepth();

	public boolean TWAIN_SetBitDepth(int bits);

	public int TWAIN_GetPixelType();

	public boolean TWAIN_SetPixelType(int type);

	public boolean TWAIN_SetCurrentPixelType(int type);

	public double TWAIN_GetCurrentResolution();

	public double TWAIN_GetXResolution();

	public double TWAIN_GetYResolution();

	public boolean TWAIN_SetResolution(double res);

	public boolean TWAIN_SetResolutionInt(int res);

	public boolean TWAIN_SetCurrentResolution(double res);

	public boolean TWAIN_SetXResolution(double res);

	public boolean TWAIN_SetYResolution(double res);

	public boolean TWAIN_SetContrast(double percentContrast);

	public boolean TWAIN_SetBrightness(double value);

	public boolean TWAIN_SetThreshold(double percentBlackPoint);

	public double TWAIN_GetCurrentThreshold();

	public void TWAIN_SetAutoDeskew(int newMode);

	public int TWAIN_GetAutoDeskew();

	public void TWAIN_SetBlankPageMode(int mode);

	public int TWAIN_GetBlankPageMode();

	public void TWAIN_SetBlankPageThreshold(double threshold);

	public double TWAIN_GetBlankPageThreshold();

	public int TWAIN_BlankDiscardCount();

	public void TWAIN_SetAutoCrop(int newMode);

	public int TWAIN_GetAutoCrop();

	public void TWAIN_SetAutoCropOptions(int newMode);

	public int TWAIN_GetAutoCropOptions();

	public void TWAIN_SetAutoCropSize(double width, double height, int units);

	public void TWAIN_ClearAutoCropSize();

	public void TWAIN_SetAutoCropSizeRange(double leastWidth, double leastHeight, double mostWidth, double mostHeight,
			int units);

	public void TWAIN_ClearAutoCropSizeRange();

	public void TWAIN_SetAutoContrast(int newMode);

	public int TWAIN_GetAutoContrast();

	public void TWAIN_SetAutoOCR(int newMode);

	public int TWAIN_GetAutoOCR();

	public void TWAIN_SetAutoNegate(boolean newVal);

	public boolean TWAIN_GetAutoNegate();

	public boolean TWAIN_SetXferMech(int transferType);

	public int TWAIN_XferMech();

	public boolean TWAIN_SupportsFileXfer();

	public boolean TWAIN_SetPaperSize(int paperSize);

	/**
	 * DoubleByReference works as IntByReference does: each holder passes the address of its own
	 * native double, read back with getValue().
	 */
	public boolean TWAIN_GetPaperDimensions(int paperSize, int units, DoubleByReference width, DoubleByReference height);

	public boolean TWAIN_HasFeeder();

	public boolean TWAIN_ProbablyHasFlatbed();

	public boolean TWAIN_IsFeederSelected();

	public boolean TWAIN_SelectFeeder(boolean useFeeder);

	public boolean TWAIN_IsAutoFeedOn();

	public boolean TWAIN_SetAutoFeed(boolean useAutoFeed);

	public boolean TWAIN_IsFeederLoaded();

	public boolean TWAIN_IsPaperDetectable();

	public boolean TWAIN_SetAutoScan(boolean useAutoScan);

	public boolean TWAIN_CanDoDuplex();

	public int TWAIN_GetDuplexSupport();

	public boolean TWAIN_EnableDuplex(boolean duplex);

	public boolean TWAIN_IsDuplexEnabled();

	public int TWAIN_HasControllableUI();

	public boolean TWAIN_SetIndicators(boolean indicators);

	public boolean TWAIN_GetIndicators();

	public int TWAIN_Compression();

	public boolean TWAIN_SetCompression(int compression);

	public boolean TWAIN_Tiled();

	public boolean TWAIN_SetTiled(boolean tiled);

	public int TWAIN_PlanarChunky();

	public boolean TWAIN_SetPlanarChunky(int planarChunky);

	public int TWAIN_PixelFlavor();

	public boolean TWAIN_SetPixelFlavor(int pixelFlavor);

	public boolean TWAIN_SetLightPath(boolean transmissive);

	public boolean TWAIN_SetAutoBright(boolean autoBright);

	public boolean TWAIN_SetGamma(double gamma);

	public boolean TWAIN_SetShadow(double shadow);

	public boolean TWAIN_SetHighlight(double highlight);

	public void TWAIN_SetRegion(double x1, double y1, double x2, double y2);

	public void TWAIN_ResetRegion();

	public boolean TWAIN_SetImageLayout(double left, double top, double right, double bottom);

	public boolean TWAIN_GetImageLayout(DoubleByReference left, DoubleByReference top, DoubleByReference right, DoubleByReference bottom);

	public boolean TWAIN_GetDefaultImageLayout(DoubleByReference left, DoubleByReference top, DoubleByReference right, DoubleByReference bottom);

	public boolean TWAIN_ResetImageLayout();

	public boolean TWAIN_SetFrame(double left, double top, double right, double bottom);

	/**
	 * These int[] arrays cross without a length, so their size has to match what the callee reads;
	 * JNA copies them in and back out.
	 */
	public boolean TWAIN_SetGrayResponse(int[] grayArray);

	public boolean TWAIN_SetColorResponse(int[] red, int[] green, int[] blue);

	public boolean TWAIN_ResetGrayResponse();

	public boolean TWAIN_ResetColorResponse();

	public boolean BARCODE_IsAvailable();

	public int BARCODE_Version();

	public boolean BARCODE_IsEngineAvailable(int engine);

	public boolean BARCODE_SelectEngine(int engine);

	public int BARCODE_SelectedEngine();

	public String BARCODE_EngineName(int engine);

	public void BARCODE_SetLicenseKey(String key);

	public int BARCODE_ReadableCodes();

	public String BARCODE_TypeName(int typeMask);

	public boolean BARCODE_SetDirectionFlags(int directionFlags);

	public int BARCODE_GetDirectionFlags();

	public int BARCODE_AvailableDirectionFlags();

	public void BARCODE_SetZone(int left, int top, int right, int bottom);

	public void BARCODE_NoZone();

	/**
	 * Recognition results stay in the library: BARCODE_Text, BARCODE_GetText, BARCODE_Type and
	 * BARCODE_GetRect take only an index into them, so they are read after this call.
	 */
	public int BARCODE_Recognize(Pointer dib, int filterMask, int maxCodes);

	public String BARCODE_Text(int index);

	public boolean BARCODE_GetText(int index, byte[] buffer);

	public int BARCODE_Type(int index);

	public boolean BARCODE_GetRect(int index, DoubleByReference left, DoubleByReference top, DoubleByReference right, DoubleByReference bottom);

	public boolean OCR_IsAvailable();

	public int OCR_Version();

	public boolean OCR_IsEngineAvailable(int engine);

	public boolean OCR_SelectEngine(int engine);

	public int OCR_SelectedEngine();

	public boolean OCR_SelectDefaultEngine();

	public String OCR_EngineName(int engine);

	public void OCR_SetEngineKey(String engineKey);

	public void OCR_SetEnginePath(String newPath);

	public void OCR_SetLineBreak(String lineBreak);

	/**
	 * OCR output likewise stays in the library for OCR_Text, OCR_GetText, OCR_TextLength and the
	 * position and size calls that follow.
	 */
	public int OCR_RecognizeDib(Pointer dib);

	public int OCR_RecognizeDibZone(Pointer hDib, int x_min, int y_min, int x_max, int y_max);

	public String OCR_Text();

	public int OCR_GetText(byte[] buffer, int bufferLen);

	public int OCR_TextLength();

	public int OCR_TextOrientation();

	public boolean OCR_GetCharPositions(int[] xarray, int[] yarray);

	public boolean OCR_GetCharSizes(int[] w, int[] h);

	public void OCR_GetResolution(DoubleByReference xres, DoubleByReference yres);

	public void OCR_ClearText();

	public boolean OCR_WritePage(Pointer hdib);

	public boolean OCR_WriteTextToPDF();

	public void OCR_SetAutoRotatePagesToPDF(boolean autoRotate);

	public boolean OCR_GetAutoRotatePagesToPDF();

	public void CONTAINER_Free(Pointer hcon);

	public Pointer CONTAINER_Copy(Pointer hcon);

	public boolean CONTAINER_Equal(Pointer hcon1, Pointer hcon2);

	public int CONTAINER_Format(Pointer hcon);

	public int CONTAINER_ItemCount(Pointer hcon);

	public int CONTAINER_ItemType(Pointer hcon);

	public int CONTAINER_TypeSize(int twty);

	public void CONTAINER_GetStringValue(Pointer hcon, int index, byte[] s);

	public double CONTAINER_FloatValue(Pointer hcon, int index);

	public int CONTAINER_IntValue(Pointer hcon, int index);

	public String CONTAINER_StringValue(Pointer hcon, int index);

	public boolean CONTAINER_ContainsValue(Pointer hcon, double value);

	public boolean CONTAINER_ContainsValueInt(Pointer hcon, int value);

	public int CONTAINER_FindValue(Pointer hcon, double value);

	public int CONTAINER_FindValueInt(Pointer hcon, int value);

	public double CONTAINER_CurrentValue(Pointer hcon);

	public double CONTAINER_DefaultValue(Pointer hcon);

	public int CONTAINER_CurrentValueInt(Pointer hcon);

	public int CONTAINER_DefaultValueInt(Pointer hcon);

	public int CONTAINER_DefaultIndex(Pointer hcon);

	public int CONTAINER_CurrentIndex(Pointer hcon);

	public double CONTAINER_MinValue(Pointer hcon);

	public double CONTAINER_MaxValue(Pointer hcon);

	public int CONTAINER_MinValueInt(Pointer hcon);

	public int CONTAINER_MaxValueInt(Pointer hcon);

	public double CONTAINER_StepSize(Pointer hcon);

	public int CONTAINER_StepSizeInt(Pointer hcon);

	/**
	 * Container handles from CONTAINER_OneValue, CONTAINER_Range, CONTAINER_Array and
	 * CONTAINER_Enumeration are what TWAIN_Set takes as hCon; TWAIN_Get, TWAIN_GetDefault and
	 * TWAIN_GetCurrent hand back the same kind of handle, or null when native code returns NULL.
	 */
	public Pointer CONTAINER_OneValue(int twty, double value);

	public Pointer CONTAINER_Range(int twty, double minValue, double maxValue, double increment);

	public Pointer CONTAINER_Array(int itemType, int arraySize);

	public Pointer CONTAINER_Enumeration(int itemType, int length);

	public boolean CONTAINER_SetItem(Pointer hcon, int index, double value);

	public boolean CONTAINER_SetItemInt(Pointer hcon, int index, int value);

	public boolean CONTAINER_SetItemString(Pointer hcon, int index, String value);

	public boolean CONTAINER_SetItemFrame(Pointer hcon, int index, double left, double top, double right, double bottom);

	public boolean CONTAINER_GetItemFrame(Pointer hcon, int index, DoubleByReference left, DoubleByReference top, DoubleByReference right, DoubleByReference bottom);

	public boolean CONTAINER_SelectCurrentValue(Pointer hcon, double fValue);

	public boolean CONTAINER_SelectCurrentItem(Pointer hcon, int index);

	public boolean CONTAINER_SelectDefaultValue(Pointer hcon, double fValue);

	public boolean CONTAINER_SelectDefaultItem(Pointer hcon, int index);

	public boolean CONTAINER_DeleteItem(Pointer hcon, int index);

	public boolean CONTAINER_InsertItem(Pointer hcon, int index, double value);

	public Pointer CONTAINER_Wrap(int twty, Pointer hContainer);

	public Pointer CONTAINER_Unwrap(Pointer containerHandle);

	public Pointer CONTAINER_Handle(Pointer hcon);

	public boolean CONTAINER_IsValid(Pointer hcon);

	public boolean TWAIN_IsCapAvailable(int cap);

	public Pointer TWAIN_Get(int cap);

	public Pointer TWAIN_GetDefault(int cap);

	public Pointer TWAIN_GetCurrent(int cap);

	public boolean TWAIN_Set(int cap, Pointer hCon);

	public boolean TWAIN_Reset(int cap);

	public int TWAIN_QuerySupport(int cap);

	public boolean TWAIN_SetCapability(int cap, double value);

	public boolean TWAIN_SetCapString(int cap, String value);

	public boolean TWAIN_SetCapBool(int cap, boolean boolVal);

	public boolean TWAIN_GetCapBool(int cap, boolean useCurrentValue);

	public double TWAIN_GetCapFix32(int cap, double useCurrentValue);

	public int TWAIN_GetCapUint16(int cap, int useCurrentValue);

	public int TWAIN_GetCapUint32(int cap, int useCurrentValue);

	public boolean TWAIN_SetCapFix32(int cap, double value);

	public boolean TWAIN_SetCapOneValue(int cap, int twty, int value);

	public boolean TWAIN_SetCapFix32R(int cap, int w, int r);

	public boolean TWAIN_GetCapCurrent(int cap, int twty, Pointer dest);

	/**
	 * TWAIN's 32-bit fixed-point type pairs a 16-bit whole part with a 16-bit fraction in 1/65536
	 * steps, so 2.5 is whole 2 and fraction 32768; these calls carry such values across as a plain
	 * int.
	 */
	public int TWAIN_ToFix32(double f);

	public int TWAIN_ToFix32R(int w, int rem);

	public double TWAIN_Fix32ToFloat(int f);

	public boolean TWAIN_GetCustomDataToFile(String lpFilename);

	public boolean TWAIN_SetCustomDataFromFile(String lpFilename);

	public boolean TWAIN_IsExtendedInfoSupported();

	public boolean TWAIN_EnableExtendedInfo(int infoID, boolean enable);

	public boolean TWAIN_IsExtendedInfoEnabled(int infoID);

	public void TWAIN_DisableExtendedInfo();

	public int TWAIN_ExtendedInfoItemCount(int infoID);

	public int TWAIN_ExtendedInfoItemType(int infoID);

	public int TWAIN_ExtendedInfoInt(int infoID, int index);

	public double TWAIN_ExtendedInfoFloat(int infoID, int index);

	public boolean TWAIN_GetExtendedInfoString(int infoID, int index, byte[] s, int bufferLen);

	public String TWAIN_ExtendedInfoString(int infoID, int index);

	public boolean TWAIN_GetExtendedInfoFrame(int infoID, int index, DoubleByReference left, DoubleByReference top,
			DoubleByReference right, DoubleByReference bottom);

	/**
	 * TWAIN_DS and TWAIN_Mgr pass raw TWAIN triplets; JNA passes p and rv as bare addresses, so
	 * they must point to native memory laid out as the structure the triplet uses.
	 */
	public boolean TWAIN_DS(int dg, int api, int cap, Pointer p);

	public boolean TWAIN_Mgr(int dg, int api, int flags, Pointer rv);

	public void TWAIN_LogFile(int logFlags);

	public boolean TWAIN_SetLogFolder(String logFolder);

	public boolean TWAIN_SetLogName(String logFilename);

	public String TWAIN_LogFileName();

	public void TWAIN_WriteToLog(String str);

	/**
	 * TWAIN_BeginAcquireMemory returns no handle and the block calls take none, so the acquisition
	 * state lives in the library from the begin call through repeated TWAIN_AcquireMemoryBlock
	 * calls to TWAIN_EndAcquireMemory.
	 */
	public boolean TWAIN_BeginAcquireMemory(Pointer parent, int blockSize);

	public int TWAIN_AcquireMemoryBlock();

	public boolean TWAIN_EndAcquireMemory();

	public boolean TWAIN_AcquireFile(Pointer parent, int metaFormat, String filename);

	public int TWAIN_SetImageReadyTimeout(int imageReadyTimeout);

	public int TWAIN_GetImageReadyTimeout();

	public void TWAIN_AutoClickButton(String str);

	public void TWAIN_BreakModalLoop();

	public void TWAIN_EmptyMessageQueue();

	/**
	 * Several values come two ways, as here: a String-returning call that JNA copies into Java,
	 * and a Get call that fills a caller's byte[] of unstated size.
	 */
	public void TWAIN_GetBuildName(byte[] buffer);

	public String TWAIN_BuildName();

	/**
	 * twEntry is caller-provided native memory for the structure the callee fills; JNA neither
	 * sizes nor checks it.
	 */
	public int TWAIN_GetSourceIdentity(Pointer twEntry);

	public int TWAIN_GetImageInfo(Pointer twEntry);

	public int TWAIN_SelfTest(int testIndex);

	public void TWAIN_SetQAMode(int newMode);

	public int TWAIN_GetQAMode();

	public boolean TWAIN_Blocked();
}
