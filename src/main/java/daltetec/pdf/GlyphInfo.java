/*
 * Captures one glyph from PDFBox text extraction: its character code, Unicode text, font name and
 * size, start point, displacement, a page-space bounding box and the bytes that encode it in its
 * font. The constructor fills these in a fixed order, because the box computation reads the font
 * size and start point stored just before it. The box is built from the font descriptor's ascent
 * and descent and the glyph width, then turned for quarter-turn rotations. The static encoder can
 * also recompute the bytes against another font.
 */
package daltetec.pdf;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType3Font;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;
import org.bouncycastle.util.Arrays;

import daltetec.util.G2DUtils;

class GlyphInfo {
    private static final Logger LOG = LogManager.getLogger(GlyphInfo.class);
    private int _cid;
    private String _unicode;
    private byte[] _encoded;
    private Rectangle2D _bbox;
    private Point2D.Float _startPoint; //PD system units start point
    private Vector _displacement;

    private String _fontName;
    private float _ptFontSize;
    /**
     * Set by getBBox: true when the matrix has a zero X or Y scale and its affine form includes a
     * quadrant rotation.
     */
    private boolean _shearTransform;

    public GlyphInfo(Matrix matrix, PDFont font, int cid, String unicode,
                     Vector displacement) throws IOException {
        _cid = cid;
        _unicode = unicode;
        // Must run before getBBox, which reads the font size and start point stored here.
        setFontInfo(font, matrix);
        // Copies the displacement so later changes to the caller's vector do not reach this glyph.
        _displacement = new Vector(displacement.getX(), displacement.getY());
        _bbox = getBBox(font, cid, matrix);
        _encoded = encodeToBytes(_unicode, _cid, font);
    }

    private void setFontInfo(PDFont font, Matrix matrix) {
        _fontName = font.getName();
        // The vertical scaling factor of the text matrix serves as the point size for all box
        // math.
        _ptFontSize = matrix.getScalingFactorY();
        _startPoint = new Point2D.Float(matrix.getTranslateX(), matrix.getTranslateY());
    }

    private Rectangle2D getBBox(PDFont font, int cid, Matrix matrix) throws IOException {
        Rectangle2D bbox;

        final PDFontDescriptor fontDescriptor = font.getFontDescriptor();
        AffineTransform affineTransform = matrix.createAffineTransform();
        final boolean atIsQuadrantRotation =
                ((affineTransform.getType() & AffineTransform.TYPE_QUADRANT_ROTATION) != 0);
        final double scaleY = matrix.getScaleY();
        final double scaleX = matrix.getScaleX();
        //The font descriptor may be missing; fall back to default ascent and descent
        final double ascentScale = (fontDescriptor != null ? fontDescriptor.getAscent() : 600) / 1000f;
        final double descentScale = (fontDescriptor != null ? fontDescriptor.getDescent() : -200) / 1000f;
        double boxHeight = ascentScale * _ptFontSize; //Full height highlight upward
        double boxHeightDescent = -descentScale * _ptFontSize; //Bottom of "q" and "p"
        final double widthScale = font.getWidth(cid) / 1000f;
        double boxWidth = widthScale * _ptFontSize;
        //the box spans both the ascent and the descent
        boxHeight = boxHeightDescent + boxHeight;
        _shearTransform = (scaleY == 0 || scaleX == 0) && atIsQuadrantRotation;
        double startX = _startPoint.x;
        double startY = _startPoint.y;
        // Only a zero Y scale takes the rotated path; a zero X scale sets the shear flag but keeps
        // the upright box.
        if (scaleY == 0 && atIsQuadrantRotation) {
            double degAngle = G2DUtils.extractAngleDeg(affineTransform);
            //map negative angles into 0-360
            degAngle = degAngle < 0 ? degAngle + 360 : degAngle;
            final double normalizedAngle = degAngle % 360;
            // At 90 or 270 degrees width and height swap; at 0 or 180 they stay as they are.
            double boxW = normalizedAngle % 180 == 0 ? boxWidth : boxHeight;
            double boxH = normalizedAngle % 180 == 0 ? boxHeight : boxWidth;
            // With height 10, width 5 and descent 2: at 270 the box moves 2 left and 5 down; at 90
            // it moves 10 - 2 = 8 left.
            if (normalizedAngle == 270) {
                startX -= boxHeightDescent;
                startY -= boxH;
            } else if (normalizedAngle == 90) {
                startX -= (boxW - boxHeightDescent);
            }
            boxHeight = boxH;
            boxWidth = boxW;
        } else {
            // Upright case: the origin drops by the descent so the box covers descenders; ascent
            // 800, descent -200 and width 500 at size 10 give a box 5 wide and 8 + 2 = 10 high,
            // starting 2 below the baseline.
            startY -= boxHeightDescent;
        }

        bbox = new Rectangle2D.Double(startX, startY, boxWidth, boxHeight);
        return bbox;
    }

    byte[] encodeToBytes(PDFont font) {
        return encodeToBytes(_unicode, _cid, font);
    }

    /**
     * Type0 fonts always get the code as two big-endian bytes, e.g. cid 0x1234 gives 12 34. Type3
     * fonts skip encoding and use the fallback. Other fonts encode the Unicode text, and a null
     * text or a failed encode also leaves the fallback.
     */
    static byte[] encodeToBytes(String unicode, int cid, PDFont font) {
        byte[] bytes = null;
        if (font instanceof PDType0Font) {
            bytes = new byte[]{(byte) ((cid >> 8) & 0xff), (byte) (cid & 0xff)};
        } else if (!(font instanceof PDType3Font)) {
            // do we have a string to encode?
            if (unicode != null) {
                // encode to the font's encoding
                try {
                    bytes = font.encode(unicode);
                } catch (IllegalArgumentException ex) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format("unable to encode (IllegalArgumentException) '%s' (%d)",
                                unicode, cid));
                    }
                } catch (IOException ex) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format("unable to encode '%s' (%d)\n", unicode, cid));
                    }
                }
            }
        }
        if (bytes == null) {
            // fall back to the raw cid bytes
            if (cid < 256) {
                bytes = new byte[]{(byte) (cid & 0xff)};
            } else {
                bytes = new byte[]{(byte) ((cid >> 8) & 0xff), (byte) (cid & 0xff)};
            }
        }
        return bytes;
    }

    /**
     * @return the bbox
     */
    public Rectangle2D getBBox() {
        return _bbox;
    }

    /**
     * @return the unicode
     */
    public String getUnicode() {
        return _unicode;
    }

    /**
     * @return the cid
     */
    public int getCid() {
        return _cid;
    }

    /**
     * @return the encoded
     */
    public byte[] getEncoded() {
        // Hands out a copy so callers cannot change the stored bytes.
        return Arrays.copyOf(_encoded, _encoded.length);
    }

    /**
     * @return the startPoint
     */
    public Point2D.Float getStartPoint() {
        return _startPoint;
    }

    /**
     * @return the displacement
     */
    public Vector getDisplacement() {
        return _displacement;
    }

    /**
     * @return the fontName
     */
    public String getFontName() {
        return _fontName;
    }

    /**
     * @return the ptFontSize
     */
    public float getPtFontSize() {
        return _ptFontSize;
    }

    /**
     * @return the shearTransform
     */
    public boolean isShearTransform() {
        return _shearTransform;
    }
}
