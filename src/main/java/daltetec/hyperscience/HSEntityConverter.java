/*
 * Converts a HyperScience extraction result into EntityExtractionData made of OCR pages and
 * extracted entities. getExtractionResult first has getAllPages place every returned page,
 * classified or unassigned, into a slot by its 1-based file page number. It then wraps each page
 * in an OcrPageHelper that collects that page's text blocks. Each document field becomes one
 * ExtractedEntity: getBBoxRelFromUrl parses its box from the field image URL, the box is added as
 * a block on its page, and setNormalizedValue fills in the typed value. pageInfos fixes the
 * expected page count, and its entries are indexed by file page number minus one.
 */
package daltetec.hyperscience;

import com.miriria.tc.model.object.RenditionInfo;

import java.awt.geom.Rectangle2D;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.StringUtils;

import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.extraction.EntityValue;
import daltetec.model.extraction.ExtractedEntity;
import daltetec.model.ocr.OcrBlock;
import daltetec.model.ocr.OcrPage;

public class HSEntityConverter {
  private static final Logger logger = LogManager.getLogger(HSEntityConverter.class);

  /**
   * Transcriptions equal to this text count as empty in setNormalizedValue and yield no value.
   */
  private static final String NOT_APPLICABLE_VALUE = "NOT APPLICABLE";

  private final OCRDTO.HSResult payload;
  private final List<RenditionInfo> pageInfos;


  public HSEntityConverter(OCRDTO.HSResult payload, List<RenditionInfo> pageInfos) {
    this.payload = payload;
    this.pageInfos = pageInfos;
  }


  /**
   * Throws HyperscienceException when the payload's pages don't match pageInfos one-to-one, or
   * when a field image URL has no box coordinates. Parse errors from setNormalizedValue propagate
   * unchecked.
   */
  public EntityExtractionData getExtractionResult() throws HyperscienceException {
    final List<ExtractedEntity> entities = new ArrayList<>();

    ArrayList<OcrPageHelper> allPageHelpers = new ArrayList<>();
    HashMap<Long, OCRDTO.Page> pagesById = new HashMap<>();

    // Sized from pageInfos rather than from the payload, so the payload must list exactly that
    // many pages or getAllPages throws.
    OCRDTO.Page[] allPages = new OCRDTO.Page[pageInfos.size()];
    getAllPages(payload, allPages);

    for (OCRDTO.Page page : allPages) {
      pagesById.put(page.id, page);
      // allPageHelpers follows allPages order, so index file_page_number - 1 finds a page's
      // helper.
      allPageHelpers.add(new OcrPageHelper(page));
    }
    
    for (OCRDTO.Document document : payload.documents) {
      // Holds this document's helpers in document.pages order; a field's document_page_number is
      // then used as a 1-based index into this list, so it must match the page's position here.
      ArrayList<OcrPageHelper> docPageHelpers = new ArrayList<>();
      document.pages.forEach(page -> {
        docPageHelpers.add(allPageHelpers.get(pagesById.get(page.id).file_page_number - 1));
      });
      
      for (OCRDTO.DocumentField documentField : document.document_fields) {
        boolean supervisionRequired = false;
        // A field without an image URL has no location, so it is dropped with a warning and
        // produces no entity.
        if (documentField.field_image_url == null) {
          logger.warn("Field {} was not extracted", documentField.name);
          continue;
        }

        // If supervision_required_but_disabled is among the exceptions, the transcription is kept
        // and confidence drops to 0.1. Any other exceptions discard the transcription, which gives
        // an empty block text and a null value.
        if (documentField.exceptions != null && documentField.exceptions.length > 0) {

          if (Arrays.asList(documentField.exceptions).contains("supervision_required_but_disabled")) {
            supervisionRequired = true;
          } else {
            logger.warn("Field {} could not be extracted due to {}", documentField.name, Arrays.stream(documentField.exceptions).reduce("", (joined, next) -> joined + ", " + next));
            logger.warn("Will be setting value to empty string");
            documentField.transcription = null;
          }
        }

        Rectangle2D relBBox = getBBoxRelFromUrl(documentField.field_image_url);
        String fieldName = StringUtils.nullOrEmpty(documentField.output_name) ? documentField.name : documentField.output_name;

        OcrPageHelper p = docPageHelpers.get(pagesById.get(documentField.page_id).document_page_number - 1);
        String transcription = documentField.transcription == null ? "" : documentField.transcription.raw;
        OcrBlock valueBlock = p.addBlock(relBBox, transcription);

        EntityValue value = new EntityValue(valueBlock);
        setNormalizedValue(value, documentField.transcription, documentField.field_definition_attributes.data_type);

        ExtractedEntity entity = new ExtractedEntity(fieldName, false);
        // Confidence takes only two values: 1.0 normally, or 0.1 when supervision was required but
        // disabled. The value copies the entity's figure.
        entity.setConfidence(supervisionRequired ? 0.1f : 1.0f);
        value.setConfidence(entity.getConfidence());
        entity.setSingleValue(value);
        entities.add(entity);
      }
    }

    List<EntityExtractionData.PageInfo> ocrPages = allPageHelpers.stream().map((pageHelper) -> new EntityExtractionData.PageInfo(pageHelper.page, pageHelper.getRotation())).collect(Collectors.toList());
    if (ocrPages.size() != pageInfos.size()) {
      throw new HyperscienceException(String.format("Generated page objects not equal to input pages (%d vs %d)", ocrPages.size(), pageInfos.size()));
    }

    return new EntityExtractionData(ocrPages, entities);
  }

  /**
   * Stores each page at index file_page_number - 1 and counts it even when it falls past the end.
   * The check catches empty slots as well as extra or duplicate pages. Example: with three input
   * pages, classified 1,2 and unassigned 2, slot 3 stays null, so it throws with classified '1,2'
   * and unclassified '2'.
   */
  private void getAllPages(OCRDTO.HSResult payload, OCRDTO.Page[] pages) throws HyperscienceException {
    List<Integer> classified = new ArrayList<>();
    for (OCRDTO.Document document : payload.documents) {

      for (OCRDTO.Page page : document.pages) {
        int no = page.file_page_number - 1;

        if (no < pages.length) {
          pages[no] = page;
        }

        classified.add(no + 1);
      }
    }

    List<Integer> unclassified = new ArrayList<>();
    for (OCRDTO.Page page : payload.unassigned_pages) {
      int no = page.file_page_number - 1;

      if (no < pages.length) {
        pages[no] = page;
      }

      unclassified.add(no + 1);
    }

    if (Arrays.stream(pages).anyMatch(Objects::isNull) || pages.length != (classified.size() + unclassified.size())) {
      String cs = classified.stream().map(String::valueOf).collect(Collectors.joining(","));
      String us = unclassified.stream().map(String::valueOf).collect(Collectors.joining(","));
      throw new HyperscienceException(String.format("Not all submitted pages are accounted for in response payload " +
              "(submitted count: %d, classified: '%s', unclassified: '%s')", pages.length, cs, us));
    }
  }

  /**
   * Matches the first start_x, start_y, end_x, end_y run, in that exact order and joined by &.
   * Only digits and dots are accepted, so a minus sign or a reordered query makes the match fail.
   */
  private static final Pattern bboxRegex = Pattern.compile(".*?start_x=([\\d.]+)&start_y=([\\d.]+)&end_x=([\\d.]+)&end_y=([\\d.]+).*");

  /**
   * Turns corner coordinates into origin plus size, taking the numbers as given. For example,
   * start_x=0.1&start_y=0.2&end_x=0.5&end_y=0.3 gives x 0.1, y 0.2, width 0.4 and height 0.1. A
   * value such as 1.2.3 matches the regex but makes parseDouble throw.
   */
  public static Rectangle2D getBBoxRelFromUrl(String url) throws HyperscienceException {

    // parse the coordinates
    Matcher matcher = bboxRegex.matcher(url);
    boolean matched = matcher.find();
    if (!matched) {
      throw new HyperscienceException("Failed to parse entity bound coordinates from image url " + url);
    }
    double startX = Double.parseDouble(matcher.group(1));
    double startY = Double.parseDouble(matcher.group(2));
    double endX = Double.parseDouble(matcher.group(3));
    double endY = Double.parseDouble(matcher.group(4));

    // calculate BBox
    return new Rectangle2D.Double(startX, startY, endX - startX, endY - startY);
  }

  /**
   * There is one helper per file page. As an inner class it reads the converter's pageInfos to
   * find its page's RenditionInfo, and it accumulates blocks in the OcrPage that
   * getExtractionResult returns.
   */
  private class OcrPageHelper extends ConverterBase {
    private final OcrPage page = new OcrPage();

    public double getRotation() {
      return _rot;
    }
    public OcrPageHelper(OCRDTO.Page pageDTO) {
      super();
      RenditionInfo ri = pageInfos.get(pageDTO.file_page_number - 1);
      initializeHelpers(pageDTO, ri, true);
    }

    public OcrBlock addBlock(Rectangle2D bbox, String text) {
      OcrBlock newBlock = new OcrBlock(text);
      // The parsed box goes through the inherited getEntityBBox before it is stored on the block.
      Rectangle2D reverted = getEntityBBox(bbox);
      newBlock.setbBox(reverted);
      page.add(newBlock);
      return newBlock;
    }
  }


  /**
   * Returns true only when a non-empty value was stored. The first switch handles the free-text
   * types completely, using the raw text. For every other type it returns early on empty or NOT
   * APPLICABLE normalized text. A null transcription passes through so that the second switch can
   * store a null of the right kind.
   */
  static boolean setNormalizedValue(EntityValue ev, OCRDTO.Transcription transcription, String dataType) {

    switch (dataType) {
      // free text types use the raw transcription

      case ("Freeform Characters"):
      case ("Name"):
      case ("Phone Number"):
      case ("Email Address"):
      case ("Generic Text"):

        if (transcription == null) {
          ev.setStringValue(null);
          return false;
        }

        // An empty or NOT APPLICABLE raw value returns false without calling any setter on ev.
        if (StringUtils.nullOrEmpty(transcription.raw) || NOT_APPLICABLE_VALUE.equals(transcription.raw)) {
          return false;
        }

        ev.setStringValue(transcription.raw);
        return true;

      default:
        if (transcription != null &&
                (StringUtils.nullOrEmpty(transcription.normalized) ||
                        NOT_APPLICABLE_VALUE.equals(transcription.normalized))) {
          // then it is an empty value
          return false;
        }
    }

    switch (dataType) {
      // These labels fall through to one shared body, so every type down to Barcode stores the
      // normalized text as a string.
      case ("123"):
      case ("Numeric Text"):

      case ("AlphaNumeric"):
      case ("Freeform AlphaNumeric"):
        // Alphanumeric

      case ("Address"):
        // address is treated as a single string

      case ("US State"):
      case ("Legal Amount - X,XXX.XX"):
      case ("Legal Amount - X.XXX,XX"):
      case ("Checkbox"):
      case ("US Zip Code"):
      case ("Currency with Unit - X,XXX.XX"):
      case ("Currency with Unit - X.XXX,XX"):
      case ("Number with Unit - X,XXX.XX"):
      case ("Number with Unit - X.XXX,XX"):
      case ("MICR Font"):
      case ("Length - X,XXX.XX"):
      case ("Length - X.XXX,XX"):
      case ("AUS State"):
      case ("UK Postcode"):
      case ("Weight - X,XXX.XX"):
      case ("Weight - X.XXX,XX"):

      case ("Freeform Characters (American English)"):
      case ("Signature"):
      case ("Medical"):
      case ("SSN/EIN/TIN"):
      case ("Barcode"):

        if (transcription == null) {
          ev.setStringValue(null);
          return false;
        }
        ev.setStringValue(transcription.normalized);
        break;

      case ("Number"):
      case ("Number - X,XXX.XX"):
      case ("Currency Amount"):
      case ("AUS Postcode"):
      case ("Currency - X,XXX.XX"):
      case ("Separated Currency - X,XXX XX"):

        if (transcription == null) {
          ev.setNumberValue(null);
          return false;
        }
        // Double.parseDouble needs a dot decimal and no grouping commas: 1,234.50 throws
        // NumberFormatException.
        ev.setNumberValue(Double.parseDouble(transcription.normalized));
        break;

      case ("Number - X.XXX,XX"):
      case ("Currency - X.XXX,XX"):
      case ("Separated Currency - X.XXX XX"):

        if (transcription == null) {
          ev.setNumberValue(null);
          return false;
        }
        // Swaps the decimal comma for a dot before parsing, so 12,50 becomes 12.5.
        ev.setNumberValue(Double.parseDouble(transcription.normalized.replace(',','.')));
        break;

      case ("Date - MMDDYYYY"):

        if (transcription == null) {
          ev.setDateValue(null);
          return false;
        }
        // Parsed as month/day/year with slashes; any other layout raises DateTimeParseException.
        ev.setDateValue(LocalDate.parse(transcription.normalized, DateTimeFormatter.ofPattern("MM/dd/yyyy")));
        break;
      case ("Date - DDMMYYYY"):

        if (transcription == null) {
          ev.setDateValue(null);
          return false;
        }
        ev.setDateValue(LocalDate.parse(transcription.normalized, DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        break;
      case ("Date - MMYYYY"):

        if (transcription == null) {
          ev.setDateValue(null);
          return false;
        }
        // The text has only a month and a year, so the stored date is the first day of that month.
        LocalDate date = YearMonth.parse(transcription.normalized, DateTimeFormatter.ofPattern("MM/yyyy")).atDay(1);
        ev.setDateValue(date);
        break;

      // Unlisted data types fall back to storing the normalized text as a string.
      default:
        if (transcription == null) {
          ev.setStringValue(null);
          return false;
        }
        ev.setStringValue(transcription.normalized);
        break;
    }

    return true;
  }
}
