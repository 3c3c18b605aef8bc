/*
 * Declares the native OCR functions that JNA binds by name when the interface is loaded as a
 * Library. It also holds the integer constants as enums carrying their native values, and the C
 * structures the functions read and fill. Most functions take a settings collection id, sid, or an
 * image handle as a Pointer. Results come back through the passed structure or through
 * PointerByReference and IntByReference out-parameters, while the int return carries the status.
 */
package daltetec.nuance;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;
import java.util.List;

/**
 * JNA binding of the Nuance OCR kernel's C API (the kRec* functions), with the structures and
 * constants the callers in this package use. Every function returns the kernel's error code
 * (0 = OK) unless noted. The kernel is a commercial native library that does not ship with the
 * project; the structure layouts follow the kernel's C structures in declaration order.
 */
public interface NuanceKernelLib extends Library {

    /**
     * The Pointer arguments of the W functions are native memory the caller prepares; only
     * kRecSettingGetHandle and kRecSettingSetUString take Java Strings, which JNA converts for the
     * call.
     */
    int kRecSetLicenseW(Pointer licenseFile, Pointer licenseTicket);

    int kRecInitW(Pointer company, Pointer product);

    /** Returns the kernel version as major * 100 + minor. */
    int kRecGetVersion();

    int kRecQuit();

    /** Returns the new settings collection id, or a negative value on failure. */
    int kRecCreateSettingsCollection(int sidFrom);

    int kRecDeleteSettingsCollection(int sid);

    int kRecSetDefaults(int sid);

    int kRecSetDTXTFormat(int sid, int format);

    /**
     * images points to an array of count image handles, and the output goes to the file named by
     * outFile; the Ex form adds an IMAGEINDEX value.
     */
    int kRecConvert2DTXTW(int sid, PointerByReference images, int count, Pointer outFile);

    int kRecConvert2DTXTExW(int sid, PointerByReference images, int count, int imageIndex, Pointer outFile);

    int kRecGetStatistics(int sid, STATISTIC stat);

    /**
     * The loaded image handle is written into img, and page selects the page of a multipage file;
     * kRecFreeImg takes such a handle.
     */
    int kRecLoadImgFW(int sid, Pointer file, PointerByReference img, int page);

    /**
     * Loads from memory; info describes the buffer's size, resolution and pixel layout.
     */
    int kRecLoadImgM(int sid, Pointer buffer, IMG_INFO info, PointerByReference img);

    int kRecPreprocessImg(int sid, Pointer img);

    int kRecRecognizeW(int sid, Pointer img, Pointer pageDescr);

    /**
     * Writes a pointer to count LETTER records; read element n with LETTER(Pointer) at an offset
     * of n times the structure size.
     */
    int kRecGetLetters(Pointer img, int imageIndex, PointerByReference letters, IntByReference count);

    int kRecFree(Pointer p);

    int kRecFreeImg(Pointer img);

    int kRecGetOCRZoneCount(Pointer img, IntByReference count);

    /**
     * zoneIndex addresses one of the zones counted by kRecGetOCRZoneCount.
     */
    int kRecGetOCRZoneInfo(Pointer img, int imageIndex, ZONE zone, int zoneIndex);

    /**
     * Returns a native array of count RECT values, each read with RECT(Pointer).
     */
    int kRecGetOCRZoneLayout(Pointer img, int imageIndex, PointerByReference rects, IntByReference count, int zoneIndex);

    /**
     * Fills PREPROC_INFO, whose Rotation IMG_ROTATE.fromValue decodes.
     */
    int kRecGetPreprocessInfo(Pointer img, PREPROC_INFO info);

    int kRecGetImgInfo(int sid, Pointer img, int imageIndex, IMG_INFO info);

    int kRecInsertZone(Pointer img, int imageIndex, ZONE zone, int position);

    int kRecInitZone(ZONE zone);

    int kRecSetTimeOut(int sid, int timeout);

    /**
     * Looks up a setting by name beneath parent and writes its handle, which the kRecSetting*
     * calls below then take.
     */
    int kRecSettingGetHandle(Pointer parent, String name, PointerByReference handle, Pointer reserved);

    /**
     * By default JNA passes the Java boolean as a native int, 1 or 0.
     */
    int kRecSettingSetToDefault(int sid, Pointer handle, boolean recursive);

    int kRecSettingSetInt(int sid, Pointer handle, int value);

    int kRecSettingSetUString(int sid, Pointer handle, String value);

    /**
     * on is an int flag here, not a boolean.
     */
    int kRecSetSingleLanguageDetection(int sid, int on);

    /**
     * action is a MANAGE_LANG value.
     */
    int kRecManageLanguages(int sid, int action, int language);

    int kRecSetFilterPlus(int sid, Pointer plusChars);

    int kRecSetDefaultFilter(int sid, int filter);

    /** Returns the RETCODEINFO class of the error code and its text (wide string). */
    int kRecGetErrorInfo(int err, PointerByReference text);

    /**
     * Writes the module info array and its length; element i belongs to the KRECMODULES constant
     * with ordinal i and is read with KRECMODULEINFO(Pointer).
     */
    int kRecGetModulesInfo(PointerByReference modules, IntByReference count);

    /**
     * These enums map to the kernel's integers through getValue and never through ordinal, so the
     * order of their constants is free.
     */
    enum DTXTOUTPUTFORMATS {
        DTXT_TXTS(0), DTXT_XMLCOORD(1), DTXT_TXTF(2), DTXT_IOTPDF(3);

        private final int value;

        DTXTOUTPUTFORMATS(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    enum IMAGEINDEX {
        II_ORIGINAL(0), II_CURRENT(1), II_OCR(2);

        private final int value;

        IMAGEINDEX(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    enum MANAGE_LANG {
        SET_LANG(0), ADD_LANG(1), REMOVE_LANG(2);

        private final int value;

        MANAGE_LANG(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    /** Error classes of kRecGetErrorInfo; an unknown class maps to RET_ERROR. */
    enum RETCODEINFO {
        RET_OK(0), RET_WARNING(1), RET_MEMORY_ERROR(2), RET_IMAGE_ERROR(3), RET_FILE_ERROR(4), RET_ERROR(5);

        private final int value;

        RETCODEINFO(int value) { this.value = value; }

        public int getValue() { return value; }

        /**
         * A linear scan over the six constants; unlike IMG_ROTATE.fromValue, it never throws.
         */
        public static RETCODEINFO fromValue(int value) {
            for (RETCODEINFO r : values()) {
                if (r.value == value) {
                    return r;
                }
            }
            return RET_ERROR;
        }
    }

    /** The kernel's modules; the ordinal is the index in the kernel's module info array. */
    enum KRECMODULES {
        /**
         * These constants have no explicit values, so adding or reordering them changes which
         * array slot each one reads.
         */
        MOD_KERNEL, MOD_OMNIFONT, MOD_OMNIFONT_ACCURATE, MOD_DOTMATRIX, MOD_HANDPRINT, MOD_OMR, MOD_BARCODE,
        MOD_ASIAN, MOD_PDF
    }

    /** Recognition modules of a zone and the kernel module each needs (null: always there). */
    enum RECOGNITIONMODULE {
        RM_AUTO(0, null),
        RM_OMNIFONT(1, KRECMODULES.MOD_OMNIFONT),
        RM_OMNIFONT_ACCURATE(2, KRECMODULES.MOD_OMNIFONT_ACCURATE),
        RM_DOTMATRIX(3, KRECMODULES.MOD_DOTMATRIX),
        RM_HANDPRINT(4, KRECMODULES.MOD_HANDPRINT),
        RM_OMR(5, KRECMODULES.MOD_OMR),
        RM_BARCODE(6, KRECMODULES.MOD_BARCODE),
        RM_ASIAN(7, KRECMODULES.MOD_ASIAN);

        private final int value;
        /**
         * Links a recognition module to the KRECMODULES slot in the module info array that has to
         * be present for it.
         */
        private final KRECMODULES requiredModule;

        RECOGNITIONMODULE(int value, KRECMODULES requiredModule) {
            this.value = value;
            this.requiredModule = requiredModule;
        }

        public int getValue() { return value; }

        public KRECMODULES getRequiredModule() { return requiredModule; }
    }

    /** Filling methods of a zone: the kind of writing expected in it. */
    enum FILLINGMETHOD {
        FM_DEFAULT(0), FM_OMNIFONT(1), FM_DRAFTDOT(2), FM_HANDPRINT(3), FM_OMR(4), FM_BARCODE(5), FM_ASIAN(6);

        private final int value;

        FILLINGMETHOD(int value) { this.value = value; }

        public int getValue() { return value; }
    }

    /** Page rotations found by preprocessing. */
    enum IMG_ROTATE {
        /**
         * Values 4 to 7 repeat the angles of 0 to 3 with the mirrored flag set; for example, value
         * 6 gives angle 180, mirrored.
         */
        ROT_NO(0, 0, false), ROT_RIGHT(1, 90, false), ROT_DOWN(2, 180, false), ROT_LEFT(3, 270, false),
        ROT_FLIPPED(4, 0, true), ROT_RIGHT_FLIPPED(5, 90, true), ROT_DOWN_FLIPPED(6, 180, true),
        ROT_LEFT_FLIPPED(7, 270, true);

        private final int value;
        private final int angle;
        private final boolean mirrored;

        IMG_ROTATE(int value, int angle, boolean mirrored) {
            this.value = value;
            this.angle = angle;
            this.mirrored = mirrored;
        }

        public int getAngle() { return angle; }

        public boolean isMirrored() { return mirrored; }

        /**
         * Throws on any value outside 0 to 7 instead of falling back as RETCODEINFO does.
         */
        public static IMG_ROTATE fromValue(int value) {
            for (IMG_ROTATE r : values()) {
                if (r.value == value) {
                    return r;
                }
            }
            throw new IllegalArgumentException("Unknown rotation: " + value);
        }
    }

    /**
     * JNA lays fields out in getFieldOrder order, and the listed names must match the public
     * fields exactly.
     */
    class SIZE extends Structure {
        public int cx;
        public int cy;

        public SIZE() {
        }

        public SIZE(int cx, int cy) {
            this.cx = cx;
            this.cy = cy;
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("cx", "cy");
        }
    }

    class RECT extends Structure {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public RECT() {
        }

        /**
         * Reads the structure from existing native memory at p; for element n of a native array,
         * pass p offset by n times size().
         */
        public RECT(Pointer p) {
            super(p);
            read();
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("left", "top", "right", "bottom");
        }
    }

    class IMG_INFO extends Structure {
        /**
         * Nested structures are embedded by value, so both sizes sit inline as four ints.
         */
        public SIZE Size = new SIZE();
        public SIZE DPI = new SIZE();
        public int BytesPerLine;
        /**
         * By default JNA maps a boolean field to a 4-byte native int, while BitsPerPixel stays a
         * 2-byte short.
         */
        public boolean IsPalette;
        public short BitsPerPixel;

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("Size", "DPI", "BytesPerLine", "IsPalette", "BitsPerPixel");
        }
    }

    class ZONE extends Structure {
        /**
         * The bounding box is embedded inline, ahead of the three ints.
         */
        public RECT rectBBox = new RECT();
        public int fm;
        public int rm;
        public int filter;

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("rectBBox", "fm", "rm", "filter");
        }
    }

    /** Times in milliseconds and counts of the last recognition. */
    class STATISTIC extends Structure {
        public int iScanTime;
        public int iPreprocTime;
        public int iDecompTime;
        public int iReadingTime;
        public int iRecognitionTime;
        public int iWordNumber;
        public int iChrNumber;
        public int iChrRejected;

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("iScanTime", "iPreprocTime", "iDecompTime", "iReadingTime", "iRecognitionTime",
                    "iWordNumber", "iChrNumber", "iChrRejected");
        }
    }

    class PREPROC_INFO extends Structure {
        /**
         * Holds an IMG_ROTATE value; IMG_ROTATE.fromValue turns it into an angle and a mirroring
         * flag.
         */
        public int Rotation;
        /**
         * The length of 8 is part of the layout, because JNA sizes the structure from the array
         * length, so an array of another size shifts every later field.
         */
        public double[] Matrix = new double[8];
        public int Slope;
        public int Flags;

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("Rotation", "Matrix", "Slope", "Flags");
        }
    }

    /**
     * One element of the array kRecGetModulesInfo returns.
     */
    class KRECMODULEINFO extends Structure {
        public int InitError;
        public int Version;

        public KRECMODULEINFO() {
        }

        public KRECMODULEINFO(Pointer p) {
            super(p);
            read();
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("InitError", "Version");
        }
    }

    /**
     * One recognised character. Coordinates are pixels of the OCR image; makeup holds the line,
     * zone and orientation flags; err is the kernel's doubt about the character (0 = sure,
     * 100 = rejected); fontSize is the character height in pixels.
     */
    class LETTER extends Structure {
        /**
         * The makeup flags are bits: EOL is bit 0, EOZ is bit 1, and orientation is the field in
         * bits 4 to 6; for example, makeup 0x0021 marks a line end in right orientation.
         */
        public static final short MAKEUP_EOL = 0x0001;
        public static final short MAKEUP_EOZ = 0x0002;
        public static final short MAKEUP_ORIENT_MASK = 0x0070;
        public static final short MAKEUP_ORIENT_NORMAL = 0x0000;
        public static final short MAKEUP_ORIENT_LEFT = 0x0010;
        public static final short MAKEUP_ORIENT_RIGHT = 0x0020;
        public static final short MAKEUP_ORIENT_VERTICAL = 0x0040;

        public short left;
        public short top;
        public short width;
        public short height;
        public short zone;
        /**
         * A 16-bit character code; casting the short to char keeps all 16 bits, so codes above
         * 0x7FFF, which are negative as shorts, come out right.
         */
        public short code;
        public short makeup;
        public short fontAttrib;
        public short fontSize;
        public short baseLine;
        public short lang;
        public short err;

        public LETTER() {
        }

        public LETTER(Pointer p) {
            super(p);
            read();
        }

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("left", "top", "width", "height", "zone", "code", "makeup", "fontAttrib",
                    "fontSize", "baseLine", "lang", "err");
        }

        public boolean isSpace() {
            // Character.isWhitespace excludes no-break spaces such as U+00A0, so those do not
            // count as spaces here.
            return Character.isWhitespace((char) code);
        }

        public boolean isEOL() {
            return (makeup & MAKEUP_EOL) != 0;
        }

        /** A space the kernel puts at a line's end; it stands for the line break. */
        public boolean isEOLSpace() {
            return isSpace() && isEOL();
        }

        public boolean isEOZ() {
            return (makeup & MAKEUP_EOZ) != 0;
        }

        public float getConfidence() {
            // err is clamped to 0..100 first; for example, err 25 gives 0.75, err 130 gives 0, and
            // a negative err gives 1.
            return 1f - Math.max(0, Math.min(100, err)) / 100f;
        }

        /** The font size in points, from the pixel height at the given vertical resolution. */
        public float getFontSize(double dpiY) {
            // Uses 72 points per inch: a 40-pixel height at 300 dpi gives 9.6 pt, while a dpiY of
            // 0 gives an infinite or NaN result.
            return (float) (fontSize * 72.0 / dpiY);
        }

        public boolean isOrientationNormal() {
            // The whole masked field is compared, so at most one orientation test is true, and a
            // field value such as 0x0030 matches none of them.
            return (makeup & MAKEUP_ORIENT_MASK) == MAKEUP_ORIENT_NORMAL;
        }

        public boolean isOrientationLeft() {
            return (makeup & MAKEUP_ORIENT_MASK) == MAKEUP_ORIENT_LEFT;
        }

        public boolean isOrientationRight() {
            return (makeup & MAKEUP_ORIENT_MASK) == MAKEUP_ORIENT_RIGHT;
        }

        public boolean isOrientationVertical() {
            return (makeup & MAKEUP_ORIENT_MASK) == MAKEUP_ORIENT_VERTICAL;
        }
    }
}
