/*
 * Groups consecutive OCR characters into one run of text that can be drawn with a single font. The
 * first character fixes the font type, point size, baseline and reading direction. Each further
 * character is accepted only if its point size matches and FontServer resolves the same font for
 * it. append drops any character that isCompatible rejects, logging a warning, so callers test
 * first and start a new block when needed. The text, bounding box and baseline are then read back
 * in PDF points through a PdfPage.
 */
package daltetec.pdf;

import com.miriria.tc.model.object.NuanceOcrConfig;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.model.ocr.OcrChar;
import daltetec.model.ocr.OcrUnit;
import daltetec.pdf.pdfbox.FontInfo;
import daltetec.pdf.pdfbox.FontServer;

public class TextBlock {
    private static final Logger LOG = LogManager.getLogger(TextBlock.class);
    private final List<OcrChar> _charSequence = new ArrayList<>();
    /**
     * Indexed by codepoint; lets getApplicableFont reuse the current font for codepoints already
     * in the block without asking the font again.
     */
    private final BitSet _usedCodepoints = new BitSet();
    private OcrUnit.FontType _ftype;
    private boolean _rtl;
    float ptFSize;
    private Rectangle2D.Double _bbox = null;
    private float _baseLine;
    private FontInfo _f;

    /**
     * The first append always passes isCompatible, because the sequence is empty and the font type
     * is still null.
     */
    TextBlock(OcrChar c) throws PdfGenException {
        LOG.trace("New text block with {}", c);
        append(c);
    }

    boolean isCompatible(OcrChar c) {
        LOG.trace("Testing compatibility of {}", c);
        int cp = c.getChar();
        if (!FontServer.isCodepointSupported(cp)) {
            LOG.warn(String.format("Codepoint 0x%04X belongs to unsupported Unicode Block %s", cp, Character.UnicodeBlock.of(cp)));
            // The space substitute only affects the font check below; the character itself keeps
            // its original code.
            cp = 0x20; //Replace unknown block with space
        }
        // For an empty block only the font type matters; this case is reached before initWithChar
        // sets a type.
        if (_charSequence.isEmpty()) {
            return _ftype == null || _ftype == OcrUnit.FontType.Unknown || _ftype == c.getEffectiveFontType();
        }
        OcrUnit.FontType ft = c.getFontType();
        Float pt = c.getEffectivePointSize();
        // Point sizes must match within 0.001, so 12.0 and 12.0005 join but 12.0 and 12.5 do not.
        if (Math.abs(ptFSize - pt) > 0.001) {
            return false;
        }
        if (_ftype != ft) {
            boolean compatible = _ftype == OcrUnit.FontType.Unknown || ft == OcrUnit.FontType.Unknown;
            LOG.trace("Type compatibility '{}' vs '{}': {}", _ftype, ft, compatible);
            if (!compatible) {
                return false;
            }
        }
        FontInfo newFont = getApplicableFont(cp, ft);
        // Fonts are compared by reference, so the character joins only if resolution yields the
        // very same FontInfo object the block already uses.
        return newFont == _f;
    }

    final void append(OcrChar c) throws PdfGenException {
        if (!isCompatible(c)) {
            LOG.warn("Appended char {} is not compatible!", c);
            return;
        }
        int cp = c.getChar();
        OcrUnit.FontType ft = c.getFontType();
        if (_charSequence.isEmpty()) {
            LOG.trace("Initializing block from OcrChar info");
            initWithChar(c);
        }

        // For a codepoint in an unsupported block this returns null, and the current font is kept.
        FontInfo newFont = getApplicableFont(cp, ft);
        if (newFont != null && newFont != _f) {
            _f = newFont;
        }
        appendChar(c);
        // A block of Unknown type is upgraded by the first character with a known type; after
        // that, isCompatible rejects characters of any other known type.
        if (_ftype == OcrUnit.FontType.Unknown && ft != OcrUnit.FontType.Unknown) {
            LOG.trace("Updating block font type from {} to {}", _ftype, ft);
            _ftype = ft;
        }
    }

    /**
     * _baseLine is measured relatively from the top: 0.9 on a 792 pt OCR height gives 792 * 0.1 =
     * 79.2 pt from the bottom.
     */
    float getBaseLine(PdfPage p) {
        return (float) (p.getOcrHeightPt() * (1.f - _baseLine));
    }

    FontInfo getFont() {
        return _f;
    }

    Rectangle2D.Double getBBox(PdfPage p) {
        // Cached on the first call; later calls return the same rectangle whatever page is passed.
        if (_bbox == null) {
            Rectangle2D.Double bb = null;
            for (OcrChar c : _charSequence) {
                Rectangle2D cbb = p.getPdfRectPt(c);
                if (bb == null) {
                    bb = (Rectangle2D.Double) cbb.clone();
                }
                Rectangle2D.Double.union(bb, cbb, bb);
            }
            _bbox = bb;
        }
        return _bbox;
    }

    String getText() {
        StringBuilder sb = new StringBuilder(_charSequence.size());
        for (OcrChar c : _charSequence) {
            sb.append(c.getAsString(false)); //append as char
        }
        String text = sb.toString();
        if (_rtl) {
            // Right-to-left text is reordered through BidiUtil with a base level of 0.
            text = BidiUtil.render(text, (byte) 0);
        }
        return text;
    }

    int getCharCount() {
        return _charSequence.size();
    }

    @Override
    public String toString() {
        String t = getText();
        return "TextBlock{" + t + "}";
    }

    private void initWithChar(OcrChar c) {

        if (_ftype == null || _ftype == OcrUnit.FontType.Unknown) {
            _ftype = c.getEffectiveFontType();
            LOG.trace("Set block font type to {}", _ftype);
        }
        ptFSize = c.getEffectivePointSize();
        LOG.trace("Set points to {}", ptFSize);
        _baseLine = c.getEffectiveBaseLine();
        LOG.trace("Set baseline to {}", _baseLine);
        _rtl = NuanceOcrConfig.NuanceOcrLanguage.getByCsdkId(c.getEffectiveLanguage()).isR2L();
        LOG.trace("Set rtl to {}", _rtl);
    }

    private void appendChar(OcrChar c) {
        _charSequence.add(c);
        int cp = c.getChar();
        _usedCodepoints.set(cp);
        // Once any character is right-to-left, the whole block stays right-to-left.
        _rtl = _rtl || NuanceOcrConfig.NuanceOcrLanguage.getByCsdkId(c.getEffectiveLanguage()).isR2L();
    }

    private FontServer.Style convFT(OcrUnit.FontType ft) {
        final FontServer.Style r;
        switch (ft) {
            case Serif -> r = FontServer.Style.Serif;
            case SansSerif -> r = FontServer.Style.Sans;
            // Unknown falls back to the monospaced style.
            case Monospaced, Unknown -> r = FontServer.Style.Mono;
            default -> throw new AssertionError(ft.name());
        }
        return r;
    }

    /**
     * Order of preference: a codepoint in an unsupported block gives null; a codepoint already in
     * the block, or one the current font supports, keeps the current font, so a block switches
     * font only when it must; otherwise FontServer picks a font of the mapped style, which may be
     * null.
     */
    private FontInfo getApplicableFont(int cp, OcrUnit.FontType ft) {
        if (!FontServer.isCodepointSupported(cp)) {
            LOG.warn(String.format("Codepoint 0x%04X belongs to unsupported Unicode Block %s", cp, Character.UnicodeBlock.of(cp)));
            return null;
        }
        if (_f != null && _usedCodepoints.get(cp)) {
            LOG.trace("Codepoint already used, returning current font");
            return _f;
        }
        LOG.trace("New char has new codepoint");
        if (_f != null && _f.supports(cp)) {
            LOG.trace("Codepoint supported by current font, returning current font");
            return _f;
        }
        LOG.trace("Current font does not support codepoint. Will look for better font.");
        FontInfo f = FontServer.getFontByCodepoint(convFT(ft), cp);
        if (f == null) {
            LOG.warn(String.format("Codepoint 0x%04X currently not supported by any font", cp));
        }
        return f;
    }
}
