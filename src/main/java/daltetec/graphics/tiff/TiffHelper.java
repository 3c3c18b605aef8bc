package daltetec.graphics.tiff;

import com.twelvemonkeys.contrib.tiff.TIFFUtilities;
import com.twelvemonkeys.contrib.tiff.TIFFUtilities.TIFFPage;
import com.twelvemonkeys.imageio.metadata.CompoundDirectory;
import com.twelvemonkeys.imageio.metadata.Directory;
import com.twelvemonkeys.imageio.metadata.Entry;
import com.twelvemonkeys.imageio.metadata.tiff.TIFFReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.ImageUtils;

import daltetec.graphics.jpeg.JpegHelper;
import daltetec.graphics.jpeg.JpegHelper.JpegMeta;
import daltetec.graphics.jpeg.TiffExtractor;

public class TiffHelper {
   private static final Logger LOG = LogManager.getLogger(TiffHelper.class);

   // TIFF tag numbers
   private static final int TAG_NEW_SUBFILE_TYPE = 254;
   private static final int TAG_SUBFILE_TYPE = 255;
   private static final int TAG_IMAGE_WIDTH = 256;
   private static final int TAG_IMAGE_LENGTH = 257;
   private static final int TAG_BITS_PER_SAMPLE = 258;
   private static final int TAG_COMPRESSION = 259;
   private static final int TAG_PHOTOMETRIC_INTERPRETATION = 262;
   private static final int TAG_DOCUMENT_NAME = 269;
   private static final int TAG_IMAGE_DESCRIPTION = 270;
   private static final int TAG_MAKE = 271;
   private static final int TAG_MODEL = 272;
   private static final int TAG_STRIP_OFFSETS = 273;
   private static final int TAG_ORIENTATION = 274;
   private static final int TAG_SAMPLES_PER_PIXEL = 277;
   private static final int TAG_ROWS_PER_STRIP = 278;
   private static final int TAG_STRIP_BYTE_COUNTS = 279;
   private static final int TAG_X_RESOLUTION = 282;
   private static final int TAG_Y_RESOLUTION = 283;
   private static final int TAG_PLANAR_CONFIGURATION = 284;
   private static final int TAG_PAGE_NAME = 285;
   private static final int TAG_RESOLUTION_UNIT = 296;
   private static final int TAG_SOFTWARE = 305;
   private static final int TAG_DATE_TIME = 306;
   private static final int TAG_ARTIST = 315;
   private static final int TAG_HOST_COMPUTER = 316;
   private static final int TAG_TILE_WIDTH = 322;
   private static final int TAG_TILE_LENGTH = 323;
   private static final int TAG_TILE_OFFSETS = 324;
   private static final int TAG_TILE_BYTE_COUNTS = 325;
   private static final int TAG_JPEG_TABLES = 347;
   private static final int TAG_JPEG_LOSSLESS_PREDICTORS = 517;
   private static final int TAG_JPEG_POINT_TRANSFORMS = 518;
   private static final int TAG_JPEG_Q_TABLES = 519;
   private static final int TAG_JPEG_DC_TABLES = 520;
   private static final int TAG_JPEG_AC_TABLES = 521;
   private static final int TAG_Y_CB_CR_SUB_SAMPLING = 530;
   private static final int TAG_COPYRIGHT = 33432;

   /**
    * Only the first value of the field is returned, and dflt is used only when the tag is absent.
    */
   @Deprecated
   public static int getIntTag(TIFFDirectory tiffDir, int tag, int dflt) {
      TIFFField field = tiffDir.getTIFFField(tag);
      if (field == null) return dflt;
      return field.getAsInt(0);
   }

   @Deprecated
   public static long getLongTag(TIFFDirectory tiffDir, int tag, long dflt) {
      TIFFField field = tiffDir.getTIFFField(tag);
      if (field == null) return dflt;
      return field.getAsLong(0);
   }

   @Deprecated
   public static short[] getShortsTag(TIFFDirectory tiffDir, int tag) {
      TIFFField field = tiffDir.getTIFFField(tag);
      // An absent tag gives an empty array, never null.
      if (field == null) return new short[0];
      return field.getAsShorts();
   }

   @Deprecated
   public static long[] getLongsTag(TIFFDirectory tiffDir, int tag) {
      TIFFField field = tiffDir.getTIFFField(tag);
      if (field == null) return new long[0];
      return field.getAsLongs();
   }

   /**
    * Собирает все страницы multipage TIFF и записывает в один файл
    * @param from  список файлов для слияния в порядке слияния
    * @param to    куда записывать. Если файл существует, перезаписывает его.
    * @param inMem если true, результат собирается в памяти и затем
    *              записывается в файл.
    * @throws IOException при проблемах записи файла.
    */

   public static void merge(List<File> from, File to, boolean inMem)
         throws IOException {
      ImageOutputStream ios = null;
      ByteArrayOutputStream baos = null;
      try {
         if (inMem) {
            baos = new ByteArrayOutputStream(1048576); // initial capacity: a megabyte
            ios = ImageUtils.createImageOutputStream(baos);
         } else {
            // Without inMem the pages are written straight into the target as they are read.
            Files.newOutputStream(to.toPath(), StandardOpenOption.TRUNCATE_EXISTING,
                  StandardOpenOption.WRITE, StandardOpenOption.CREATE).close();
            ios = ImageIO.createImageOutputStream(to);
         }

         // Sources are appended in list order, and each one is closed before the next is opened.
         for (File f: from) {
            try (ImageInputStream src = ImageIO.createImageInputStream(f)) {
               List<TIFFPage> pages = TIFFUtilities.getPages(src);
               TIFFUtilities.writePages(ios,pages);
            }
         }
         // In memory mode the target is opened only after every source has been read, so a failure
         // while reading leaves an existing target untouched. CREATE with TRUNCATE_EXISTING writes
         // a new file or replaces the old content.
         if (inMem) try (OutputStream fileout =
                  Files.newOutputStream(to.toPath(),
                        StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE,
                        StandardOpenOption.CREATE);)
         {
            ios.flush(); // the image stream hands its bytes to baos only when flushed
            baos.writeTo(fileout); // flush to disk
         }
      } finally {
         if (ios != null) {
            ios.flush();
            ios.close();
         }
      }
   }

   /**
    * The same as merge with inMem set to true.
    * @param from files list to merge file for file, in given order
    * @param to   where to put the merged. If the file exists - overwrite
    * @throws IOException if the write operation fails.
    */
   public static void mergeMem(List<File> from, File to) throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream(1048576);
      ImageOutputStream ios = ImageUtils.createImageOutputStream(baos);
      try {
         for (File f: from) {
            try (ImageInputStream src = ImageIO.createImageInputStream(f);) {
               List<TIFFPage> pages = TIFFUtilities.getPages(src);
               TIFFUtilities.writePages(ios,pages);
            }
         }
         // The target is opened only after all sources are read, as in merge with inMem.
         try (OutputStream fileout =
                Files.newOutputStream(to.toPath(),
                      StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE,
                      StandardOpenOption.CREATE);) {
            ios.flush(); // the image stream hands its bytes to baos only when flushed
            baos.writeTo(fileout); // flush to disk
         }
      } finally {
         if (ios != null) {
            ios.flush();
            ios.close();
         }
      }
   }

   /**
    * @param inp data stream to the source file. Caller MUST close the stream
    *            himself. If the method throws, then stream may be dirty.
    * @return List of directories that represent data in TIFF file
    */
   public static List<Directory> getIFDs(ImageInputStream inp)
         throws IOException {

      TIFFReader reader = new TIFFReader();
      // The cast assumes the reader returns a compound directory. List index i is the i-th IFD in
      // file order.
      CompoundDirectory dirs = (CompoundDirectory) reader.read(inp);

      List<Directory> ret = new ArrayList<>(dirs.directoryCount());

      for (int i=0; i<dirs.directoryCount(); i++) {
         ret.add(dirs.getDirectory(i));
      }

      return ret;
   }

   private static String getString(Directory tiffDir, int tag, String dflt) {
      Entry field = tiffDir.getEntryById(tag);
      if (field == null) return dflt;
      return field.getValue().toString();
   }

   /**
    * The value is narrowed to short, so a stored 40000 comes back as -25536. A value that is not a
    * Number makes the cast throw.
    */
   public static short getShort(Directory tiffDir, int tag, int dflt) {
      Entry field = tiffDir.getEntryById(tag);
      if (field == null) return (short)dflt;
      return ((Number) field.getValue()).shortValue();
   }

   public static long getLong(Directory tiffDir, int tag, long dflt) {
      Entry field = tiffDir.getEntryById(tag);
      if (field == null) return dflt;
      return ((Number) field.getValue()).longValue();
   }

   public static long[] getLongArray(Directory tiffDir, int tag)
         throws IIOException {
      Entry field = tiffDir.getEntryById(tag);
      // An absent tag gives null here, while the deprecated TIFFDirectory getters give an empty
      // array.
      if (field == null) return null;
      long[] array;
      // A single value is stored as a scalar Number rather than an array, so it is wrapped into a
      // one-element array.
      if (field.valueCount() == 1) {
         array = new long[] {
               ((Number)field.getValue()).longValue()
         };
      } else if (field.getValue() instanceof short[]){
         short[] vals = (short[]) field.getValue();
         array = new long[vals.length];
         for (int i=0, len=array.length; i<len; i++) {
            array[i] = vals[i];
         }
      } else if (field.getValue() instanceof int[]){
         int[] vals = (int[]) field.getValue();
         array = new long[vals.length];
         for (int i=0, len=array.length; i<len; i++) {
            array[i] = vals[i];
         }
      } else if(field.getValue() instanceof long[]){
         // This returns the entry's own array without copying, unlike getShortArray and
         // getBytesTag.
         array = (long[]) field.getValue();
      } else {
         throw new IIOException(String.format(
               "Unsupported %s type: %s (%s)",
               field.getFieldName(),field.getTypeName(),field.getValue().getClass()));
      }
      return array;
   }

   public static int[] getIntArray(Directory tiffDir, int tag)
         throws IIOException {
      Entry field = tiffDir.getEntryById(tag);
      if (field == null) return null;
      int[] array;
      if (field.valueCount() == 1) {
         array = new int[] {
               ((Number) field.getValue()).intValue()
         };
      } else if (field.getValue() instanceof short[]){
         short[] vals = (short[]) field.getValue();
         array = new int[vals.length];
         for (int i=0, len=array.length; i<len; i++) {
            array[i] = vals[i];
         }
      } else if (field.getValue() instanceof int[]) {
         int[] vals = (int[]) field.getValue();
         array = new int[vals.length];
         for (int i=0, len=array.length; i<len; i++) {
            array[i] = vals[i];
         }
      } else if (field.getValue() instanceof long[]){
         long[] vals = (long[]) field.getValue();
         array = new int[vals.length];
         for (int i=0, len=array.length; i<len; i++) {
            // Only the low 32 bits are kept: 3,000,000,000 becomes -1,294,967,296.
            array[i] = (int) vals[i];
         }
      } else {
         throw new IIOException(String.format(
               "Unsupported %s type: %s (%s)",
               field.getFieldName(),field.getTypeName(),field.getValue().getClass()));
      }
      return array;
   }

   public static short[] getShortArray(Directory tiffDir, int tag)
         throws IIOException {
      Entry field = tiffDir.getEntryById(tag);
      if (field == null) return null;
      short[] array;
      Object value = field.getValue();

      if (field.valueCount() == 1) {
         array = new short[] {
               ((Number) field.getValue()).shortValue()
         };
      } else if (value instanceof short[]){
         // The copy keeps callers from changing the directory's array.
         array = ArrayUtils.clone((short[]) value);
      } else if (value instanceof int[]) {
         int[] vals = (int[]) value;
         array = new short[vals.length];
         for (int i=0, len=array.length; i<len; i++) {
            // Only the low 16 bits are kept: 65535 becomes -1. Long arrays are not accepted and
            // fall through to the exception.
            array[i] = (short)vals[i];
         }
      } else {
         throw new IIOException(String.format(
               "Unsupported %s type: %s (%s)",
               field.getFieldName(),field.getTypeName(),value.getClass()));
      }
      return array;
   }

   /**
    * The method gives the requested directory tag in BYTE[] (a.k.a. byte[]) form
    * @param tiffDir what logical directory to search
    * @param tag which tag to extract from the TIFF directory
    * @return a new byte array with a copy of requested data or null
    * if there is no such tag in the file
    */
   private static byte[] getBytesTag(Directory tiffDir, int tag)
         throws IIOException {
      byte[] array;
      Entry field = tiffDir.getEntryById(tag);
      if (field == null) return null;
      // Only byte[] values are accepted. Any other stored type throws, so callers never get a
      // partial conversion.
      if (field.getValue() instanceof byte[]){
         array = ArrayUtils.clone((byte[])field.getValue());
      } else {
         throw new IIOException("Cannot convert entry of type " +
               field.getTypeName() + " to byte[]");
      }
      return array;
   }

   /**
    * Scalar tags that are absent come back as -1, array tags as null and strings as null.
    * Orientation is the exception and defaults to 1.
    */
   private static void fillCommonData(Directory tiffDir, JpegData res)
         throws IIOException
   {
      // Should equals to 6 for  'old' JPEG or 7 for 'new' JPEG
      res.compression = getShort(tiffDir, TAG_COMPRESSION, -1);

      // Image basics ####
      res.imageWidth = (int) getLong(tiffDir, TAG_IMAGE_WIDTH, -1);
      res.imageHeight = (int) getLong(tiffDir, TAG_IMAGE_LENGTH, -1);
      res.bitsPerSample = getShortArray(tiffDir, TAG_BITS_PER_SAMPLE);
      // YCbCr sub-sampling factors (h,v). Ex.: "2,2"
      res.yCbCrSubsampling = getShortArray(tiffDir, TAG_Y_CB_CR_SUB_SAMPLING);
      res.photometricInterpretation =
            getShort(tiffDir, TAG_PHOTOMETRIC_INTERPRETATION, -1);
      res.planarConfiguration = getShort(tiffDir, TAG_PLANAR_CONFIGURATION, -1);

      // Image image structure ####
      res.orientation = getShort(tiffDir, TAG_ORIENTATION, 1); // def orient.: 1
      res.samplesPerPixel = getShort(tiffDir, TAG_SAMPLES_PER_PIXEL, -1);

      res.subfileType = getShort(tiffDir, TAG_SUBFILE_TYPE, -1);

      res.newSubfileType = getShort(tiffDir, TAG_NEW_SUBFILE_TYPE, -1);
      res.xResolution = (int) getLong(tiffDir, TAG_X_RESOLUTION, -1);
      res.yResolution = (int) getLong(tiffDir, TAG_Y_RESOLUTION, -1);
      res.resolutionUnit = getShort(tiffDir, TAG_RESOLUTION_UNIT, -1);

      // Structure of the image
      res.rowsPerStrip = (int) getLong(tiffDir, TAG_ROWS_PER_STRIP, -1);
      res.stripOffsets = getIntArray(tiffDir, TAG_STRIP_OFFSETS);
      res.stripByteCounts = getIntArray(tiffDir, TAG_STRIP_BYTE_COUNTS);
      res.tileWidth = getShort(tiffDir, TAG_TILE_WIDTH, -1);
      res.tileLength = getShort(tiffDir, TAG_TILE_LENGTH, -1);
      res.tileOffsets = getIntArray(tiffDir, TAG_TILE_OFFSETS);
      res.tileByteCounts = getIntArray(tiffDir, TAG_TILE_BYTE_COUNTS);

      // Additional fields ****
      res.documentName = getString(tiffDir, TAG_DOCUMENT_NAME, null);
      res.imageDescription = getString(tiffDir, TAG_IMAGE_DESCRIPTION, null);
      res.make = getString(tiffDir, TAG_MAKE, null);
      res.model = getString(tiffDir, TAG_MODEL, null);
      res.pageName = getString(tiffDir, TAG_PAGE_NAME, null);
      res.software = getString(tiffDir, TAG_SOFTWARE, null);
      res.dateTime = getString(tiffDir, TAG_DATE_TIME, null);
      res.artist = getString(tiffDir, TAG_ARTIST, null);
      res.hostComputer = getString(tiffDir, TAG_HOST_COMPUTER, null);
      res.copyright = getString(tiffDir, TAG_COPYRIGHT, null);
   }

   /**
    * Unlike the TIFFDirectory overload, this one also fills the common image and strip data that
    * getMeta depends on.
    */
   public static JpegOldData getOldData(Directory tiffDir) throws IIOException {

      JpegOldData res = new JpegOldData();
      fillCommonData(tiffDir, res);

      // Interchange of JPEG bit streams
      res.jpegProc = getShort(tiffDir, 512, -1);
      res.jpegRestartInt = getShort(tiffDir, 515, -1);
      res.jpegFormat = getLong(tiffDir,513,-1);
      res.jpegFormatLength = getLong(tiffDir,514,-1);
      res.jpegDCTables = getLongArray(tiffDir, TAG_JPEG_DC_TABLES);
      res.jpegQTables = getLongArray(tiffDir, TAG_JPEG_Q_TABLES);
      res.jpegACTables = getLongArray(tiffDir, TAG_JPEG_AC_TABLES);
      res.jpegLosslessPredictors
            = getShortArray(tiffDir, TAG_JPEG_LOSSLESS_PREDICTORS);
      res.jpegPointTransforms
            = getShortArray(tiffDir, TAG_JPEG_POINT_TRANSFORMS);
      return res;
   }

   /**
    * Fill in data structure with the JPEG-specific TIFF tags for compression 6
    * directory. Common image data is not filled.
    */

   @Deprecated
   public static JpegOldData getOldData(TIFFDirectory tiffDir) {
      JpegOldData data = new JpegOldData();
      // Interchange of JPEG bit streams
      data.jpegProc = getIntTag(tiffDir, 512, -1);
      data.jpegRestartInt = getIntTag(tiffDir, 515, -1);
      data.jpegFormat = getLongTag(tiffDir,513,-1);
      data.jpegFormatLength = getLongTag(tiffDir,514,-1);

      data.jpegDCTables = getLongsTag(tiffDir, TAG_JPEG_DC_TABLES);
      data.jpegQTables = getLongsTag(tiffDir, TAG_JPEG_Q_TABLES);
      data.jpegACTables = getLongsTag(tiffDir, TAG_JPEG_AC_TABLES);

      data.jpegLosslessPredictors
            = getShortsTag(tiffDir, TAG_JPEG_LOSSLESS_PREDICTORS);

      data.jpegPointTransforms
            = getShortsTag(tiffDir, TAG_JPEG_POINT_TRANSFORMS);
      return data;
   }

   /**
    * Fill in data structure with TIFF tags for compression 7 directory
    * @param tiffDir a directory for what do you want to gather information
    * @return a structure with data gathered from given tiffDir
    * @throws IIOException if there is some unrecognizable value type in file
    */
   public static JpegNewData getNewData(Directory tiffDir)
         throws IIOException {
      JpegNewData res = new JpegNewData();
      fillCommonData(tiffDir, res);

      res.jpegTables = getBytesTag(tiffDir, TAG_JPEG_TABLES);
      return res;
   }

   /**
    * Examines provided TIFF directories and extracts all info about JPEG
    * from the tags of the JPEG-compressed (6 or 7) ones.
    * @param src TIFF directories from which to obtain data
    * @return returns a map with directory indexes in keys and JPEGinTIFF in values.
    * Return empty map if nothing useful is found.
    */
   public static Map<Integer,JPEGinTIFF> getJpegMeta(List<Directory> src)
         throws IIOException {
      Map<Integer, JPEGinTIFF> ret = new TreeMap<>();
      int i=0;
      for (Directory tiffdir: src) {
         JPEGinTIFF dir = null;
         // Keys are positions in src counting every directory, JPEG or not, and the TreeMap keeps
         // them ascending. For compressions [1, 7, 6] the keys are 1 and 2.
         int comp = getShort(tiffdir, TAG_COMPRESSION, -1);
         if (comp == 6) {
            dir = new JPEGinTIFF(getOldData(tiffdir));
         } else if (comp == 7) {
            dir = new JPEGinTIFF(getNewData(tiffdir));
         }

         // Directories with any other compression get no entry, so an all-uncompressed file gives
         // an empty map.
         if (dir != null) ret.put(i, dir);
         i += 1;
      }
      return ret;
   }

   public static JpegMeta getJpegInfo(Directory dir,
         ImageInputStream src) throws IOException
   {
      // Only compression 6 or 7 produces a result. Callers read null as a directory that is not
      // JPEG-compressed.
      int comp = getShort(dir, TAG_COMPRESSION, -1);
      if (comp == 6) {
         return getMetaFromOld(dir, src);
      } else if (comp == 7) {
         return getMetaFromNew(dir, src);
      } else {
         return null;
      }
   }

   @Deprecated
   public static JpegMeta getJpegInfo(TIFFDirectory dir,
         ImageInputStream src) throws IOException
   {
      int comp = getIntTag(dir, TAG_COMPRESSION, -1);
      if (comp == 6) {
         return getMetaFromOld(dir, src);
      } else if (comp == 7) {
         return getMetaFromNew(dir, src);
      } else {
         return null;
      }
   }

   /**
    * The type field records which constructor was used, 6 for old-style data and 7 for new-style
    * data, matching the directory's compression value.
    */
   public static class JPEGinTIFF {
      public final int type;
      public JpegData data;

      public JPEGinTIFF(JpegOldData jpegData) {
         this.type = 6;
         this.data = jpegData;
      }

      public JPEGinTIFF(JpegNewData jpegData) {
         this.type = 7;
         this.data = jpegData;
      }
   }

   public static class JpegData {
      public int compression;

      // Image basics
      public int imageWidth;
      public int imageHeight;
      public short[] bitsPerSample;
      public short[] yCbCrSubsampling;
      public int photometricInterpretation;
      public int planarConfiguration;

      // Image structure
      public int orientation;
      public int samplesPerPixel;
      public int subfileType;
      public int newSubfileType;
      public int xResolution;
      public int yResolution;
      public int resolutionUnit;

      // Strip structure
      public int rowsPerStrip;
      public int[] stripOffsets;
      public int[] stripByteCounts;

      // Tile structure
      public int tileWidth;
      public int tileLength;
      public int[] tileOffsets;
      public int[] tileByteCounts;

      // Additional information
      public String documentName;
      public String imageDescription;
      public String make;
      public String model;
      public String pageName;
      public String software;
      public String dateTime;
      public String artist;
      public String hostComputer;
      public String copyright;
   }

   public static class JpegOldData extends JpegData {
      public int jpegProc;
      public int jpegRestartInt;
      public long jpegFormat;
      public long jpegFormatLength;
      public short[] jpegLosslessPredictors;
      public short[] jpegPointTransforms;
      public long[] jpegQTables;
      public long[] jpegDCTables;
      public long[] jpegACTables;
   }

   public static class JpegNewData extends JpegData {
      public byte[] jpegTables;
   }


   private static JpegMeta getMetaFromOld(Directory dir,
         ImageInputStream src) throws IOException
   {
      return getMeta(src, getOldData(dir));
   }

   private static JpegMeta getMeta(
         ImageInputStream src, JpegData meta) throws IOException
   {
      JpegMeta res;
      // With no strip offsets there is nothing to read, so a JpegMeta flagged as an error is
      // returned instead of throwing.
      if (meta.stripOffsets == null || meta.stripOffsets.length <= 0) {
         res = new JpegMeta();
         res.error = true;
      } else if (meta.stripOffsets.length == 1){
         // A single strip is read straight from the file, and this branch needs a StripByteCounts
         // entry alongside StripOffsets.
         byte[] chunk = readFromTIFF(src, meta.stripOffsets[0], meta.stripByteCounts[0]);
         ByteArrayInputStream bis = new ByteArrayInputStream(chunk);
         res = JpegHelper.getMeta(bis);
         // No mark was set on this stream, so reset() returns it to position 0 and the quality
         // scan reads the chunk from its start.
         bis.reset();
         res.estQuality = JpegHelper.getJpegQuality(bis);
      } else { // Joint JPEG stream
         // With several strips the JPEG stream is assembled by TiffExtractor rather than read as
         // one block.
         byte[] chunk = TiffExtractor.extractJPEG(src, TiffExtractor.pageOfStrip(src, meta.stripOffsets[0]));
         ByteArrayInputStream bis = new ByteArrayInputStream(chunk);
         res = JpegHelper.getMeta(bis);
         // A fresh stream over the same chunk does the same job as the reset in the single-strip
         // branch.
         bis = new ByteArrayInputStream(chunk);
         res.estQuality = JpegHelper.getJpegQuality(bis);
      }
      return res;
   }

   @Deprecated
   private static JpegMeta getMetaFromOld(TIFFDirectory dir,
         ImageInputStream src) throws IOException
   {
      return getMeta(src, getOldData(dir));
   }

   private static JpegMeta getMetaFromNew(Directory dir,
         ImageInputStream src) throws IOException
   {
      return getMeta(src, getNewData(dir));
   }

   @Deprecated
   private static JpegMeta getMetaFromNew(TIFFDirectory dir,
         ImageInputStream src)
   {
      // not implemented
      return null;
   }

   /**
    * extracts short information about scan segments
    * @param input input file with one or more TIFF embedded image pages
    * @return list with JpegMeta set up for every JPEG-compressed IFD in input,
    * numbered in order among the JPEG-compressed IFDs only.
    */
   public static List<Pair<Integer,JpegMeta>>getMeta(ImageInputStream input)
         throws IOException
   {

      List<Pair<Integer, JpegMeta>> res = new ArrayList<>();
      List<Directory> dirs = getIFDs(input);
      int pages = 0;
      for (Directory dir: dirs) {
         // The same stream feeds both the IFD parse and the strip reads. readFromTIFF seeks to an
         // absolute offset, so the position left by getIFDs does not matter for single-strip
         // directories.
         JpegMeta info = getJpegInfo(dir, input);
         if (info != null) {
            // Numbering counts JPEG-compressed directories only. For compressions [1, 7, 6] the
            // pairs are (0, ...) and (1, ...), whereas getJpegMeta would key the same file 1 and
            // 2.
            res.add(new ImmutablePair<>(pages++, info));
         }
      }
      return res;
   }

   static JpegMeta getMeta(ImageInputStream src, int page)
         throws IOException
   {
      // The whole file is parsed again on every call, and page counts JPEG-compressed directories
      // only.
      List<Pair<Integer, JpegMeta>> All = getMeta(src);
      for (Pair<Integer, JpegMeta> g: All) {
         // getLeft() is unboxed here, so == compares values rather than Integer identity.
         if (g.getLeft() == page) return g.getRight();
      }
      return null;
   }

   /**
    * Method intended for read of small portions of TIFF files.
    * It issues an IOException if the wanted block starts before the beginning
    * or, when the stream length is known, ends after the end of input, and
    * also if actual image length is less than what you are awaiting from it.
    * @param src data stream with input
    * @param beg beginning of wanted block, counting from the very beginning of stream.
    * @param len length of wanted block
    * @return a byte[] (len elements long) filled with content of wanted block of
    * src.
    */

   public static byte[] readFromTIFF(ImageInputStream src, int beg, int len)
         throws IOException
   {
      if (beg < 0 || len < 0) {
         throw new IOException("Invalid block bounds (offset " + beg +
               ", length " + len + ")");
      }
      long streamLen = src.length();
      // The sum is taken as long so a large offset plus length cannot wrap to a negative int and
      // slip past the check: 2,000,000,000 + 500,000,000 would overflow an int. When the stream
      // length is unknown, length() returns -1 and only the read itself can detect a short block.
      if (streamLen >= 0 && (long) beg + len > streamLen) {
         throw new IOException("Block (offset " + beg + ", length " + len +
               ") exceeds input length " + streamLen);
      }
      // A zero len yields an empty array after the bounds checks.
      byte[] res = new byte[len];
      src.seek(beg);
      // A single read may return fewer bytes than asked, or -1 at end of stream. Either case
      // throws here instead of retrying, so callers get an exact len-byte block or an exception.
      int nB = src.read(res);
      if (nB == len) return res;
      throw new IOException("Unable to read the required number of bytes " +
            "(read " + nB + "bytes)");
   }
}
