/*
 * Pulls the JPEG data out of one TIFF page and writes those bytes straight to a file, without
 * decoding any pixels. convert reads the page's tag directory through a jai-imageio TIFF reader
 * kept per thread and rejects layouts it can't handle via checkSupport. It then finds the
 * compressed bytes, from the strip offsets and byte counts for JPEG compression or from the
 * interchange format tags for old-style JPEG, and copies that range. dumpTags prints a page's tags
 * to standard output. Each call opens the file itself and closes it in finally, while the thread's
 * reader is reused and re-pointed with setInput.
 */
package daltetec.graphics;

import com.github.jaiimageio.impl.plugins.tiff.TIFFImageMetadata;
import com.github.jaiimageio.impl.plugins.tiff.TIFFImageReader;
import com.github.jaiimageio.plugins.tiff.BaselineTIFFTagSet;
import com.github.jaiimageio.plugins.tiff.TIFFDirectory;
import com.github.jaiimageio.plugins.tiff.TIFFField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;

import scanclient.util.IIOManager;
import scanclient.util.ImageUtils;

import daltetec.util.SafeMethods;

@Deprecated
public class TiffToJpegWithoutDecompressing {

    /**
     * This extends IOException, so callers can catch a layout that is rejected apart from a real
     * I/O failure.
     */
    public static class ConversionNotSupportedException extends IOException {
        ConversionNotSupportedException(String message) {
            super(message);
        }
    }

    /**
     * Each thread holds its own reader, so threads never share one reader's input state.
     */
    private static ThreadLocal<TIFFImageReader> tiffImageReader = new ThreadLocal<>();

    /**
     * IIOManager.init runs before the lookup so the registry is ready. The cast expects the first
     * reader registered for "tif" to be the jai-imageio one.
     */
    private static synchronized TIFFImageReader getReader() {
        if (tiffImageReader.get() == null) {
            // the first "tif" reader is the jai-imageio one only once the JDK TIFF plugin is removed
            IIOManager.init();
            tiffImageReader.set(
                (TIFFImageReader)ImageIO.getImageReadersBySuffix("tif").next());
        }

        return tiffImageReader.get();
    }

    /**
     * Returns the tag's first value as an int, or defValue when the tag is absent; later values,
     * such as per-channel entries, are ignored.
     */
    public static int getTagSafe(
        TIFFDirectory tiffDirectory, int id, int defValue
    ) {
        final TIFFField field = tiffDirectory.getTIFFField(id);

        return field == null ? defValue : field.getAsInt(0);
    }

    private static boolean hasTag(
        TIFFDirectory tiffDirectory, int id
    ) {
        return tiffDirectory.getTIFFField(id) != null;
    }

    public static void dumpTags(
        File tifFile, int index
    ) throws IOException {
        final TIFFImageReader imageReader = getReader();

        FileImageInputStream fileImageInputStream = null;

        try {
            fileImageInputStream = new FileImageInputStream(tifFile);
            // With seekForwardOnly set to false, the reader can seek back to the page at any
            // index.
            imageReader.setInput(fileImageInputStream, false, true);

            final TIFFDirectory tiffDirectory;
            final TIFFImageMetadata imageMetadata =
                (TIFFImageMetadata)imageReader.getImageMetadata(index);

            tiffDirectory =
                TIFFDirectory.createFromMetadata(imageMetadata);

            // Only the first value of each field is printed, so tags with many values show just
            // one entry.
            for (Object o : tiffDirectory.getTIFFFields()) {
                TIFFField tiffField = (TIFFField)o;

                System.out.println(tiffField.getTag().getName() + " :: " + tiffField.getValueAsString(0));
            }

        } finally {
            SafeMethods.close(fileImageInputStream);
        }
    }

    /**
     * Writes raw JPEG bytes to outFile for the page at index. A layout that checkSupport rejects
     * throws before outFile is created; any other compression falls through both branches and
     * writes nothing.
     */
    @Deprecated
    public static void convert(
        File tifFile, int index, File outFile
    ) throws ConversionNotSupportedException, IOException {
        final TIFFImageReader imageReader = getReader();

        final TIFFDirectory tiffDirectory;
        FileImageInputStream tiffImageInputStream = null;

        try {
            tiffImageInputStream = new FileImageInputStream(tifFile);
            imageReader.setInput(tiffImageInputStream, false, true);

            final TIFFImageMetadata imageMetadata =
                (TIFFImageMetadata)imageReader.getImageMetadata(index);

            tiffDirectory =
                TIFFDirectory.createFromMetadata(imageMetadata);

            // The value is -1 when the tag is absent, and checkSupport rejects that.
            final int compression =
                getTagSafe(tiffDirectory, BaselineTIFFTagSet.TAG_COMPRESSION, -1);

            checkSupport(tiffDirectory);

            final int length = getTagSafe(tiffDirectory, BaselineTIFFTagSet.TAG_IMAGE_LENGTH, -1);

            int rowsPerStrip = getTagSafe(tiffDirectory, BaselineTIFFTagSet.TAG_ROWS_PER_STRIP, length);
            // A rows-per-strip value that is zero or less, or larger than the image height, is
            // clamped to the height. Example: a height of 1000 with a tag of 2000 gives 1000.
            rowsPerStrip = (rowsPerStrip <= 0 || rowsPerStrip > length)
                ? length
                : rowsPerStrip
                ;

            final TIFFField offsetsField = tiffDirectory.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_OFFSETS);
            final long[] offsets = offsetsField == null ? null : offsetsField.getAsLongs();
            final TIFFField byteCountsField = tiffDirectory.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_BYTE_COUNTS);
            long[] byteCounts = byteCountsField == null ? null : byteCountsField.getAsLongs();

            // missing or broken byte count of a single strip: take the rest of the file
            if (offsets != null && (byteCounts == null || byteCounts.length == 1 && (byteCounts[0] == 0 ||
                byteCounts[0] + offsets[0] > tifFile.length()))) {
                // The repair runs only when the whole image is one strip. Example: a 50000-byte
                // file with a strip offset of 8 gets a byte count of 49992.
                if (length == rowsPerStrip) {
                    byteCounts = new long[]{tifFile.length() - (int)offsets[0]};
                }
            }

            // Only one strip is accepted, because the strip itself is copied out as the entire
            // JPEG stream.
            if (compression == BaselineTIFFTagSet.COMPRESSION_JPEG) {
                if (byteCounts.length > 1) {
                    throw new ConversionNotSupportedException(
                        "multiple stripes not supported"
                    );
                }

                FileOutputStream jpegOutputStream = null;

                try {
                    jpegOutputStream = new FileOutputStream(outFile);

                    // The copy reads from the same stream the reader parsed, at the strip's file
                    // offset.
                    ImageUtils.copyFromImageInputStream(
                        tiffImageInputStream,
                        (int)offsets[0],
                        (int)byteCounts[0],
                        jpegOutputStream
                    );
                } finally {
                    SafeMethods.close(jpegOutputStream);
                }
            }  else if (compression == BaselineTIFFTagSet.COMPRESSION_OLD_JPEG) {
                // Old-style JPEG stores its stream at the offset given by the interchange format
                // tag; without that tag nothing can be located.
                final int offset =
                    getTagSafe(tiffDirectory, BaselineTIFFTagSet.TAG_JPEG_INTERCHANGE_FORMAT, -1);

                if (offset == -1) {
                    throw new ConversionNotSupportedException("missing tag for old jpeg compression");
                }

                // With no length tag, the copy runs to the end of the file. A tagged length is
                // also capped there. Example: a 50000-byte file with offset 1000 gives 49000, with
                // or without a length of 60000.
                int length2 = Integer.MAX_VALUE;
                if (hasTag(tiffDirectory, BaselineTIFFTagSet.TAG_JPEG_INTERCHANGE_FORMAT_LENGTH)) {
                    length2 =
                        getTagSafe(tiffDirectory, BaselineTIFFTagSet.TAG_JPEG_INTERCHANGE_FORMAT_LENGTH, 0);
                }

                length2 = Math.min(length2, (int)tifFile.length() - offset);

                FileOutputStream jpegOutputStream = null;

                try {
                    jpegOutputStream = new FileOutputStream(outFile);

                    ImageUtils.copyFromImageInputStream(
                        tiffImageInputStream,
                        offset,
                        length2,
                        jpegOutputStream
                    );
                } finally {
                    SafeMethods.close(jpegOutputStream);
                }
            }
        } finally {
            SafeMethods.close(tiffImageInputStream);
        }
    }

    /**
     * Accepts only 8-bit, chunky, top-left oriented data with normal fill order, no extra samples,
     * a known photometric interpretation and JPEG or old-style JPEG compression. When orientation,
     * planar configuration or fill order is missing it counts as 1, and a missing compression,
     * photometric or bits-per-sample tag counts as -1 and fails. Only the first bits-per-sample
     * value is checked, so an RGB page tagged 8,8,8 passes.
     */
    @Deprecated
    public static void checkSupport(
        TIFFDirectory tiffDirectory
    ) throws ConversionNotSupportedException {
        final int compression =
            getTagSafe(tiffDirectory, BaselineTIFFTagSet.TAG_COMPRESSION, -1);

        if (!(compression == BaselineTIFFTagSet.COMPRESSION_JPEG
            || compression == BaselineTIFFTagSet.COMPRESSION_OLD_JPEG)) {
            throw new ConversionNotSupportedException(
                "unsupported compression: " + compression
            );
        }

        final int photometricInterpretation =
            getTagSafe(tiffDirectory, BaselineTIFFTagSet.TAG_PHOTOMETRIC_INTERPRETATION, -1);

        final boolean isSupportPhotoInt =
            photometricInterpretation == BaselineTIFFTagSet.PHOTOMETRIC_INTERPRETATION_WHITE_IS_ZERO
            || photometricInterpretation == BaselineTIFFTagSet.PHOTOMETRIC_INTERPRETATION_BLACK_IS_ZERO
            || photometricInterpretation == BaselineTIFFTagSet.PHOTOMETRIC_INTERPRETATION_RGB
            || photometricInterpretation == BaselineTIFFTagSet.PHOTOMETRIC_INTERPRETATION_PALETTE_COLOR
            || photometricInterpretation == BaselineTIFFTagSet.PHOTOMETRIC_INTERPRETATION_CMYK
            || photometricInterpretation == BaselineTIFFTagSet.PHOTOMETRIC_INTERPRETATION_Y_CB_CR
            ;

        if (!isSupportPhotoInt) {
            throw new ConversionNotSupportedException(
                "unsupported photometric interpretation: " + photometricInterpretation
            );
        }

        final int orientation =
            getTagSafe(tiffDirectory, BaselineTIFFTagSet.TAG_ORIENTATION, 1);

        if (orientation != 1) {
            throw new ConversionNotSupportedException(
                "unsupported orientation: " + orientation
            );
        }

        if (hasTag(tiffDirectory, BaselineTIFFTagSet.TAG_EXTRA_SAMPLES)) {
            throw new ConversionNotSupportedException("extra samples are not supported");
        }

        final int planarConfiguration =
            getTagSafe(tiffDirectory, BaselineTIFFTagSet.TAG_PLANAR_CONFIGURATION, 1);

        if (planarConfiguration != 1) {
            throw new ConversionNotSupportedException(
                "unsupported planar configuration: " + planarConfiguration
            );
        }

        final int fillOrder =
            getTagSafe(tiffDirectory, BaselineTIFFTagSet.TAG_FILL_ORDER, 1);

        if (fillOrder != 1) {
            throw new ConversionNotSupportedException(
                "unsupported fill order: " + fillOrder
            );
        }

        final int bitsPerSample = getTagSafe(tiffDirectory, BaselineTIFFTagSet.TAG_BITS_PER_SAMPLE, -1);

        if (bitsPerSample != 8) {
            throw new ConversionNotSupportedException(
                "unsupported bitsPerSample value: " + bitsPerSample
            );
        }
    }
}
