/*
 * Holds print header and footer settings: a font, a separator-line flag and left, middle and right
 * text for each, plus an annotations flag and a read-only bit mask. New instances start with empty
 * strings and both lines on. equalsWithPrintInfo compares exactly these fields, and clearHeader
 * and clearFooter reset one side.
 */
package scanclient.model;

import com.miriria.tc.model.object.ROMask;

import java.util.Arrays;
import java.util.Collection;

public class PrintInfo extends AbstractUuidEntity {
  private String headerFont = "";
  private boolean headerUseLine = true;
  private String headerLeft = "";
  private String headerMiddle = "";
  private String headerRight = "";

  private String footerFont = "";
  private boolean footerUseLine = true;
  private String footerLeft = "";
  private String footerMiddle = "";
  private String footerRight = "";

  private boolean printingAnnotations = false;

  /**
   * Bits come from ROMask values combined by setReadOnlyMaskMulti; zero means no bits set.
   */
  private int readOnlyMask = 0;

  public PrintInfo() {
    super();
  }

  public String getHeaderFont() {
    return headerFont;
  }

  public void setHeaderFont(String headerFont) {
    this.headerFont = headerFont;
  }

  public boolean isHeaderUseLine() {
    return headerUseLine;
  }

  public void setHeaderUseLine(boolean headerUseLine) {
    this.headerUseLine = headerUseLine;
  }

  public String getHeaderLeft() {
    return headerLeft;
  }

  public void setHeaderLeft(String headerLeft) {
    this.headerLeft = headerLeft;
  }

  public String getHeaderMiddle() {
    return headerMiddle;
  }

  public void setHeaderMiddle(String headerMiddle) {
    this.headerMiddle = headerMiddle;
  }

  public String getHeaderRight() {
    return headerRight;
  }

  public void setHeaderRight(String headerRight) {
    this.headerRight = headerRight;
  }

  public String getFooterFont() {
    return footerFont;
  }

  public void setFooterFont(String footerFont) {
    this.footerFont = footerFont;
  }

  public boolean isFooterUseLine() {
    return footerUseLine;
  }

  public void setFooterUseLine(boolean footerUseLine) {
    this.footerUseLine = footerUseLine;
  }

  public String getFooterLeft() {
    return footerLeft;
  }

  public void setFooterLeft(String footerLeft) {
    this.footerLeft = footerLeft;
  }

  public String getFooterMiddle() {
    return footerMiddle;
  }

  public void setFooterMiddle(String footerMiddle) {
    this.footerMiddle = footerMiddle;
  }

  public String getFooterRight() {
    return footerRight;
  }

  public void setFooterRight(String footerRight) {
    this.footerRight = footerRight;
  }

  public int getReadOnlyMask() {
    return readOnlyMask;
  }

  public void setReadOnlyMask(int readOnlyMask) {
    this.readOnlyMask = readOnlyMask;
  }

  /**
   * ORs every mask together and replaces the previous value: masks 1 and 4 give 5, duplicates
   * change nothing, and an empty collection gives 0.
   */
  public void setReadOnlyMaskMulti(Collection<ROMask> roMask) {
    int mask = 0;
    for (ROMask m : roMask) {
      mask |= m.getMask();
    }
    this.readOnlyMask = mask;
  }

  /**
   * With no arguments this clears the mask to 0.
   */
  public void setReadOnlyMaskMulti(ROMask... masks) {
    setReadOnlyMaskMulti(Arrays.asList(masks));
  }

  public void setPrintingAnnotations(boolean printingAnnotations) {
    this.printingAnnotations = printingAnnotations;
  }

  public boolean isPrintingAnnotations() {
    return printingAnnotations;
  }

  /**
   * Only narrows the return type; the cast holds as long as the inherited backup returns an object
   * of this class.
   */
  @Override
  public PrintInfo backup() {
    return (PrintInfo) super.backup();
  }

  /**
   * Compares field by field with null-safe string checks: two nulls match, but null and "" do not.
   * Inherited fields such as the uuid are not compared, so a backup compares equal to its source.
   */
  public boolean equalsWithPrintInfo(PrintInfo bu) {
    if (bu == null) return false;
    if (headerFont == null) {
      if (bu.headerFont != null) return false;
    } else if (!headerFont.equals(bu.headerFont)) return false;
    if (headerUseLine != bu.headerUseLine) return false;
    if (headerLeft == null) {
      if (bu.headerLeft != null) return false;
    } else if (!headerLeft.equals(bu.headerLeft)) return false;
    if (headerMiddle == null) {
      if (bu.headerMiddle != null) return false;
    } else if (!headerMiddle.equals(bu.headerMiddle)) return false;
    if (headerRight == null) {
      if (bu.headerRight != null) return false;
    } else if (!headerRight.equals(bu.headerRight)) return false;
    if (footerFont == null) {
      if (bu.footerFont != null) return false;
    } else if (!footerFont.equals(bu.footerFont)) return false;
    if (footerUseLine != bu.footerUseLine) return false;
    if (footerLeft == null) {
      if (bu.footerLeft != null) return false;
    } else if (!footerLeft.equals(bu.footerLeft)) return false;
    if (footerMiddle == null) {
      if (bu.footerMiddle != null) return false;
    } else if (!footerMiddle.equals(bu.footerMiddle)) return false;
    if (footerRight == null) {
      if (bu.footerRight != null) return false;
    } else if (!footerRight.equals(bu.footerRight)) return false;
    if (printingAnnotations != bu.printingAnnotations) return false;
    if (readOnlyMask != bu.readOnlyMask) return false;
    return true;
  }

  public void clearHeader() {
    headerLeft = "";
    headerMiddle = "";
    headerRight = "";
    // Sets the line flag to false, unlike the default true, so a cleared header does not equal
    // that of a new PrintInfo.
    headerUseLine = false;
    headerFont = "";
  }

  public void clearFooter() {
    footerLeft = "";
    footerMiddle = "";
    footerRight = "";
    // As in clearHeader, the line flag ends false rather than at its default of true.
    footerUseLine = false;
    footerFont = "";
  }
}
