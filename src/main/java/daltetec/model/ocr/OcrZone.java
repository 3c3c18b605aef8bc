package daltetec.model.ocr;

public class OcrZone extends OcrUnit {
  /**
   * A zone holds paragraphs or lines directly.
   */
  private static final Class<?>[] ALLOWED_CHILDREN_TYPES = {OcrParagraph.class, OcrLine.class};

  public void setOrientation(final ZoneOrientation orientation) {
    this.orientation = orientation;
  }

  public ZoneOrientation getOrientation() {
    return orientation;
  }

  @Override
  protected Class<?>[] getAllowedChildrenTypes() {
    return ALLOWED_CHILDREN_TYPES;
  }

  /**
   * Zones start upright.
   */
  private ZoneOrientation orientation = ZoneOrientation.Normal;

  @Override
  public String getAsStringSeparator() {
    // Each zone is followed by a line break in the extracted text.
    return "\n";
  }

  @Override
  public void addStringSeparators () {
    super.addStringSeparators();
    super.appendLineSeparatorToModel();
  }

  public enum ZoneOrientation {
    /** the zone is right side up */
    Normal,
    /** the zone is turned to the left. */
    Left,

    Right,
    /** the zone is vertical */
    Vertical;
  }

}
