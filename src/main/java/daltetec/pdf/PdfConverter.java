/*
 * Rebuilds the text that PDFBox extracts from a PDF into an OCR object tree of page, zone,
 * paragraph, line, word and char. The text itself goes to a writer whose output is thrown away.
 * The page and paragraph callbacks open and close tree nodes. writeString splits glyphs into lines
 * by baseline y and into words by whitespace, and writeWordSeparator queues a space sized from the
 * gap between glyphs. GlyphInfo turns each glyph's rotated position into an upright box. The _cur
 * fields carry state between callbacks, so one instance serves one extraction at a time, and
 * getThreadLocalInstance gives each thread its own.
 */
package daltetec.pdf;

import com.miriria.tc.model.object.NuanceOcrConfig;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType1CFont;
import org.apache.pdfbox.pdmodel.font.PDType3Font;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;

import daltetec.extract.OcrException;
import daltetec.model.ocr.OcrChar;
import daltetec.model.ocr.OcrLine;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;
import daltetec.model.ocr.OcrParagraph;
import daltetec.model.ocr.OcrUnit;
import daltetec.model.ocr.OcrWord;
import daltetec.model.ocr.OcrZone;

public class PdfConverter extends PDFTextStripper {
	private static final Logger LOG = LogManager.getLogger(PdfConverter.class);

	/**
	 * Filled in order by writePageStart during a writeText run; reset replaces the list.
	 */
	private List<OcrPage> _pages = new ArrayList<>();
	private OcrPage _curPage;
	private OcrZone _curZone;
	private OcrParagraph _curPara;
	private OcrLine _curLine;
	/**
	 * Baseline y (GlyphInfo.startY) of _curLine; a glyph whose y differs, even slightly, starts a
	 * new line.
	 */
	private float _curLineY;
	private OcrWord _curWord;
	/**
	 * Set by writeWordSeparator and read by the next writeString, which puts a space before its
	 * first glyph.
	 */
	private boolean _nextWordHasWordSeparator = false;
	private float _spaceStart;			// x2 of last char on the _curLine

	/**
	 * One instance per thread because callbacks share mutable fields; initialValue cannot throw a
	 * checked exception, so the constructor's IOException is wrapped.
	 */
	static ThreadLocal<PdfConverter> tlTextStripper = new ThreadLocal<PdfConverter>() {
		@Override protected PdfConverter initialValue() {
			try {
				return new PdfConverter();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	};

	public static PdfConverter getThreadLocalInstance() {
		return tlTextStripper.get();
	}

	PdfConverter() throws IOException {

	}

	/**
	 * Clears the tree cursors before each extraction; _nextWordHasWordSeparator and _spaceStart
	 * keep their values.
	 */
	private void reset() {
		_pages = new ArrayList<>();
		_curPage = null;
		_curZone = null;
		_curPara = null;
		_curLine = null;
		_curLineY = 0;
		_curWord = null;
	}

	/**
	 * Page indexes are zero-based and inclusive, while PDFBox pages are one-based, hence the +1.
	 * For startIndex 2 and endIndex 4, three entries read _pages 0 to 2 and take the rotation of
	 * document pages 2 to 4. Each supplier reads the _pages field only when called, so after a
	 * later convert on this instance it sees that call's list.
	 */
	public List<OcrPageInfo> convert(PDDocument document, int startIndex, int endIndex) throws IOException {
		reset();
		setStartPage(startIndex+1);
		setEndPage(endIndex+1);
		writeText(document, new OutputStreamWriter(new org.apache.commons.io.output.NullOutputStream()));
		List<OcrPageInfo> pageInfoList = new ArrayList<>(_pages.size());
		for (int i = 0; i <= endIndex - startIndex; ++i) {
			final int pageIndex = i;
			pageInfoList.add(new OcrPageInfo(() -> _pages.get(pageIndex), document.getPage(startIndex+i).getRotation()));
		}
		return pageInfoList;
	}

	/**
	 * Each page number gets its own reset and writeText pass, so each result is a separate
	 * OcrPage; exactly one page must come out of each pass.
	 */
	public List<OcrPage> convert(PDDocument document, int... pageNumbers) throws IOException {
		if (pageNumbers.length == 0)
			throw new IOException("No page numbers supplied");
		List<OcrPage> res = new ArrayList<>();
		for (int pageNumber : pageNumbers) {
			reset();
			setStartPage(pageNumber+1);
			setEndPage(pageNumber+1);
			writeText(document, new OutputStreamWriter(new org.apache.commons.io.output.NullOutputStream()));
			if (_pages.size() > 1)
				throw new IOException("More than one OCR pages extracted from a single PDF page");
			if (_pages.isEmpty())
				throw new IOException("No OCR page extracted from PDF page");
			res.add(_pages.get(0));
		}
		return res;
	}

	@Override
	protected void writeString(String text, List<TextPosition> textPositions) throws IOException {
		output.write(text);
		try {
			// Local copy, so only the first valid glyph of this chunk gets the queued space; the
			// field is cleared at the end.
			boolean wordSeparatorPending = _nextWordHasWordSeparator;
			for (TextPosition tp : textPositions) {
				if (!isValid(tp))
					continue;

				// Multi-char TextPositions are not supported.
				final GlyphInfo gi = new GlyphInfo(tp);
				if (tp.getCharacterCodes().length > 1)
					throw new IOException(String.format("Unexpected TextPosition content length: %d", tp.getCharacterCodes().length));

				// If line has changed, recreate _curLine
				if (_curLineY != (float) gi.startY || _curLine == null) {
					if (_curLine != null)
						LOG.trace(String.format("Finished line: '%s'", _curLine.getAsString(true)));
					// The new line goes into _curPara, so writeParagraphStart must already have
					// run. The word cursor and the queued space are cleared, so a line never
					// starts with an inserted space.
					_curPara.add(_curLine = new OcrLine());
					_curWord = null;
					_curLineY = (float) gi.startY;
					wordSeparatorPending = _nextWordHasWordSeparator = false;
				}

				if (wordSeparatorPending) {
					// Space width is the gap from the previous glyph's end x to this glyph's start
					// x; a glyph ending at 100.5 and the next starting at 104 give 3.5.
					addSpaceTo(_curLine, (float) (gi.startX - _spaceStart));
					wordSeparatorPending = false;
				}

				// If new char is space, finish current word and add it to the line, otherwise mix in new char
				if (Character.isWhitespace(tp.getUnicode().charAt(0))) {
					// A whitespace glyph goes straight onto the line and ends the open word, so
					// the next non-whitespace glyph starts a new OcrWord.
					if (_curWord != null)
						_curWord = null;
					addCharTo(tp, gi, _curLine);
				} else {
					if (_curWord == null)
						_curLine.add(_curWord = new OcrWord());
					addCharTo(tp, gi, _curWord);
				}

				// Kept as the left edge of any space queued before the next glyph.
				_spaceStart = tp.getEndX();
			}
		} catch (OcrException e) {
			// GlyphInfo and addCharTo throw OcrException, but this override may only throw
			// IOException.
			throw new IOException(e);
		}
		// Closes the word at the end of each chunk, so the next chunk starts a new word even on
		// the same line.
		if (_curWord != null)
			_curWord = null;
		_nextWordHasWordSeparator = false;
	}

	@Override
	protected void writePageStart() throws IOException {
		super.writePageStart();
		// Size is rounded to whole points. With 72 dpi, one pixel equals one PDF point, so
		// TextPosition coordinates serve as pixel coordinates.
		PDRectangle mbox = getCurrentPage().getBBox();
		_pages.add(_curPage = new OcrPage());
		// a line never continues on the next page, even at the same y
		_curLine = null;
		int pw = Math.round(mbox.getWidth()), ph = Math.round(mbox.getHeight());
		_curPage.setbBox(new Rectangle2D.Double(0, 0, 1, 1));
		_curPage.setWidth(pw);
		_curPage.setHeight(ph);
		_curPage.setDpiX(72);
		_curPage.setDpiY(72);
		// Each page has a single zone, which receives all of its paragraphs.
		_curPage.add(_curZone = new OcrZone());
	}

	@Override
	protected void writePageEnd() throws IOException {
		super.writePageEnd();
		// An empty zone is dropped. Otherwise the tree is pruned first, then boxes and text
		// attributes are computed over what is left.
		if (_curZone.getChildCount() == 0) {
			_curPage.remove(_curZone);
			_curZone = null;
		} else {
			_curPage.prune();
			_curPage.determineBoxes(false);
    		_curPage.determineTextAttrs();
		}
	}

	@Override
	protected void writeParagraphStart() throws IOException {
		super.writeParagraphStart();
		_curZone.add(_curPara = new OcrParagraph());
	}

	@Override
	protected void writeParagraphEnd() throws IOException {
		super.writeParagraphEnd();
		// Paragraphs that received no lines are removed.
		if (_curPara.getChildCount() == 0)
			_curZone.remove(_curPara);
	}

	@Override
	protected void writeWordSeparator() throws IOException {
		super.writeWordSeparator();
		// Only sets the flag; the space is added at the next glyph if that glyph stays on the same
		// line.
		_nextWordHasWordSeparator = true;
	}

	//////////////////////////////////////////////////////////////////////////
	//
	// Implementation
	//
	//////////////////////////////////////////////////////////////////////////

	private String tpInfo(TextPosition tp) {
		return String.format("'%s': %f (%f)", tp.getUnicode(), tp.getX(), tp.getXDirAdj());
	}

	/**
	 * Only the first code point is used. For ZapfDingbats it is mapped to a glyph name and then to
	 * that name's Unicode value.
	 */
	private OcrChar getChar(TextPosition tp) {
		int codePoint = tp.getUnicode().codePointAt(0);
		PDFont f = tp.getFont();

		// If we have ZapfDingbats, translate glyph->unicode->newcodepoint
		if (isZDB(f)) {
			PDType1CFont zf = (PDType1CFont) f;
			String glyphName = zf.codeToName(codePoint);
			codePoint = GlyphList.getZapfDingbats().toUnicode(glyphName).codePointAt(0);
		}

		OcrChar ch = new OcrChar((char) codePoint);
		ch.setConfidence(1.0);			// XXX EXTRACT should we just set this to null?
		// Point size is the text position's vertical scale.
		ch.setPointSize(tp.getYScale());
		ch.setFontType(getFontType(f));
		ch.setItalic(getItalic(f));
		ch.setBold(getBold(f));
		ch.setUnderline(getUnderline(f));
		ch.setSmallcaps(getSmallcaps(f));
		ch.setLanguage(getCodepointLanguage(codePoint));

		return ch;
	}

	private static Rectangle2D getBBoxRel(GlyphInfo gi, double width, double height) {
		return OcrUnit.convPx2Rel(width, height, gi.left, gi.top, gi.w, gi.h);
	}

	/**
	 * Fixed pitch is checked before serif, so a fixed-pitch serif font counts as Monospaced; no
	 * descriptor means SansSerif.
	 */
	private OcrUnit.FontType getFontType(PDFont f) {
		PDFontDescriptor fd = f.getFontDescriptor();
		if (fd == null)
			return OcrUnit.FontType.SansSerif;
		if (fd.isFixedPitch())
			return OcrUnit.FontType.Monospaced;
		if (fd.isSerif())
			return OcrUnit.FontType.Serif;
		return OcrUnit.FontType.SansSerif;
	}

	private Boolean getItalic(PDFont f) {
		// Type 3 fonts and fonts without a descriptor are never reported as italic.
		return !(f instanceof PDType3Font) && f.getFontDescriptor() != null && f.getFontDescriptor().isItalic();
	}

	/**
	 * Bold means the ForceBold flag or a weight above 400, so 700 is bold and 400 is not. Type 3
	 * fonts and fonts without a descriptor are never bold.
	 */
	private Boolean getBold(PDFont f) {
		return !(f instanceof PDType3Font) && f.getFontDescriptor() != null && (
			f.getFontDescriptor().isForceBold() ||
			f.getFontDescriptor().getFontWeight() > 400
		);
	}

	private Boolean getUnderline(PDFont f) {
		return null;
	}

	private Boolean getSmallcaps(PDFont f) {
		return null;
	}

	/**
	 * Box, baseline and start point are stored relative to the current page's size.
	 */
	private void addCharTo(TextPosition tp, GlyphInfo gi, OcrUnit unit) throws OcrException {
		OcrChar ch;
		unit.add(ch = getChar(tp));
		ch.setbBox(getBBoxRel(gi, _curPage.getWidth(), _curPage.getHeight()));
		ch.setBaseLine(tp.getYDirAdj(), _curPage.getHeight());
		ch.setStart(OcrUnit.convPx2Rel(_curPage.getWidth(), _curPage.getHeight(), gi.startX, gi.startY));
	}

	/**
	 * Adds a space after the line's last char and copies its style. The line always holds a char
	 * here, because writeString only queues a space after adding a glyph to that line. If the
	 * preceding char has no absolute box, no space is added.
	 */
	private void addSpaceTo(OcrUnit unit, float width) {
		OcrChar ch = new OcrChar(' ');
		OcrUnit precedingChar = (OcrUnit) unit.getLastLeaf();
		ch.setConfidence(1.0);
		ch.setPointSize(precedingChar.getPointSize());
		ch.setFontType(precedingChar.getFontType());
		ch.setItalic(precedingChar.getItalic());
		ch.setBold(precedingChar.getBold());
		ch.setUnderline(precedingChar.getUnderline());
		ch.setSmallcaps(precedingChar.getSmallcaps());
		ch.setLanguage(NuanceOcrConfig.NuanceOcrLanguage.LANG_ENG.getCsdkId());
		OcrPage page = unit.getPage();
		Rectangle2D precedingBBox = precedingChar.getbBoxAbs();
		if (precedingBBox != null) {
			unit.add(ch);
			// The space starts at the right edge of the preceding box, with the same top and
			// height.
			float x = (float) precedingBBox.getMaxX(), y = (float) precedingBBox.getMinY();
			float h = (float) precedingBBox.getHeight();
			ch.setbBoxPx(page.getWidth(), page.getHeight(), x, y, width, h);
			ch.setStart(OcrUnit.convPx2Rel(page.getWidth(), page.getHeight(), x, precedingChar.getBaseLinePt()));
			ch.setBaseLine(precedingChar.getBaseLinePt(), _curPage.getHeight());
		}
	}

	/**
	 * Get the language id of a Unicode codepoint, chosen by its script.
	 */
	public static int getCodepointLanguage(int codepoint) {
		// Digits, punctuation and whitespace (COMMON, INHERITED) get the English id, like inserted
		// spaces; other scripts not listed fall through to the same id as HAN.
		switch (Character.UnicodeScript.of(codepoint)) {
			case LATIN:
			case COMMON:
			case INHERITED:
				return 0;
			case GREEK:
				return 15;
			case ARABIC:
				return 124;
			case HEBREW:
				return 125;
			case HAN:
				return 120;
			case HANGUL:
				return 122;
			case KATAKANA:
			case HIRAGANA:
				return 119;
			case THAI:
				return 123;
			default:
				return 120;
		}
	}

	/**
	 * tp.getUnicode() must be non-empty, since codePointAt(0) throws on an empty string. A
	 * rejected glyph is skipped before GlyphInfo is built.
	 */
	private boolean isValid(TextPosition tp) throws IOException {
		PDFont f = tp.getFont();
		String str = tp.getUnicode();
		int codePoint = str.codePointAt(0);

		// If we have ZapfDingbats, translate unicode->glyph->newstring
		if (isZDB(f)) {
			str = f.toUnicode(codePoint, GlyphList.getZapfDingbats());
		}

		// Only glyphs with a Unicode mapping are accepted
		return str != null && !str.isEmpty();
	}

 	/**
 	 * Matches a name ending in zapfdingbats in any case, and only for PDType1CFont, so the cast in
 	 * getChar holds.
 	 */
 	private boolean isZDB(PDFont f) {
		String fontName = f.getName();
		return fontName != null &&
			fontName.toLowerCase().endsWith("zapfdingbats") &&
			f instanceof PDType1CFont;
	}

	/**
	 * startX/startY is the glyph origin on the baseline, and left/top/w/h is its box, both in
	 * upright top-down page coordinates. Only directions 0, 90, 180 and 270 are accepted.
	 */
	static class GlyphInfo {
		double startX, startY;
		double left, top, w, h;
		int idir;

		GlyphInfo(TextPosition tp) throws OcrException {
			PDFont f = tp.getFont();
			PDFontDescriptor fd = f.getFontDescriptor();
			double fontSize = tp.getYScale(), ascent, descent;

			// Derive ascent/descent of relative 1.0
			ascent  = (fd != null ? fd.getAscent() : 1000.0) / 1000.0 * fontSize;
			// Descriptor metrics are in thousandths of the font size, e.g. ascent 718 at size 12
			// gives 8.616. Without a descriptor, ascent is fontSize and descent is 0.
			descent = Math.abs(fd != null ? fd.getDescent() : 0) / 1000.0 * fontSize;

			// Get rotation-adjusted glyph coords for tp
			double pageWidth     = tp.getPageWidth();
			double pageHeight    = tp.getPageHeight();
			double xDirAdj       = tp.getXDirAdj();
			double yDirAdj       = tp.getYDirAdj();
			double widthDirAdj   = tp.getWidthDirAdj();

			idir = (int) tp.getDir();

			// Type 3 fonts without a font descriptor: derive ascent/descent
			// from the transformed font bounding box.
			if (fd == null && f instanceof PDType3Font) {
				Rectangle2D fbb;
				try { fbb = getFBB(tp.getTextMatrix(), f); }
				catch (IOException e) { throw new OcrException(e); }
				// Only direction 0 uses the font box; the other directions keep the
				// descriptor-less defaults.
				switch (idir) {
				case 0:
					// fbb is in PDF space with y going up, so pageHeight minus maxY gives the box
					// top. With page height 792, yDirAdj 700 and maxY 100, the top is 692 and
					// ascent is 8.
					ascent  = yDirAdj - (pageHeight - fbb.getMaxY());
					descent = pageHeight - fbb.getMinY() - yDirAdj;
					break;
				case 90:
				case 180:
				case 270:
					break;
				default:
					throw new OcrException(String.format("Unexpected text direction angle (%d) (A)", idir));
				}
			}


			// Calc upper-left-hand x/y coords for dir 0
			switch (idir) {
			// Upright case: with start 72/700, ascent 8.616 and descent 2.484 (718 and 207 at size
			// 12), top is 691.384 and h is 11.1.
			case 0:
				startX = xDirAdj;
				startY = yDirAdj;
				left = startX;
				top  = startY - ascent;
				w = widthDirAdj;
				h = ascent + descent;
				break;
			case 180:
				// Mirrored through the page size back to upright; the box extends left of the
				// start by the advance width.
				startX = pageWidth  - xDirAdj;
				startY = pageHeight - yDirAdj;
				left = startX - widthDirAdj;
				top  = startY - ascent;
				w = widthDirAdj;
				h = ascent + descent;
				break;
			case 90:
				// The advance runs along the page's y axis, so the advance becomes h and ascent
				// plus descent becomes w.
				startX = yDirAdj;
				startY = pageHeight - xDirAdj;
				left = startX - ascent;
				top  = startY - widthDirAdj;
				w = ascent + descent;
				h = widthDirAdj;
				break;
			case 270:
				startX = pageWidth - yDirAdj;
				startY = xDirAdj;
				// The box starts descent to the left of startX and runs down from startY.
				left = startX - descent;
				top  = startY;
				w = ascent + descent;
				h = widthDirAdj;
				break;
			default:
				throw new OcrException(String.format("Unexpected text direction angle (%d) (B)", idir));
			}
		}

		/**
		 * concatenate applies the font matrix first and then the text matrix; the result is in PDF
		 * user space with y going up.
		 */
		private static Rectangle2D getFBB(Matrix trm, PDFont f) throws IOException {
			AffineTransform ft1 = trm.createAffineTransform();
			ft1.concatenate(f.getFontMatrix().createAffineTransform());
			Shape t1 = new PDRectangle(f.getBoundingBox()).toGeneralPath().getBounds2D();
			return ft1.createTransformedShape(t1).getBounds2D();
		}
	}
}
