/*
 * Drives a native OCR kernel loaded through JNA. A synchronized static Initialize loads the
 * library, applies a license and starts the kernel once per process, and shutdown stops it. Each
 * instance creates and owns one kernel settings collection (_sid), which holds its settings,
 * output format and statistics. Each OCR call follows the same path: load the image from a file
 * page or a raw buffer, preprocess it, optionally insert zones, recognize, then export files or
 * read letters and zones back into RecData or SimpleTextResult, and free the kernel image in a
 * finally block. The static flags _inited and _badstate gate every call, and every native return
 * code passes through checkErr. The usual order is Initialize, construct, setSettings, OCR calls,
 * close, then shutdown.
 */
package daltetec.nuance;

import com.miriria.tc.model.object.NuanceOcrConfig;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.StringUtils;

import daltetec.extract.ImageFormatNotSupportedException;
import daltetec.freeimage.FreeImageHelper;
import daltetec.graphics.NImage;
import daltetec.nuance.NuanceKernelLib.DTXTOUTPUTFORMATS;
import daltetec.nuance.NuanceKernelLib.IMAGEINDEX;
import daltetec.nuance.NuanceKernelLib.IMG_INFO;
import daltetec.nuance.NuanceKernelLib.KRECMODULEINFO;
import daltetec.nuance.NuanceKernelLib.KRECMODULES;
import daltetec.nuance.NuanceKernelLib.LETTER;
import daltetec.nuance.NuanceKernelLib.MANAGE_LANG;
import daltetec.nuance.NuanceKernelLib.PREPROC_INFO;
import daltetec.nuance.NuanceKernelLib.RECOGNITIONMODULE;
import daltetec.nuance.NuanceKernelLib.RECT;
import daltetec.nuance.NuanceKernelLib.RETCODEINFO;
import daltetec.nuance.NuanceKernelLib.SIZE;
import daltetec.nuance.NuanceKernelLib.STATISTIC;
import daltetec.nuance.NuanceKernelLib.ZONE;
import daltetec.nuance.RecognitionSettings.Tradeoff;
import daltetec.util.SensitiveLogger;

/**
 * Class to call Nuance OCR functionality
 */
public class Nuance implements AutoCloseable {

    private final static Logger LOG = LogManager.getLogger(Nuance.class);
    private final static Logger sensitiveLOG = LogManager.getLogger(SensitiveLogger.class);

    private static final String KERNEL_TIMEOUT_HARD;
    private static final String KERNEL_TIMEOUT_SOFT;
    private static final String KERNEL_OCRMGR_PREFERACCURATEENGINE;
    private static final String KERNEL_OCRMGR_PDF_PROCESSINGMODE;
    private static final String KERNEL_OCRMGR_PDF_RECOGNITIONMODE;
    private static final String KERNEL_IMG_MAX_PIX_X;
    private static final String KERNEL_IMG_MAX_PIX_Y;

    /**
     * Kernel return codes that this class checks by value. checkErr reacts to API_HARDTIMEOUT_ERR
     * itself; the other codes are there for callers to compare against.
     */
    public static class RECERR {
        //returned by recognition functions if cannot recognize any characters.
        public static final int NO_TXT_WARN       = 313602;
        //returned after recognition functions if recognition did not finish because of the timeout limit was reached
        public static final int API_TIMEOUT_ERR = -2147171305;
        /**
         * checkErr sets _badstate as soon as it sees this code, so a hard timeout makes the kernel
         * unusable for the rest of the process.
         */
        public static final int API_HARDTIMEOUT_ERR = -2147171299;

        /**
         * freeImage returns this same 0 when it has no image to free.
         */
        public static final int REC_OK = 0;
    }

    /**
     * Working recognition modules, filled once in Initialize and shared by all instances.
     * chkModule checks zone recognition modules against this set.
     */
    private static EnumSet<KRECMODULES> _nModules = EnumSet.noneOf(KRECMODULES.class);

    //after a fatal error the kernel is in an unpredictable state, do not try to use it after that
    private static volatile boolean _badstate = false;

    /**
     * The library proxy, shared by all instances. After Initialize it is wrapped so that only one
     * native call at a time runs across all threads.
     */
    private static NuanceKernelLib _lib;
    /**
     * Set true only after license and kernel init succeed. shutdown sets it back to false.
     */
    private static volatile boolean _inited = false;
    /**
     * This instance's settings-collection handle, passed to nearly every native call. It stays 0
     * until the constructor succeeds.
     */
    private int _sid = 0;
    /**
     * Set by close. After that, init makes every instance method throw.
     */
    private boolean _closed = false;

    /**
     * Null until setSettings is called. The buffer overload of getSimpleOCRResult without
     * ZoneSettings reads its type and filter, so it needs setSettings first.
     */
    private GlobalSettings _settings;

    /**
     * Message texts and kernel setting names, built by the static block and used by index
     * throughout the class.
     */
    private static final String[] strings;

    static {
        //decodes the string table, stored as length-prefixed parts in two chunks
        final char[] keys = {54, 47, 39, 33, 58, 74, 118};
        // 73 slots are enough for the highest index used, which is 72.
        String[] decoded = new String[73];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char partLength = '\f';
        int pos = -1;
        boolean lastChunk = false;
        // Each pass takes the next part of the current chunk, XORs each char with the key chars in
        // turn, and interns the result. The char after a part gives the next part's length. When
        // the first chunk runs out, the second chunk starts with its own first length, and the
        // loop ends after the second chunk.
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ keys[k % keys.length]);
            }
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < encodedLength) {
                partLength = encoded.charAt(pos);
            } else if (!lastChunk) {
                encoded = "";
                encodedLength = encoded.length();
                partLength = ')';
                pos = -1;
                lastChunk = true;
            } else {
                break;
            }
        }
        strings = decoded;
        // These static finals can only be assigned once the table has been filled, so they are set
        // at the end of the block.
        KERNEL_TIMEOUT_SOFT = strings[52];
        KERNEL_OCRMGR_PDF_RECOGNITIONMODE = strings[28];
        KERNEL_OCRMGR_PREFERACCURATEENGINE = strings[47];
        KERNEL_OCRMGR_PDF_PROCESSINGMODE = strings[5];
        KERNEL_IMG_MAX_PIX_Y = strings[54];
        KERNEL_TIMEOUT_HARD = strings[13];
        KERNEL_IMG_MAX_PIX_X = strings[31];
    }

    /**
     * Initialize Nuance CSDK kernel.
     * @param licenseTicket the Nuance license ticket string
     * @throws NuanceException if something went wrong
     */
    public static synchronized void Initialize(String licenseTicket) throws NuanceException {
        // A kernel that has failed before is never re-initialized, even by a fresh call to
        // Initialize.
        if (_badstate) {
            throw new NuanceException(strings[24]);
        }
        // Later calls do nothing once the kernel is running, so concurrent or repeated callers
        // share one kernel.
        if (!_inited) {
            if (licenseTicket == null) {
                throw new IllegalArgumentException(strings[15]);
            }
           // Options for the JNA loader. On Linux one option is set to 1.
           Map<String,Object> options = new HashMap<String, Object>();

           if (Platform.isWindows()) {
               NativeLibrary.getInstance(strings[12]).getFile().getParentFile();
           } else if (Platform.isLinux()) {
               options.put(strings[9], 1);
           }

           try {
                // If the library cannot be linked, _badstate is set, so every later call fails at
                // once instead of trying to load again.
                _lib = (NuanceKernelLib) Native.loadLibrary(strings[12], NuanceKernelLib.class, options);
            } catch (UnsatisfiedLinkError ule) {
                _badstate = true;
                throw new NuanceException(strings[23], ule);
            }

            File file = null;
            try {
                //write the license to a temp file, the kernel takes a file name
                file = LicenseFile.toTempFile();

                // JNA's synchronizedLibrary makes each call through _lib hold one lock. Native
                // calls from instances on different threads therefore run one at a time.
                _lib = (NuanceKernelLib) Native.synchronizedLibrary(_lib);
                // License warnings are accepted, but any warning from kernel init is raised,
                // because the one-argument checkErr is strict.
                checkErr(_lib.kRecSetLicenseW(toWString(file.getAbsolutePath()), toWString(licenseTicket)), true /* warnings are treated as OK */);
                checkErr(_lib.kRecInitW(toWString(strings[6]), toWString(strings[21])));
            } catch (IOException ioex) {
                // A failure to write the license temp file is raised as an unchecked exception,
                // and _inited stays false.
                throw new RuntimeException(strings[40], ioex);
            } finally {
                //license file no longer needed
                if (file != null) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            // This must come before getWorkingModules, because that method calls initStatic, which
            // throws while _inited is false.
            _inited = true;
            _nModules.clear();
            _nModules.addAll(getWorkingModules());

            int kernelVersion = _lib.kRecGetVersion();
            // The kernel reports its version as one integer. For example, 2105 gives 21 by integer
            // division by 100 and 5 by the remainder.
            LOG.info(String.format(strings[25], kernelVersion/100, kernelVersion%100));
            NuanceOcrConfig.ENGINE_VERSION = kernelVersion;

            // Lists every module with its version or its init error.
            LOG.trace(strings[8], StringUtils.listToString(strings[27], getModuleInfo()));
        }
    }

    /**
     * Reads only the volatile flag. It can be true while _badstate is also true.
     */
    public static boolean isInitialized() {
        return _inited;
    }

    /**
     * Shutdown Nuance CSDK kernel
     * @throws NuanceException if something went wrong
     */
    public static void shutdown() throws NuanceException {
        // Calling this when the kernel is not running does nothing.
        if (!_inited) {
            return;
        }
        if (_lib != null) {
            // Warnings from the kernel quit are tolerated.
            checkErr(_lib.kRecQuit(), true /* warnings are treated as OK */);
        }
        // After the native library is released and _inited is cleared, existing instances fail in
        // init. _badstate is left unchanged, so a process that failed before still refuses to run.
        NativeLibrary.getInstance(strings[45]).dispose();
        _inited = false;
    }

    /**
     * Init new nuance OCR session for specific thread
     * @throws NuanceException if something went wrong
     */
    public Nuance() throws NuanceException {
        // Needs a running kernel. It throws if Initialize has not run or the kernel is in a bad
        // state.
        init();
        int sid = _lib.kRecCreateSettingsCollection(-1);
        // A negative handle means no settings collection was created, and the instance is never
        // returned.
        if (sid < 0) {
            throw new NuanceException(strings[30]);
        }
        LOG.info(String.format(strings[16], sid));
        _sid = sid;
    }

    @Override
    public void close() throws NuanceException {
        // init rejects a closed instance, so a second close throws. close also throws after
        // shutdown.
        init();
        // Only a positive handle is deleted, with warnings tolerated. If deletion raises an error,
        // _closed stays false.
        if (_sid > 0) {
            checkErr(_lib.kRecDeleteSettingsCollection(_sid), true);
        }
        _closed = true;
    }

    public void setSettings(NuanceOcrConfig nuanceOcrConfig) throws NuanceException {
        init();
        // Converts the config into GlobalSettings and applies it to this instance's collection.
        this.setSettings(GlobalSettings.fromNuanceOcrConfig(nuanceOcrConfig));
    }

    /**
     * Set OCR Settings for this thread
     * @param settings the settings
     * @throws NuanceException if something went wrong
     */
    public void setSettings(GlobalSettings settings) throws NuanceException {
        init();
        // The settings are stored before being pushed, so the no-ZoneSettings getSimpleOCRResult
        // overload uses them even if setParams fails part way.
        _settings = settings;
        setParams();
    }

    /**
     * Reset settings for this thread to their default
     * @throws NuanceException if something went wrong
     */
    public void resetSettings() throws NuanceException {
        init();
        // Resets only the kernel collection. _settings keeps its old value, so later simple-OCR
        // calls still take type and filter from it.
        checkErr(_lib.kRecSetDefaults(_sid));
    }

    /**
     * Is Nuance in an unstable/unknown state?
     * @return true if yes
     */
    public boolean isInBadState() {
        return _badstate;
    }

    /**
     * Runs the OCR on an image file and writes the requested outputs
     * @param nocrResultFile the source image file
     * @param frame page index of the image
     * @param xmlCoordFile XML file (may be null)
     * @param textFile text output file (may be null)
     * @param structuredFile Structured TXT output file (may be null)
     * @param statsFile Statistics text file (may be null)
     * @param iotFile PDF output file (may be null)
     * @throws NuanceException if something went wrong in Nuance OCR
     */
    public void saveOcrResults(File nocrResultFile, int frame, String xmlCoordFile, String textFile, String structuredFile, String statsFile, String iotFile) throws NuanceException {
        // The image is loaded, preprocessed and recognized once, and each requested output is then
        // exported from that same recognized image.
        init();
        PointerByReference firef = null;
        try {
            StopWatch sw = StopWatch.createStarted();
            firef = recImage(nocrResultFile, frame);
            // imageTime covers load, preprocessing and recognition only.
            long imageTime = sw.getTime();
            if (textFile != null && textFile.length() > 0) {
                delTempFile(textFile);
                // The output format is part of the session state, so it is set again before each
                // export, and each target file is deleted first.
                checkErr(_lib.kRecSetDTXTFormat(_sid, DTXTOUTPUTFORMATS.DTXT_TXTS.getValue()));
                checkErr(_lib.kRecConvert2DTXTW(_sid, firef, 1, toWString(textFile)));
            }
            if (xmlCoordFile != null && xmlCoordFile.length() > 0) {
                delTempFile(xmlCoordFile);
                checkErr(_lib.kRecSetDTXTFormat(_sid, DTXTOUTPUTFORMATS.DTXT_XMLCOORD.getValue()));
                checkErr(_lib.kRecConvert2DTXTW(_sid, firef, 1, toWString(xmlCoordFile)));
            }
            if (structuredFile != null && structuredFile.length() > 0) {
                delTempFile(structuredFile);
                checkErr(_lib.kRecSetDTXTFormat(_sid, DTXTOUTPUTFORMATS.DTXT_TXTF.getValue()));
                checkErr(_lib.kRecConvert2DTXTW(_sid, firef, 1, toWString(structuredFile)));
            }
            // The watch stops here, so wholeCall covers recognition plus the text, XML and
            // structured exports, but not writing the statistics or the PDF.
            sw.stop();
            long wholeCall = sw.getTime();
            if (statsFile != null && statsFile.length() > 0) {
                STATISTIC ocrStat = new STATISTIC();
                // Statistics come from the settings collection, so they describe the latest
                // recognition done in this session.
                checkErr(_lib.kRecGetStatistics(_sid, ocrStat));
                dumpStats(ocrStat, statsFile, imageTime, wholeCall);
            }
            if (iotFile != null && iotFile.length() > 0) {
                delTempFile(iotFile);
                checkErr(_lib.kRecSetDTXTFormat(_sid, DTXTOUTPUTFORMATS.DTXT_IOTPDF.getValue()));
                checkErr(_lib.kRecConvert2DTXTW(_sid, firef, 1, toWString(iotFile)));
            }
        } finally {
            // Runs even if recImage threw. In that case firef is null and freeImage returns 0
            // without a native call.
            checkErr(freeImage(firef), true);
        }
    }

    public void saveOcrXML(File nocrResultFile, int frame, String xmlString) throws NuanceException {
        init();
        File xmlF = new File(xmlString);
        // An existing file is deleted first. A failed delete becomes a NuanceException before any
        // OCR starts.
        if (xmlF.exists() && xmlF.isFile())
        {
            try {
                Files.deleteIfExists(xmlF.toPath());
            } catch (IOException e) {
                throw new NuanceException(strings[53], e);
            }
        }

        PointerByReference firef = null;
        try {
            firef = recImage(nocrResultFile, frame);
            checkErr(_lib.kRecSetDTXTFormat(_sid, DTXTOUTPUTFORMATS.DTXT_XMLCOORD.getValue()));
            // This export variant names the II_OCR image index explicitly, unlike the plain export
            // in saveOcrResults.
            checkErr(_lib.kRecConvert2DTXTExW(_sid, firef,
                    1, IMAGEINDEX.II_OCR.getValue(), toWString(xmlString)));
        } finally {
            checkErr(freeImage(firef), true);
        }
    }

    /**
     * Runs the OCR on an image file and collects the recognition data
     * @param nocrResultFile The image file to OCR
     * @param page page index for multipage images
     * @return RecData recognition result data
     * @throws NuanceException if something went wrong in Nuance OCR
     */
    public RecData getRecData(File nocrResultFile, int page) throws NuanceException {
        LOG.debug(String.format(strings[50], nocrResultFile.getAbsolutePath(), page));
        RecData recData = null;
        init();
        // A missing file is rejected before any native call.
        if (!nocrResultFile.exists()) {
            throw new NuanceException(strings[44]);
        }
        recData = new RecData();

        StopWatch sw = StopWatch.createStarted();
        //Call our normal image processing
        PointerByReference imgRef = recImage(nocrResultFile, page);
        Pointer imgRefPointer = null;
        try {
            imgRefPointer = imgRef.getValue();
            sw.stop();
            LOG.info(strings[11] + sw.getTime());

            // Records sizes and DPI of both the original and the current processed image before
            // letters are read.
            fillImageInfo(imgRefPointer, recData);

            sw.reset();
            sw.start();
            //populate nocr data from recognized image
            populateRecData(recData, imgRefPointer);
            sw.stop();
            LOG.info(strings[17] + sw.getTime());
        } finally {
            checkErr(freeImage(imgRef), true);
        }
        return recData;
    }

    /**
     * Does the ocr on a raw image buffer as a single zone, using the type and filter of the current settings
     * @throws NuanceException if something went wrong in Nuance OCR
     */
    public SimpleTextResult getSimpleOCRResult(Pointer buffer, int width, int height, int sourceDpi, int pitch, short bpp) throws NuanceException {
        init();
        ZoneSettings zsa = new ZoneSettings();
        // Builds a whole-image zone from the instance settings. It throws a NullPointerException
        // if setSettings has not been called.
        zsa.setType(_settings.getType());
        zsa.setFilter(_settings.getFilter());
        return getSimpleOCRResult(buffer, width, height, sourceDpi, pitch, bpp, zsa);
    }

    /**
     * Do the OCR on an image.
     * @param img The image
     * @param sourceDpi The dpi of the image.
     * @param zoneSettings The recognition settings of the zone covering the whole image
     * @return An OCR result containing plain text and confidence information
     */
    public SimpleTextResult getSimpleOCRResult(BufferedImage img, int sourceDpi, ZoneSettings zoneSettings) throws NuanceException {
        init();

        // Converts the AWT image to a FreeImage bitmap and then to a layout the kernel accepts.
        // This overload passes false as the second conversion flag, while the two-argument
        // overload passes true.
        Pointer fiPointer = FreeImageHelper.imageToFIBmp(img);

        Pointer transformedPointer = FreeImageHelper.convertToProcessableType(fiPointer, false, false, true);

        NImage im = null;

        try {
            // The pixels become a top-down NImage whose rows are aligned to byte boundaries. The
            // aligned image's stride is passed on as the pitch.
            im = FreeImageHelper.toNImage(transformedPointer, true);
            im.topDown = true;
            im = im.getAlignedInByteBoundary(1, true);

            // Size checks make sure the conversion did not change the image dimensions, because
            // the zone rectangle is built from these width and height values.
            if (im.width != img.getWidth()) {
                throw new NuanceException(String.format(strings[22], im.width, img.getWidth()));
            }
            if (im.height != img.getHeight()) {
                throw new NuanceException(String.format(strings[58], im.height, img.getHeight()));
            }

            return getSimpleOCRResult(im.getBuffer(true),
                        im.width, im.height, sourceDpi, im.stride, (short) im.bpp, zoneSettings);
        } finally {
            // The NImage memory is released whether recognition succeeds or not.
            if (im!=null) {
                im.free();
            }
        }
    }

    /**
     * Do the OCR on an image.
     * @param img The image
     * @param sourceDpi The dpi of the image.
     * @return An OCR result containing all text information
     */
    public SimpleTextResult getSimpleOCRResult(BufferedImage img, int sourceDpi) throws NuanceException {
        init();

        Pointer fiPointer = FreeImageHelper.imageToFIBmp(img);

        Pointer transformedPointer = FreeImageHelper.convertToProcessableType(fiPointer, true, false, true);

        NImage im = null;

        try {
            im = FreeImageHelper.toNImage(transformedPointer, true);
            im.topDown = true;
            im = im.getAlignedInByteBoundary(1, true);

            if (im.width != img.getWidth()) {
                throw new NuanceException(String.format(strings[33], im.width, img.getWidth()));
            }
            if (im.height != img.getHeight()) {
                throw new NuanceException(String.format(strings[48], im.height, img.getHeight()));
            }

            // This delegates to the overload that takes zone type and filter from the instance
            // settings, so setSettings must have been called.
            return getSimpleOCRResult(im.getBuffer(true),
                        im.width, im.height, sourceDpi, im.stride, (short) im.bpp);
        } finally {
            if (im!=null) {
                im.free();
            }
        }
    }

    public SimpleTextResult getSimpleOCRResult(Pointer buffer, int width, int height, int sourceDpi, int pitch,
                                               short bpp, ZoneSettings recSets) throws NuanceException {
        init();

        // Recognizes the buffer with one zone covering the whole image. recImage already checks
        // that the kernel reports exactly one zone.
        PointerByReference imgRef = recImage(buffer, width, height, sourceDpi, pitch, bpp, recSets);

        Pointer imgRefPointer = null;
        RecData recData = new RecData();
        try {
            imgRefPointer = imgRef.getValue();
            fillImageInfo(imgRefPointer, recData);
            //populate nocr data from recognized image
            populateRecData(recData, imgRefPointer);

            // A second check on the letters and zones read back, since zone 0 is assumed below.
            if (recData.zones.length != 1) {
                throw new NuanceException(String.format(strings[10], recData.zones.length));
            }
        } finally {
            checkErr(freeImage(imgRef), true);
        }
        SimpleTextResult res = new SimpleTextResult();
        // Zone index 0 matches the single zone inserted by recImage.
        updateSimpleResult(recData, 0, res);
        if (sensitiveLOG.isDebugEnabled()) {
            sensitiveLOG.debug(res.text);
        }
        return res;
    }

    public int getDetectedOrientation(File nocrSourceImage, int page) throws NuanceException {
        init();
        PreProcessInfo ppi = getPreProcessInfo(nocrSourceImage, page);
        // Only preprocessing runs, with no recognition. The rotation comes from the kernel's
        // preprocessing info.
        return ppi.getRotation();
    }

    public PreProcessInfo getPreProcessInfo(File sourceImage, int page) throws NuanceException {
        init();
        // If preProcImage throws, it has already freed the image. Otherwise the finally block
        // frees it after the info has been copied out.
        PointerByReference imgRef = preProcImage(sourceImage, page);
        PointerByReference fiPointerRef = null;
        try {
            fiPointerRef = imgRef;
            return getPreProcessInfo(fiPointerRef.getValue());
        } finally {
            checkErr(freeImage(fiPointerRef), true);
        }
    }

    /**
     * Writes the text and confidence of each zone with a nonzero rectangle back into the caller's
     * SimpleZone objects. Zones with zero width or height are skipped and keep their old values.
     */
    public void doZonalOCR(File nocrResultFile, int frame, List<SimpleZone> zones) throws NuanceException {
        LOG.debug(String.format(strings[71], nocrResultFile.getAbsolutePath(), frame, zones.size()));
        RecData recData = null;
        init();
        if (!nocrResultFile.exists()) {
            throw new NuanceException(strings[37]);
        }
        recData = new RecData();

        StopWatch sw = StopWatch.createStarted();
        PointerByReference imgRef = preProcImage(nocrResultFile, frame);
        Pointer imgRefPointer = null;
        try {
            imgRefPointer = imgRef.getValue();

            // Zones must be inserted after preprocessing and before recognition so that the kernel
            // recognizes them.
            Map<Integer, SimpleZone> zoneMap = registerZones(imgRefPointer, zones);
            recPreProcessedImage(imgRef);
            sw.stop();
            LOG.info(strings[14] + sw.getTime());

            fillImageInfo(imgRefPointer, recData);

            sw.reset();
            sw.start();
            //populate nocr data from recognized image
            populateRecData(recData, imgRefPointer);

            // Copies each registered zone's letters into its SimpleZone, using the index map built
            // by registerZones.
            updateZoneData(zoneMap, recData);

            sw.stop();
            if (sensitiveLOG.isDebugEnabled()) {
                zones.forEach(cz -> sensitiveLOG.debug(strings[38],
                        cz.rect.toString(), cz.text));
            }
            LOG.info(strings[69] + sw.getTime());
        } finally {
            checkErr(freeImage(imgRef), true);
        }
    }

    /**
     * Builds zone settings from config alone, without touching the kernel, so it can be called
     * before Initialize.
     */
    public static ZoneSettings getZoneSettings(NuanceOcrConfig nuanceOcrConfig) throws NuanceException {
        ZoneSettings zs = new ZoneSettings();
        zs.setType(RecognitionSettings.RecType.fromSettings(nuanceOcrConfig));
        zs.setZoneType(RecognitionSettings.ZoneType.fromSettings(nuanceOcrConfig));
        zs.setFilter(RecognitionSettings.RecFilter.fromSettings(nuanceOcrConfig));
        return zs;
    }

    public void setDefaultFilter(RecognitionSettings.RecFilter recFilter) throws NuanceException {
        init();
        // Sets the session-wide default character filter that zones use unless they set their own.
        checkErr(_lib.kRecSetDefaultFilter(_sid, recFilter.getVal()));
    }

    public void setPlusFilter(String plusChars) throws NuanceException {
        init();
        // The text is passed as a null-terminated wide string.
        Pointer p = toWString(plusChars);
        checkErr(_lib.kRecSetFilterPlus(_sid, p));
    }

    public static List<String> getModuleInfo() throws NuanceException {
        // Checks only _inited, not _badstate, because the module list is still readable after a
        // hard timeout.
        if (!_inited) {
            //we need the KernelLib to be initialized
            throw new NuanceException(strings[39]);
        }
        KRECMODULEINFO[] modules = getRecModuleInfo();

        List<String> moduleList = new ArrayList<>(modules.length);
        for (int i = 0; i < modules.length; i++) {
            KRECMODULEINFO cmodinfo = modules[i];
            // The i-th entry from the kernel is taken as the i-th KRECMODULES constant, so the
            // kernel's order must match the enum order.
            KRECMODULES cmodule = KRECMODULES.values()[i];
            if (cmodinfo.InitError != 0) {
                moduleList.add(String.format(strings[55], cmodule, getErrorDescr(cmodinfo.InitError)));
            } else {
                moduleList.add(String.format(strings[61], cmodule, cmodinfo.Version));
            }
        }


        return moduleList;
    }

    public static List<RECOGNITIONMODULE> getWorkingRecModules() throws NuanceException {
        initStatic();
        List<RECOGNITIONMODULE> outList = new ArrayList<>();
        List<KRECMODULES> wmlist = getWorkingModules();
        for (RECOGNITIONMODULE mod : RECOGNITIONMODULE.values()) {
            KRECMODULES mmod = mod.getRequiredModule();
            // Recognition modules with no required kernel module are left out here, although
            // chkModule lets them pass.
            if (mmod!=null && wmlist.contains(mmod)) {
                outList.add(mod);
            }
        }
        return outList;
    }

    public static List<KRECMODULES> getWorkingModules() throws NuanceException {
        initStatic();
        KRECMODULEINFO[] modules = getRecModuleInfo();
        List<KRECMODULES> outList = new ArrayList<>();
        for (int i = 0; i < modules.length; i++) {
            KRECMODULEINFO cmodinfo = modules[i];
            KRECMODULES cmodule = KRECMODULES.values()[i];
            // A module counts as working only if it reports no init error and a positive version.
            if (cmodinfo.InitError == 0 && cmodinfo.Version > 0) {
                outList.add(cmodule);
            }
        }
        return outList;
    }

    private static KRECMODULEINFO[] getRecModuleInfo() throws NuanceException {
        PointerByReference pbfModulesInfo = new PointerByReference();
        IntByReference nModulesInfo = new IntByReference();
        checkErr(_lib.kRecGetModulesInfo(pbfModulesInfo, nModulesInfo));
        // The info array lives in kernel memory. It is read into Java structures starting at the
        // returned pointer.
        KRECMODULEINFO impi = new KRECMODULEINFO(pbfModulesInfo.getValue());
        KRECMODULEINFO[] modules = getArray(impi, KRECMODULEINFO.class, nModulesInfo.getValue());
        return modules;
    }

    private static void chkModule(RECOGNITIONMODULE mod) throws NuanceException {
        KRECMODULES reqmod = mod.getRequiredModule();
        if (reqmod!=null && !isModuleUsable(reqmod)) {
            throw new NuanceException(String.format(strings[62], reqmod, mod));
        }
    }

    private static boolean isModuleUsable(KRECMODULES mod) {
        return _nModules.contains(mod);
    }

    private static <T extends Structure> T[] getArray(T impi, Class<T> clazz, int nModulesInfo) {
        // For zero or negative counts, an empty typed array is made through reflection instead of
        // reading kernel memory.
        if (nModulesInfo > 0) {
            return (T[])impi.toArray(nModulesInfo);
        }
        return (T[])Array.newInstance(clazz, 0);
    }

    public static boolean testMask(short wfs1, short wfs2) {
        // True when every bit of wfs2 is also set in wfs1. For example, 0b0110 with 0b0100 gives
        // true, while 0b0110 with 0b0011 gives false, because 0b0010 is not 0b0011.
        return (wfs1&wfs2)==wfs2;
    }

    public static Boolean testMask1Not2(short wfs, short op1, short op2) {
        boolean op1Res = testMask(wfs, op1);
        boolean op2Res = testMask(wfs, op2);
        // Returns TRUE when only op1 is fully present, FALSE when only op2 is, and null when both
        // or neither are. For example, wfs 0b01 with op1 0b01 and op2 0b10 gives TRUE.
        return op1Res^op2Res ? (op1Res ? Boolean.TRUE : Boolean.FALSE) : null;
    }

    private void init() throws NuanceException {
        // Checks run in order: bad state, then not initialized, then closed, so each gets its own
        // message.
        initStatic();
        if (_closed) {
            throw new NuanceException(strings[29]);
        }
    }

    private static void initStatic() throws NuanceException {
        if (_badstate) {
            throw new NuanceException(strings[18]);
        }
        if (!_inited) {
            throw new NuanceException(strings[3]);
        }
    }

    private static void checkErr(int err, boolean ignorable) throws NuanceException {
        // This comes before the error lookup, so the bad state is recorded even if the lookup or a
        // later step throws.
        if (err==RECERR.API_HARDTIMEOUT_ERR) {
            _badstate = true;
        }
        PointerByReference errtextRef = new PointerByReference();
        // The kernel maps the code to a class (OK, warning, image error and so on) and a text.
        RETCODEINFO retc = RETCODEINFO.fromValue(_lib.kRecGetErrorInfo(err, errtextRef));
        Pointer errTextPtr = errtextRef.getValue();
        String errText = errTextPtr.getString(0, strings[65]);
        String errMsg = String.format(strings[43], err, errText);
        // Cases fall through on purpose. A warning is only logged when ignorable. A non-ignorable
        // warning goes on to the image-error check, which throws ImageFormatNotSupportedException
        // for one specific error text. Every other case, including a non-matching image error,
        // ends in the default NuanceException.
        switch (retc) {
            case RET_OK:
                break;
            case RET_WARNING:
                LOG.warn(errMsg);
                if (ignorable) {
                    break;
                }
            case RET_IMAGE_ERROR:
                if (strings[63].equals(errText)) {
                    throw new ImageFormatNotSupportedException(new NuanceException(errMsg, err, retc));
                }
            default:
                throw new NuanceException(errMsg, err, retc);
        }

    }

    /**
     * Like checkErr, this builds the message but never throws, and it ignores the code's class.
     * getModuleInfo uses it for module init errors.
     */
    private static String getErrorDescr(int err) {
        PointerByReference errtextRef = new PointerByReference();
        _lib.kRecGetErrorInfo(err, errtextRef);
        Pointer errTextPtr = errtextRef.getValue();
        String errText = errTextPtr.getString(0, strings[34]);
        String errMsg = String.format(strings[59], err, errText);
        return errMsg;
    }

    /**
     * Strict form: warnings also throw.
     */
    private static void checkErr(int err) throws NuanceException {
        checkErr(err, false);
    }

    private int freeImage(PointerByReference fiPointer) {
        // A null reference or a null image pointer means there is nothing to free. This happens
        // when loading failed or never ran.
        if (fiPointer!=null && !fiPointer.getValue().equals(Pointer.NULL)) {
            return _lib.kRecFreeImg(fiPointer.getValue());
        }
        return 0;
    }

    private static Pointer toWString(String input) {
        try {
            // The string is encoded with the charset named in the table. Two zero bytes are then
            // added so the kernel sees a terminated wide string, and any encoding exception
            // becomes unchecked.
            byte[] bytes = input.getBytes(strings[49]);
            Memory pm = new Memory(bytes.length + 2); //room for the terminating wide null character
            pm.write(0, bytes, 0, bytes.length);
            pm.setShort(bytes.length, (short)0);
            return pm;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    private String loadText(String file) throws IOException {
        // Reads the whole file with the platform default charset.
        return new String(Files.readAllBytes(Paths.get(file)));
    }

    private void delTempFile(String filePath) {
        if (filePath != null) {
            File f = new File(filePath);
            // The result of delete is ignored. If the file cannot be removed, the kernel export
            // that follows runs anyway.
            if (f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * Closes the writer by hand on both paths. On failure, the writer is closed and the original
     * throwable is rethrown, unless closing itself fails, which replaces it with a
     * NuanceException. On success, a close failure is also a NuanceException. Buffered text is
     * only flushed on close, so write errors can first show up there.
     */
    private void dumpStats(STATISTIC ocrStat, String statsFile, long imageTime, long wholeCall) throws NuanceException {
        String statsStr = getStatsString(ocrStat, imageTime, wholeCall);
        Writer w = null;
        try {
            try {
                w = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(statsFile), strings[32]));
                w.write(statsStr);
            } catch (IOException ioe) {
                throw new NuanceException(strings[64], ioe);
            }
        } catch (Throwable t) {
            try {
                if (w != null) {
                    w.close();
                }
            } catch (IOException ioe) {
                throw new NuanceException(strings[26], ioe);
            }
            throw t;
        }
        try {
            if (w != null) {
                w.close();
            }
        } catch (IOException ioe) {
            throw new NuanceException(strings[46], ioe);
        }
    }

    private String getStatsString(STATISTIC ocrStat, long imageTime, long wholeCall) {
        StringBuilder sb = new StringBuilder();
        // The total adds scan, preprocessing, decomposition and reading times but not
        // iRecognitionTime, which is listed on its own line. For example, 10+20+5+100 gives 135.
        int totalNuanceRouTime = ocrStat.iScanTime + ocrStat.iPreprocTime + ocrStat.iDecompTime + ocrStat.iReadingTime;

        sb.append(strings[72]).append(imageTime).append('\n');
        sb.append(strings[70]).append(wholeCall).append('\n');

        sb.append(strings[68]).append(totalNuanceRouTime).append('\n');
        sb.append(strings[36]).append(ocrStat.iScanTime).append('\n');
        sb.append(strings[66]).append(ocrStat.iPreprocTime).append('\n');
        sb.append(strings[19]).append(ocrStat.iDecompTime).append('\n');
        sb.append(strings[42]).append(ocrStat.iRecognitionTime).append('\n');
        sb.append(strings[4]).append(ocrStat.iReadingTime).append('\n');
        sb.append(strings[0]).append(ocrStat.iWordNumber).append('\n');
        sb.append(strings[7]).append(ocrStat.iChrNumber).append('\n');
        sb.append(strings[20]).append(ocrStat.iChrRejected).append('\n');

        return sb.toString();
    }

    /**
     * Preprocesses and then recognizes the image. If recognition fails, the image is freed before
     * rethrowing, so callers only ever get a live handle, which they must free.
     */
    private PointerByReference recImage(File nocrResultFile, int page) throws NuanceException {
        init();
        PointerByReference imgRef = preProcImage(nocrResultFile, page);

        try {
            recPreProcessedImage(imgRef);
        } catch (NuanceException | RuntimeException e) {
            freeImage(imgRef);
            throw e;
        }
        return imgRef;
    }

    /**
     * Same as the file variant but for a raw buffer, letting the kernel recognize the page without
     * inserted zones.
     */
    private PointerByReference recImage(Pointer imageBuffer, int width, int height, int sourceDpi, int pitch,
                                        short bpp) throws NuanceException {
        init();
        PointerByReference imgRef = preProcImage(imageBuffer, width, height, sourceDpi, pitch, bpp);

        try {
            recPreProcessedImage(imgRef);
        } catch (NuanceException | RuntimeException e) {
            freeImage(imgRef);
            throw e;
        }
        return imgRef;
    }

    private PointerByReference recImage(Pointer imageBuffer, int width, int height, int sourceDpi, int pitch,
                                        short bpp, ZoneSettings recSets) throws NuanceException {
        init();
        PointerByReference imgRef = preProcImage(imageBuffer, width, height, sourceDpi, pitch, bpp);

        try {
            // Inserts one zone covering the whole image, from (0,0) to (width,height), using the
            // given zone settings, before recognition starts.
            addZoneToPage(imgRef.getValue(), new RecZone(new Rectangle(0, 0, width, height), recSets));

            recPreProcessedImage(imgRef);


            IntByReference ibr = new IntByReference();
            checkErr(_lib.kRecGetOCRZoneCount(imgRef.getValue(), ibr));
            // Exactly one zone must come out of recognition. Any other count frees the image and
            // throws.
            if (ibr.getValue() != 1) {
                throw new NuanceException(String.format(strings[1], ibr.getValue()));
            }
        } catch (NuanceException | RuntimeException e) {
            freeImage(imgRef);
            throw e;
        }

        return imgRef;
    }

    /**
     * Loads and preprocesses a page of an image file
     * @param sourceImage the image file
     * @param page the page index
     * @throws NuanceException if something went wrong in Nuance OCR
     */
    private PointerByReference preProcImage(File sourceImage, int page) throws NuanceException {
        init();
        PointerByReference imgRef = new PointerByReference();
        // Load warnings are tolerated, but preprocessing is strict. If loading throws, no image is
        // freed here.
        checkErr(_lib.kRecLoadImgFW(_sid, toWString(sourceImage.getAbsolutePath()), imgRef, page), true);
        try {
            checkErr(_lib.kRecPreprocessImg(_sid, imgRef.getValue()));
        } catch (NuanceException | RuntimeException e) {
            freeImage(imgRef);
            throw e;
        }
        return imgRef;
    }

    /**
     * Actually prepare the image for recognition
     * @param imageBuffer Memory pointer to the RAW image for a single page
     * @param width of the image in pixels
     * @param height of the image in pixels
     * @param sourceDpi The image resolution of the image in dpi
     * @param pitch The stride of the image in bytes
     * @param bpp The bit depth of the pixels. Possible values are 1, 4, or 8
     * @throws NuanceException if something went wrong in Nuance OCR
     */
    private PointerByReference preProcImage(Pointer imageBuffer, int width, int height, int sourceDpi, int pitch, short bpp) throws NuanceException {
        init();

        // Only 1, 4 and 8 bits per pixel are accepted. Any other depth throws with the value
        // appended to the message.
        switch (bpp) {
            case 1: case 4: case 8:
                PointerByReference imgRef = new PointerByReference();
                IMG_INFO imgInfo = new IMG_INFO();
                imgInfo.Size = new SIZE(width, height);
                // The same resolution is used horizontally and vertically, and the buffer is
                // described as having no palette.
                imgInfo.DPI = new SIZE(sourceDpi, sourceDpi);
                imgInfo.BytesPerLine = pitch;
                imgInfo.IsPalette = false;
                imgInfo.BitsPerPixel = bpp;

                checkErr(_lib.kRecLoadImgM(_sid, imageBuffer, imgInfo, imgRef), true);
                try {
                    checkErr(_lib.kRecPreprocessImg(_sid, imgRef.getValue()));
                } catch (NuanceException | RuntimeException e) {
                    freeImage(imgRef);
                    throw e;
                }
                return imgRef;
            default:
                throw new NuanceException(strings[67] + bpp);
        }
    }


    private void recPreProcessedImage(PointerByReference imgRef) throws NuanceException {
        // Warnings from recognition are tolerated, so a page that finishes with a warning still
        // returns its image.
        checkErr(_lib.kRecRecognizeW(_sid, imgRef.getValue(), null), true);
    }

    private LETTER[] getLetters(Pointer imgRef, IMAGEINDEX from) throws NuanceException {
        PointerByReference ppcharArray = new PointerByReference();
        IntByReference pcharArrayLength = new IntByReference();
        checkErr(_lib.kRecGetLetters(imgRef, from.getValue(), ppcharArray, pcharArrayLength), true);
        // The letter array is owned by the kernel. It is turned into Java structures before
        // kRecFree releases it, and that order must stay.
        LETTER l1 = new LETTER(ppcharArray.getValue());
        int pcharArrayLengthInt = pcharArrayLength.getValue();
        LETTER[] letters;
        if (pcharArrayLengthInt > 0) {
            letters = (LETTER[])l1.toArray(pcharArrayLengthInt);
        } else {
            letters = new LETTER[0];
        }
        checkErr(_lib.kRecFree(ppcharArray.getValue()));
        return letters;
    }

    private ZONE[] getZones(Pointer imgRef, IMAGEINDEX from) throws NuanceException {
        IntByReference ibr = new IntByReference();
        // The zone count is read strictly, then each zone's info is fetched by index from the
        // given image index.
        checkErr(_lib.kRecGetOCRZoneCount(imgRef, ibr));

        ZONE[] zonesInfo = new ZONE[ibr.getValue()];
        for (int i = 0; i < zonesInfo.length; i++) {
            ZONE z = new ZONE();
            checkErr(_lib.kRecGetOCRZoneInfo(imgRef, from.getValue(), z, i));
            zonesInfo[i] = z;
        }
        return zonesInfo;
    }

    private RECT[][] getZoneRects(Pointer imgRef, IMAGEINDEX from, int numZones) throws NuanceException {
        RECT[][] zonelayout = new RECT[numZones][];

        for (int i = 0; i < numZones; i++) {
            IntByReference ibr = new IntByReference();
            PointerByReference pzl = new PointerByReference();
            // Each zone's layout rectangles are converted and then released in the finally block,
            // even if the conversion throws.
            checkErr(_lib.kRecGetOCRZoneLayout(imgRef, from.getValue(), pzl, ibr, i));
            try {
                RECT r = new RECT(pzl.getValue());
                RECT[] rects = (RECT[]) r.toArray(ibr.getValue());

                zonelayout[i] = rects;
            } finally {
                checkErr(_lib.kRecFree(pzl.getValue()));
            }
        }

        return zonelayout;
    }

    private PreProcessInfo getPreProcessInfo(Pointer imgRef) throws NuanceException {
        PREPROC_INFO preProcInfo = new PREPROC_INFO();

        // Copies the kernel's preprocessing results, such as the detected rotation, into a
        // PreProcessInfo.
        checkErr(_lib.kRecGetPreprocessInfo(imgRef, preProcInfo));
        return new PreProcessInfo(preProcInfo);
    }

    private OcrStatistics getStatistics() throws NuanceException {
        STATISTIC ocrStat = new STATISTIC();
        // Statistics belong to the settings collection, not to an image.
        checkErr(_lib.kRecGetStatistics(_sid, ocrStat));
        return new OcrStatistics(ocrStat);
    }

    private void fillImageInfo(Pointer imgRefPointer, RecData recData) throws NuanceException {
        IMG_INFO orImgInfo = new IMG_INFO();
        // The original image and the current processed image can differ in size and DPI, so both
        // are stored in RecData.
        checkErr(_lib.kRecGetImgInfo(_sid, imgRefPointer, IMAGEINDEX.II_ORIGINAL.getValue(), orImgInfo));
        recData.pxImageX = orImgInfo.Size.cx;
        recData.pxImageY = orImgInfo.Size.cy;
        recData.dpiImageX = orImgInfo.DPI.cx;
        recData.dpiImageY = orImgInfo.DPI.cy;

        IMG_INFO ocrImageInfo = new IMG_INFO();
        checkErr(_lib.kRecGetImgInfo(_sid, imgRefPointer, IMAGEINDEX.II_CURRENT.getValue(), ocrImageInfo));
        recData.pxOcrImageX = ocrImageInfo.Size.cx;
        recData.pxOcrImageY = ocrImageInfo.Size.cy;
        recData.dpiOcrImageX = ocrImageInfo.DPI.cx;
        recData.dpiOcrImageY = ocrImageInfo.DPI.cy;
    }

    private void addZoneToPage(Pointer imgRef, SimpleZone csz) throws NuanceException {
        ZONE ziz = mkZone(csz);
        // Index -1 is passed as the insert position, and the rectangle is in original-image
        // coordinates.
        checkErr(_lib.kRecInsertZone(imgRef, IMAGEINDEX.II_ORIGINAL.getValue(), ziz, -1));
    }

    private Map<Integer, SimpleZone> registerZones(Pointer imgRef, List<SimpleZone> zones) throws NuanceException {
        TreeMap<Integer, SimpleZone> smap = new TreeMap<>();
        int ci = 0;
        for (SimpleZone sz : zones) {
            Rectangle rect = sz.rect;
            // Only zones with a nonzero width and height are inserted. They get consecutive keys
            // in insertion order. For example, A(10x10), B(0x5) and C(8x8) map to 0→A and 1→C, and
            // these keys are matched against each letter's zone index.
            if (rect.width != 0 && rect.height != 0) {

                ZONE ziz = mkZone(sz);
                checkErr(_lib.kRecInsertZone(imgRef, IMAGEINDEX.II_ORIGINAL.getValue(), ziz, -1));
                smap.put(ci++, sz);
            }
        }
        return smap;
    }

    private void updateZoneData(Map<Integer, SimpleZone> zoneMap, RecData recData) {
        //update zone data from letter data.
        for (int i: zoneMap.keySet()) {
            SimpleZone sz = zoneMap.get(i);
            // Zones missing from the map are never updated.
            updateSimpleResult(recData, i, sz);
        }
    }

    /**
     * Builds the text by concatenating letters, filtered to zoneId unless zoneId is negative.
     * Confidence is the average over words of the lowest letter confidence in each word. For
     * example, a 0.9, b 0.7, space, c 0.8, space gives (0.7+0.8)/2 = 0.75 and the text "ab c".
     */
    private void updateSimpleResult(RecData recData, int zoneId, SimpleTextResult textRef) {
        StringBuilder sb = new StringBuilder();
        float curConf = 1f;
        float conf = 0f;
        int confLen = 0;
        for (LETTER letter : recData.letters) {
            if (zoneId >= 0 && letter.zone != zoneId) {
                continue;
            }

            if (!letter.isEOLSpace()) {
                // End-of-line space letters are not appended. A newline is added instead at line
                // ends that are not zone ends.
                sb.append((char)letter.code);
            }

            // Space letters do not lower a word's confidence.
            if (!letter.isSpace()) {
                curConf = Math.min(curConf, letter.getConfidence());
            }

            if (letter.isEOL() && !letter.isEOZ()) {
                sb.append("\n");
            }

            // A space or end-of-line space closes the current word. A word that is not followed by
            // one is never added to the average.
            if (letter.isSpace() || letter.isEOLSpace()) {
                conf += curConf;
                confLen++;
                curConf = 1f;
            }
        }

        // If there is text but no word separator, the sum stays 0 and the divisor is forced to 1,
        // which gives confidence 0 instead of dividing by zero.
        if (sb.length() > 0 && confLen == 0) {
            confLen = 1;
        }

        if (sb.length() > 0) {
            textRef.text = sb.toString().trim();
            // The average is capped at 1.
            textRef.confidence = Math.min(1f, conf / confLen);
        } else { //if we get no characters, we're pretty confident in that there ARE no characters
            textRef.text = "";
            textRef.confidence = 1f;
        }
    }

    private ZONE mkZone(SimpleZone sz) throws NuanceException {
        ZONE ziz = new ZONE();
        // The kernel fills in default zone values first, and only the bounding box and, for
        // RecZone, the recognition fields are overwritten.
        _lib.kRecInitZone(ziz);
        ziz.rectBBox.left = sz.rect.x;
        ziz.rectBBox.top = sz.rect.y;
        // Right and bottom are x+width and y+height. For example, x=10 and width=50 give left 10
        // and right 60.
        ziz.rectBBox.right = sz.rect.x + sz.rect.width;
        ziz.rectBBox.bottom = sz.rect.y + sz.rect.height;
        if (sz instanceof RecZone) {
            RecZone rz = (RecZone)sz;
            ZoneSettings zs = rz.getZoneSettings();
            RecognitionSettings.RecType rt = zs.getType();
            // Throws if the chosen recognition module needs a kernel module that is not working. A
            // plain SimpleZone keeps the kernel's defaults.
            chkModule(rt.getRecognitionModule());
            ziz.fm = rt.getFillingMethod().getValue();
            ziz.rm = rt.getRecognitionModule().getValue();
            ziz.filter = zs.getFilter().getVal();
        }
        return ziz;
    }

    private void populateRecData(RecData recData, Pointer imgRef) throws NuanceException {
        recData.ppinfo = getPreProcessInfo(imgRef);
        recData.letters = getLetters(imgRef, IMAGEINDEX.II_CURRENT);
        recData.zones = getZones(imgRef, IMAGEINDEX.II_CURRENT);
        // Zones must be read before their layouts, since the zone count sets how many layouts are
        // fetched.
        recData.zonerects = getZoneRects(imgRef, IMAGEINDEX.II_CURRENT, recData.zones.length);
        recData.stats = getStatistics();
    }

    private void setParams() throws NuanceException {
        // With no settings stored, nothing is sent to the kernel.
        if (_settings == null) {
            return;
        }

        LOG.debug(strings[60], _settings.getSoftTimeout());
        // A value of 0 resets the setting to its kernel default instead of setting 0. The soft
        // timeout is also passed to kRecSetTimeOut.
        setUnsetSettingInt(strings[35], _settings.getSoftTimeout(), 0);
        _lib.kRecSetTimeOut(_sid, _settings.getSoftTimeout());

        LOG.debug(strings[57], _settings.getHardTimeout());
        setUnsetSettingInt(strings[41], _settings.getHardTimeout(), 0);

        // Two settings are always set to 15000, whatever the configuration says.
        setUnsetSettingInt(strings[56], 15000, 0);
        setUnsetSettingInt(strings[51], 15000, 0);

        // The setting is switched on only for the Accurate tradeoff.
        setSettingBool(strings[2], _settings.getTradeoff() == Tradeoff.Accurate);

        setLanguages(_settings);
        setPlusChars(_settings);

    }

    private Pointer getSettingHandle(String setting) throws NuanceException {
        PointerByReference phandle = new PointerByReference();
        // Handles are looked up by setting name, and lookup warnings are tolerated.
        checkErr(_lib.kRecSettingGetHandle(Pointer.NULL, setting, phandle, Pointer.NULL), true);
        return phandle.getValue();
    }

    private void unsetSetting(String setting) throws NuanceException {
        Pointer handle = getSettingHandle(setting);
        // Restores the kernel default for this collection only. Lookup errors still throw.
        checkErr(_lib.kRecSettingSetToDefault(_sid, handle, false));
    }

    private void setSettingInt(String setting, int iSet) throws NuanceException {
        Pointer handle = getSettingHandle(setting);
        checkErr(_lib.kRecSettingSetInt(_sid, handle, iSet), true);
    }

    private void setUnsetSettingInt(String setting, int iSet, int defaultVal) throws NuanceException {
        if (iSet == defaultVal) { //Won't be used at all if is default
            unsetSetting(setting);
        } else {
            setSettingInt(setting, iSet);
        }
    }

    private void setSettingString(String setting, String val) throws NuanceException {
        Pointer handle = getSettingHandle(setting);
        checkErr(_lib.kRecSettingSetUString(_sid, handle, val), true);
    }

    private void setUnsetSettingString(String setting, String defaultVal) throws NuanceException {
        // A null or empty string resets the setting to its default.
        if (defaultVal == null || defaultVal.isEmpty()) {
            unsetSetting(setting);
        } else {
            setSettingString(setting, defaultVal);
        }
    }

    private void setSettingBool(String setting, boolean b) throws NuanceException {
        Pointer handle = getSettingHandle(setting);
        checkErr(_lib.kRecSettingSetInt(_sid, handle, b ? 1 : 0), true);
    }

    /**
     * Note that _sid is already set from kRecCreateSettingsCollection
     * @param settings the settings holding the languages
     * @throws NuanceException if something went wrong in Nuance OCR
     */
    private void setLanguages(GlobalSettings settings) throws NuanceException {
        List<NuanceOcrConfig.NuanceOcrLanguage> languages = settings.getLanguages();
        // With no languages configured, the list falls back to LANG_ALL_LATIN.
        if (languages==null || languages.isEmpty()) {
            languages = Arrays.asList(new NuanceOcrConfig.NuanceOcrLanguage[] {NuanceOcrConfig.NuanceOcrLanguage.LANG_ALL_LATIN});
        }
        // The first language with isLanguageSet true wins. Single-language detection is turned on,
        // only that language is set, and the method returns.
        for (NuanceOcrConfig.NuanceOcrLanguage language: languages) {
            if (language.isLanguageSet()) {
                checkErr(_lib.kRecSetSingleLanguageDetection(_sid, 1));
                checkErr(_lib.kRecManageLanguages(_sid, MANAGE_LANG.SET_LANG.getValue(), language.getCsdkId()));
                return;
            }
        }
        checkErr(_lib.kRecSetSingleLanguageDetection(_sid, settings.isSingleLangeDetectionMode() ? 1 : 0));
        int action = MANAGE_LANG.SET_LANG.getValue();
        // Otherwise the first language replaces the collection's languages and each later one is
        // added to them.
        for (NuanceOcrConfig.NuanceOcrLanguage language : languages) {
            _lib.kRecManageLanguages(_sid, action, language.getCsdkId());
            action = MANAGE_LANG.ADD_LANG.getValue();
        }
    }

    private void setPlusChars(GlobalSettings settings) throws NuanceException {
        String plusChars = settings.getPlusChars();
        // With null plus chars nothing is sent, so any plus filter set earlier on the collection
        // stays in place.
        if (plusChars != null) {
            checkErr(_lib.kRecSetFilterPlus(_sid, toWString(plusChars == null ? "" : plusChars)));
        }
    }
}
