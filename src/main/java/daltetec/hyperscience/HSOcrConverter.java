package daltetec.hyperscience;

import com.miriria.tc.model.object.NuanceOcrConfig;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.extract.OcrException;
import daltetec.model.ocr.OcrChar;
import daltetec.model.ocr.OcrLine;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;
import daltetec.model.ocr.OcrUnit;
import daltetec.model.ocr.OcrWord;
import daltetec.model.ocr.OcrZone;
import daltetec.util.G2DUtils;

/**
 * Turns one OCRDTO.Page into an OcrPageInfo. All lines, words and chars go into the single zone
 * created in the constructor.
 */
class HSOcrConverter extends ConverterBase
{
  private static final Logger LOG = LogManager.getLogger(HSOcrConverter.class);
  private static final Pattern SPACE_FINDER = Pattern.compile("\\s+");
  private static final float BASELINE_RATIO = 0.80f;  // share of the line height, from its top, at which the baseline is assumed

  private OcrPage _ocrPage;
  private final OcrZone _zone;    // one single zone contains all the lines/words/chars
  private final OCRDTO.Page _page;
  private final RenditionInfo _ri;

  HSOcrConverter(OCRDTO.Page page, RenditionInfo ri) throws OcrException
  {
    _page = page;
    _ri = ri;
    // initPage reads _rotQ, so this must run before initPage.
    initializeHelpers(_page, _ri, false);

    initPage();
    _zone = new OcrZone();
    _ocrPage.add(_zone);
  }

  private void initPage()
  {
    _ocrPage = new OcrPage();
    // Child boxes are in page-relative units, where 0..1 spans the page width and height.
    _ocrPage.setbBox(new Rectangle2D.Double(0D,0D,1D,1D));  // BB is within 0..1 w,h
    // The two rotSwapQ calls pass width and height in opposite order, so each dimension follows
    // the page's quarter-turn rotation.
    _ocrPage.setWidth((int)G2DUtils.rotSwapQ(_rotQ, _ri.getWidth(), _ri.getHeight()));
    _ocrPage.setHeight((int)G2DUtils.rotSwapQ(_rotQ, _ri.getHeight(), _ri.getWidth()));
    _ocrPage.setDpiX(_ri.dpiXget());
    _ocrPage.setDpiY(_ri.dpiYget());
    _ocrPage.setLanguage(NuanceOcrConfig.NuanceOcrLanguage.LANG_ENG.getCsdkId());
    _ocrPage.setRejectChar('\ufffd');
  }

  static OcrPageInfo convert(OCRDTO.Page page, RenditionInfo ri) throws OcrException
  {
    return new HSOcrConverter(page, ri).convert();
  }

  OcrPageInfo convert()
  {
    // The page is built here; the supplier only returns the finished object.
    final OcrPage p = getPage();
    final double rotation = _rot;
    final double[][] transformation = _page.transformation_matrix;
    return new OcrPageInfo(() -> p, rotation, transformation);
  }

  private OcrPage getPage()
  {
    // The map loses segment order, so the lines are sorted below.
    final Map<OcrLine, OCRDTO.Segment> lines = getLines();
    if(!lines.isEmpty())
    {
      final List<OcrLine> sortedLines = getSortedLines(new ArrayList<>(lines.keySet()));
      for (OcrLine l : sortedLines)
      {
        // The line is attached to the zone before it is filled. If it ends up with no words, it is
        // detached again.
        _zone.add(l);
        populate(l, lines.get(l));
        
        // a line without any words is dropped again
        if(l.getChildCount() == 0)
          _zone.remove(l);
      }
    }

    _ocrPage.prune();
    // false keeps the provider's boxes instead of recomputing them from the children.
    _ocrPage.determineBoxes(false);   // trusting our BBs from provider, no compute!
    _ocrPage.adjustBBoxes(); 
    _ocrPage.adjustConfidences();
    
    // Runs after the box adjustments, because point size and baseline are taken from the line
    // boxes.
    fixFontstuff();
    
    _ocrPage.determineTextAttrs();

    return _ocrPage;
  }


  private void populate(final OcrLine line, final OCRDTO.Segment seg)
  {
    // segments dont contain line info so we make them up.
    // we get the raw text of the line but no definitive word info,
    // so words are found by distinguishing spaces vs other chars

    final List<List<CC>> words = getSegWords(seg);

    for(List<CC> wordChars: words)
      line.add(getWord(seg, wordChars));
  }

  private static OcrWord getWord(OCRDTO.Segment seg, final List<CC> wordChars)
  {
    OcrWord word = new OcrWord();
    for(CC cc: wordChars)
    {
      OcrChar ch = new OcrChar(cc.c);
      ch.setbBox(cc.bbox);

      ch.setConfidence(1D);
      ch.setFontType(OcrUnit.FontType.SansSerif);
      ch.setLanguage(NuanceOcrConfig.NuanceOcrLanguage.LANG_ENG.getCsdkId());
      ch.setBold(false);
      ch.setItalic(false);
      ch.setSmallcaps(false);
      ch.setStrikethrough(false);
      ch.setUnderline(false);

      word.add(ch);
    }
    return word;
  }

  private List<OcrLine> getSortedLines(List<OcrLine> lines)
  {
    ArrayList<OcrLine> l = new ArrayList<>(lines);
    // Sorts top to bottom, then left to right. The Y difference is weighted 1e6 and the X
    // difference 1000, so Y dominates. For example, y 0.10 and x 0.9 against y 0.11 and x 0.1
    // gives -10000 + 800 = -9200, so the first line comes first. The int cast makes lines compare
    // equal when the weighted sum is below 1 in magnitude.
    Comparator<OcrLine> lcomp = (o1,o2) -> (int) ((o1.getbBox().getY() - o2.getbBox().getY())*1e6+(o1.getbBox().getX() - o2.getbBox().getX())*1000);
    l.sort(lcomp);
    return l;
  }


  private Map<OcrLine,OCRDTO.Segment> getLines()
  {
    Map<OcrLine,OCRDTO.Segment> lines = new HashMap<>(_page.segments.size());
    for(OCRDTO.Segment seg: _page.segments)
    {
      // only text segments are turned into lines
      if("text".equals(seg.type))
        lines.put(getLine(seg), seg);
    }
    return lines;
  }


  private OcrLine getLine(OCRDTO.Segment seg)
  {
    OcrLine l = new OcrLine();
    l.setbBox(getBBox(seg.bounding_box));
    return l;
  }

  /**
   * Reads bounding_box as two opposite corners (x0, y0, x1, y1).
   */
  @Deprecated
  static Rectangle2D getBBoxOld(OCRDTO.Segment seg)
  {
    double [] d = seg.bounding_box;
    return G2DUtils.rectFromOppositeCorners(new Point2D.Double(d[0],d[1]), new Point2D.Double(d[2],d[3]));
  }


  /**
   * Each segment is said to contain the text for one or more "words", similar to a line
   * but not necessarily. Each segment also says it contains an array of "char_boxes", one
   * per char, in the segment.
   *
   * With text and boxes, we take on the task of separating spaces from characters
   * and grouping characters into words.
   *
   * @param seg the segment to split
   * @return A list of groups of charboxes, grouped by what would be words
   * Or just a single group if there are no spaces, i.e. only one word.
   */
  List<List<CC>> getSegWords(OCRDTO.Segment seg)
  {
    String text = seg.raw_text;
    List<Rectangle2D> cbbs = getCharBBoxes(seg);

    // Char boxes are matched to text chars by index.
    if(text.length() != cbbs.size())
    {
      // go on with the data we have
      LOG.warn("char-boxes count mismatch");
      if(text.length() > cbbs.size())
        text = text.substring(0, cbbs.size());
    }

    if(cbbs.isEmpty())
    {
      LOG.warn("no char-boxes defined; will not process this segment");
      return Collections.emptyList();
    }

    return getWords(text, cbbs);
  }


  /**
   * Words are split at whitespace runs, and whitespace chars get no CC. For example, "ab  c" with
   * spacer [2,4) gives [a,b] and [c]. Char i always takes box i.
   */
  static List<List<CC>> getWords(String text, List<Rectangle2D> cbbs)
  {
      List<Region> spacers = getSpacers(text);

      // this should be about right given word-count + spaces
      List<List<CC>> words = new ArrayList<>(spacers.size()+1);

      Iterator<Region> si = spacers.iterator();
      Region r=null;
      List<CC> currentWord = new ArrayList<>();

      char[] chars = text.toCharArray();
      if(si.hasNext())
        r = si.next();

      for(int i=0;i<chars.length;i++)
      {
        // move on to the next spacer once past the current one
        if(r != null && i >= r.end)
          r = si.hasNext() ? si.next() : null;

        // inside a spacer: close the current word and skip the whitespace
        if(r!=null && i >= r.start)
        {
          if (!currentWord.isEmpty())
            words.add(currentWord);

          // Jumps to the first char after the run. Because each run is maximal, that char is not
          // whitespace and is added in this same pass.
          i = r.end;
          currentWord = new ArrayList<>();
        }

        // Skips adding when the whitespace run reaches the end of the text.
        if(i<chars.length)
          currentWord.add(new CC(chars[i], cbbs.get(i)));
      }

      if(!currentWord.isEmpty())
        words.add(currentWord);

      return words;
  }

  static List<Region> getSpacers(String text)
  {
    List<Region> l = new ArrayList<>();
    Matcher m = SPACE_FINDER.matcher(text);

    // the boxes for whitespace chars wont be used, they are left out of the words

    for (int i=0;m.find(i);i=m.end())
      l.add(new Region(m.start(), m.end()));

    return l;
  }


  /**
   * Fills in missing point size and baseline on lines, words and chars, and keeps any values
   * already set. Lines whose estimated size rounds to 0 are removed after the loop.
   */
  private void fixFontstuff()
  {
    // point size and baseline are estimated from the line boxes
    List<OcrLine> removeList = new ArrayList<>();
    List<OcrLine> lines = _ocrPage.getLines();
    for(OcrLine l: lines)
    {
      Rectangle2D.Double bb = l.getbBox();
      float pts = calcPoints(l.getbBox());
      if(pts == 0F)
      {
        removeList.add(l);
        continue;
      }

      if(l.getPointSize() == null)
        l.setPointSize(pts);
      else
        pts = l.getPointSize();

      // The baseline sits 80% down the box. For example, y 0.2 and height 0.05 give 0.24.
      double baseline = bb.y+bb.height*BASELINE_RATIO;
      if(l.getBaseLine() == null)
        l.setBaseLine(baseline);
      else
        baseline = l.getBaseLine();

      List<OcrWord> words = l.getWords();
      for(OcrWord w: words)
      {
        if(w.getBaseLine() == null)
          w.setBaseLine(baseline);

        if(w.getPointSize() == null)
          w.setPointSize(pts);

        List<OcrChar> chars = w.getChars();
        for(OcrChar c: chars)
        {
          if(c.getBaseLine() == null)
            c.setBaseLine(baseline);

          if(c.getPointSize() == null)
            c.setPointSize(pts);
        }
      }

      // just in case
      List<OcrChar> chars = l.getChars();
      for(OcrChar c: chars)
      {
        if(c.getBaseLine() == null)
          c.setBaseLine(baseline);

        if(c.getPointSize() == null)
          c.setPointSize(pts);
      }
    }

    if(!removeList.isEmpty())
    {
      for (OcrLine l : removeList)
        _zone.remove(l);
    }
  }

  /**
   * Estimates points from the line height. Example: a height of 0.02 on a 3300 px, 300 dpi page
   * gives 66 px. Taking 80% gives 52.8 px, which at 4.1667 px per point is 12.67, rounded to 12.5.
   * A box under 0.25 pt rounds to 0.
   */
  private float calcPoints(Rectangle2D bbox)
  {
    // rough approximation of the font size from the box height

    double dpi = _ocrPage.getDpiY();
    int ph = _ocrPage.getHeight();

    double pxHeight =  bbox.getHeight()*ph;
    pxHeight *=  BASELINE_RATIO;
    double px=dpi/72f;
    double ptSize = pxHeight/px;
    ptSize = Math.round(ptSize*2)/2f; // round to .5 inc
    return (float)ptSize;
  }

  static class Region
  {
    int start, end;

    Region(int s, int e)
    {
      start=s;
      end=e;
    }
  }

  static class CC
  {
    char c;
    Rectangle2D bbox;

    CC(char c, Rectangle2D bb)
    {
      this.c = c;
      this.bbox = bb;
    }

    @Override
    public String toString()
    {
      return "CC{" +
             "c=" + c +
             ", bbox=" + bbox +
             '}';
    }
  }

}
