/*
 * Maps PDFBox colour-space classes onto a fixed set of names, so callers can tell what kind of
 * colour space an image uses without handling PDFBox types. A static table built from the
 * constants links each PDFBox class to its constant, and lookups walk up the class hierarchy
 * through it. JPX and UNKNOWN have no class, so the table never yields them; fromPDColorSpace
 * returns UNKNOWN when nothing matches.
 */
package daltetec.pdf;

import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.graphics.color.PDCalGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDCalRGB;
import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceCMYK;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceN;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.color.PDICCBased;
import org.apache.pdfbox.pdmodel.graphics.color.PDIndexed;
import org.apache.pdfbox.pdmodel.graphics.color.PDLab;
import org.apache.pdfbox.pdmodel.graphics.color.PDPattern;
import org.apache.pdfbox.pdmodel.graphics.color.PDSeparation;

/**
 * Colour space of a PDF image. JPX stands for a JPEG 2000 image whose colour space is carried
 * inside the codestream.
 */
public enum PdfColorspace {
    DeviceGray(PDDeviceGray.class),
    DeviceRGB(PDDeviceRGB.class),
    DeviceCMYK(PDDeviceCMYK.class),
    CalGray(PDCalGray.class),
    CalRGB(PDCalRGB.class),
    Lab(PDLab.class),
    ICCBased(PDICCBased.class),
    Indexed(PDIndexed.class),
    Separation(PDSeparation.class),
    DeviceN(PDDeviceN.class),
    Pattern(PDPattern.class),
    JPX(null),
    UNKNOWN(null);

    /**
     * Filled by the static block once all constants exist; constants without a class are left out.
     */
    private static final Map<Class<?>, PdfColorspace> BY_CLASS = new HashMap<>();
    static {
        for (PdfColorspace cs : values()) {
            if (cs._pdClass != null) {
                BY_CLASS.put(cs._pdClass, cs);
            }
        }
    }

    private final Class<? extends PDColorSpace> _pdClass;

    PdfColorspace(Class<? extends PDColorSpace> pdClass) {
        _pdClass = pdClass;
    }

    /**
     * Subclasses of a known PDFBox colour space map to their nearest known superclass; anything
     * else gives UNKNOWN.
     */
    public static PdfColorspace fromPDColorSpace(Class<? extends PDColorSpace> clazz) {
        // Walks up the superclass chain, so e.g. a subclass of PDICCBased maps to ICCBased; a null
        // class, or reaching the top with no match, gives UNKNOWN.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            PdfColorspace cs = BY_CLASS.get(c);
            if (cs != null) {
                return cs;
            }
        }
        return UNKNOWN;
    }
}
