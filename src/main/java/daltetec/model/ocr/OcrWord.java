package daltetec.model.ocr;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** represents a word (consisting of n x {@link OcrChar}s) */
public class OcrWord extends OcrUnit {

  /**
   * getAsString, firstCh and lastCh cast every child to OcrChar.
   */
  private static final Class<?>[] ALLOWED_CHILDREN_TYPES = {OcrChar.class};

  protected String word;

  public OcrWord() {}

  public OcrWord(final String text) {
    // A dynamic word's text is authoritative, so it must hold at least one char; a null text fails
    // on isEmpty.
    if (text.isEmpty()) throw new IllegalArgumentException("Word is empty!");

    this.word = text;
    dynamicChildren = true;
  }

  /**
   * if true, the value of the word is the member of that object. Otherwise, the string is
   * generated from the contained {@link OcrChar}s.
   */
  protected boolean dynamicChildren = false;

  public boolean isDynamicChildren() {
    return dynamicChildren;
  }

  @Override
  protected Class<?>[] getAllowedChildrenTypes() {
    return ALLOWED_CHILDREN_TYPES;
  }

  @Override
  public String getAsString(final boolean escape) {
    // A dynamic word with text ignores its children; otherwise the text is rebuilt char by char.
    if (dynamicChildren && word != null) return word;

    final List<OcrUnit> childrenInternal = (List<OcrUnit>) getChildren();
    if (childrenInternal == null || childrenInternal.isEmpty()) return "";

    final char[] cs = new char[childrenInternal.size()];
    for (int i = 0; i < childrenInternal.size(); i++)
      cs[i] = ((OcrChar) childrenInternal.get(i)).ch;

    return new String(cs);
  }

  @Override
  public String getAsStringSeparator() {
    return getAsStringSeparator_OcrWord_or_OcrChar(this);
  }

  public String getWordText() {
    return word;
  }

  /**
   * The separator is the text placed between this unit and its next sibling; a last child gets
   * none.
   */
  public static String getAsStringSeparator_OcrWord_or_OcrChar(final OcrUnit u) {
    final OcrUnit sibl = (OcrUnit) u.getNextSibling();

    if (sibl == null) return "";

    // we do not need to separate this word from the
    // sibling separator gives us the ability to
    // keep the logicality of the page components (like words), but still
    // be able to add the whitespace in between
    // that does not need to belong to any component
    // this affects what space is included in a search result but covers the "unknown" space

    // We only ever add a space, if it is not already there
    // as the hOCR node is now data, and a child of the concerning component,
    // there'd be endless cases, where the space is needed, but also needed in
    // a node hirarchy, thus duplicating non-existing space
    // of course, he text extraction would yield correct results, as the white
    // space character would be there either way, just in the node place of the duplicate

    // TODO: Store info about WS in the original unit?

    if (u instanceof OcrWord) {
      // A word adds one space unless it already ends in a space; an empty word adds nothing.
      final Character c = ((OcrWord) u).lastCh();
      if (c != null && c != ' ') return " ";

      return "";
    }

    final char c;
    if (sibl instanceof OcrChar) c = ((OcrChar) sibl).ch;
    else c = ((OcrWord) sibl).firstCh();

    if (Character.isWhitespace(c)) return "";

    if (OcrUtils.isPunctuation(c)) return "";

    return "";
  }

  protected Character firstCh() {
    // word must be set whenever dynamicChildren is true, here and in lastCh.
    if (dynamicChildren) {
      // if there is a word, we prefere WYSIWYG, as the children dont need to be the same as the
      // word
      return word.isEmpty() ? null : word.charAt(0);
    }

    return getChildCount() == 0 ? null : ((OcrChar) getChildAt(0)).ch;
  }

  protected Character lastCh() {
    if (dynamicChildren) {
      // if there is a word, we prefere WYSIWYG, as the children dont need to be the same as the
      // word
      final int len = word.length();
      return len > 0 ? word.charAt(len - 1) : null;
    }

    final int count = getChildCount();

    return count == 0 ? null : ((OcrChar) getChildAt(count - 1)).ch;
  }

  /**
   * @param ch The character after that the word should be split
   * @return The word that contains the following characters from the call.
   */
  public OcrWord splitAfter(final OcrChar ch) {
    // Splitting after the last char would leave an empty word, so nothing is split and null is
    // returned.
    if (ch.getNextSibling() == null) return null;

    final OcrWord unit = new OcrWord();

    // The parent must be an OcrLine; the new word goes directly after this one.
    final OcrLine parentLine = (OcrLine) getParent();
    parentLine.insert(unit, parentLine.getIndex(this) + 1);

    // ch's next sibling is re-read on each pass: adding c to the new word moves it out of this
    // one, so the loop ends once ch is last. The new word is not dynamic and has no text of its
    // own.
    for (OcrChar c = (OcrChar) ch.getNextSibling(); c != null; c = (OcrChar) ch.getNextSibling())
      unit.add(c);

    return unit;
  }

  public static OcrWord createOcrWordFromText(final String txt) {
    return createOcrWordFromText(txt, true);
  }

  public static OcrWord createOcrWordFromText(final String txt, final boolean dynamicChildren) {
    final OcrWord word = new OcrWord();

    word.word = txt;
    word.dynamicChildren = dynamicChildren;
    word.setChildren(new ArrayList<>());

    return word;
  }

  /** generates {@link OcrChar}s synthetically. */
  public void generateChildren() {
    // Only a dynamic word has text to generate from; existing children are discarded.
    if (!dynamicChildren) return;

    if (children == null) children = new ArrayList<>();
    else if (!children.isEmpty()) children.clear();

    final Rectangle2D wordBB = getbBox();
    final char[] chs = word.toCharArray();
    final int numberOfChars = chs.length;
    // The box is divided evenly: x=100, width 40 and "abcd" give chars at 100, 110, 120 and 130,
    // each 10 wide. An empty word adds no chars. A bounding box must be set.
    final double w = wordBB.getWidth() / numberOfChars;
    double x = wordBB.getX();

    for (final char c : chs) {
      add(genFor(c, new Rectangle2D.Double(x, wordBB.getY(), w, wordBB.getHeight())));

      x += w;
    }
  }

  private OcrChar genFor(final char c, final Rectangle2D bb) {
    final OcrChar ocrChar = new OcrChar(c);

    ocrChar.setbBox(bb);

    // The start point sits on the baseline when one is known, else on the box's bottom edge.
    final Double line = getBaseLine();
    if (line != null) ocrChar.setStart(new Point2D.Double(bb.getX(), line));
    else ocrChar.setStart(new Point2D.Double(bb.getX(), bb.getY() + bb.getHeight()));
    ocrChar.setBaseLine(line);
    ocrChar.setFontType(getFontType());
    ocrChar.setPointSize(getPointSize());
    ocrChar.setConfidence(getConfidence());
    ocrChar.setLanguage(getLanguage());
    ocrChar.setBold(getBold());
    ocrChar.setItalic(getItalic());
    ocrChar.setSmallcaps(getSmallcaps());
    ocrChar.setStrikethrough(getStrikethrough());
    ocrChar.setUnderline(getUnderline());

    return ocrChar;
  }

  /**
   * Char properties fill only the values the word lacks, so the word's own values win. Point size
   * takes the largest char size and confidence the lowest (0.9 and 0.7 give 0.7). Each flag takes
   * the first char that sets it.
   */
  public void mergeWord(final boolean removeIntermediateNodes) {
    if (!dynamicChildren) {
      float pointSize = 0;
      double confidence = 1.d;
      Boolean italic = null, bold = null, underline = null, strike = null, smallCaps = null;
      TextDirection direction = null;

      final Set<Integer> languages = new HashSet<>();
      final Set<FontType> fonts = EnumSet.noneOf(FontType.class);

      final List<OcrChar> charList = getChars();

      final char[] chars = new char[charList.size()];

      for (int i = 0; i < chars.length; i++) {
        final OcrChar c = charList.get(i);
        chars[i] = c.ch;
        pointSize = Math.max(pointSize, c.pointSize);
        confidence = Math.min(confidence, c.confidence);
        languages.add(c.language);
        if (c.fontType != null) fonts.add(c.fontType);
        if (italic == null && c.italic != null) italic = c.italic;
        if (bold == null && c.bold != null) bold = c.bold;
        if (underline == null && c.underline != null) underline = c.underline;
        if (strike == null && c.strikethrough != null) strike = c.strikethrough;
        if (smallCaps == null && c.smallcaps != null) smallCaps = c.smallcaps;
        if (direction == null && c.direction != null) direction = c.direction;
      }

      word = new String(chars);

      // do we keep, the individual char properties?
      // or rather use the word ones?
      // but even if we use word properties, the children must not necessarily adhere to all
      // sum up word properties
      if (this.pointSize == null || this.pointSize == 0) this.pointSize = pointSize;

      // A confidence of 0 counts as unset.
      if (this.confidence == 0) this.confidence = confidence;

      // Language and font come from the chars only when all of them agree; otherwise the page's
      // value is used.
      if (this.language == null)
        this.language = languages.size() == 1 ? languages.iterator().next() : getPage().language;

      if (this.fontType == null)
        this.fontType = fonts.size() == 1 ? fonts.iterator().next() : getPage().fontType;

      if (this.italic == null) this.italic = italic;

      if (this.bold == null) this.bold = bold;

      if (this.underline == null) this.underline = underline;

      if (this.strikethrough == null) this.strikethrough = strike;

      if (this.smallcaps == null) this.smallcaps = smallCaps;

      if (this.direction == null) this.direction = direction;

      dynamicChildren = true;
    }

    // Removal also runs for a word that was already dynamic; afterwards children is null.
    if (removeIntermediateNodes) {
      removeAllChildren();
      setChildren(null);
    }
  }

  public void unmergeWord() {
    if (!dynamicChildren) return;

    // generateChildren does nothing unless the word is dynamic, so the flag is cleared only
    // afterwards.
    generateChildren();
    dynamicChildren = false;
  }

  public int getLength() {
    return dynamicChildren ? word.length() : getChildCount();
  }
}
