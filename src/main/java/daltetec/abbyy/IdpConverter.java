package daltetec.abbyy;

import com.miriria.tc.model.object.RenditionInfo;

import java.awt.geom.Rectangle2D;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.abbyy.dto.v1.ABIdpDto;
import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.extraction.EntityValue;
import daltetec.model.extraction.ExtractedEntity;
import daltetec.model.ocr.OcrBlock;
import daltetec.model.ocr.OcrPage;
import daltetec.util.G2DHelper;

/**
 * ABBYY Results IDP Converter.
 * <p>Converts the response from applying the ABBYY IDP skillset to text/image to an {@link EntityExtractionData}.</p>
 */
class IdpConverter {
    /**
     * Logger.
     */
    private final static Logger log = LogManager.getLogger(IdpConverter.class);
    /**
     * the extracted data response to convert.
     */
    private final ABIdpDto.ExtractedDataResponse edr;
    /**
     * the pages of the {@link EntityExtractionData} response (with OCR info added).
     */
    private final List<EntityExtractionData.PageInfo> pages;
    /**
     * the page size info from original text (as opposed to info used by IDP skill).
     */
    private final List<RenditionInfo> rilBackup;
    /**
     * a page map. the page number used in the IDP response identifies the original page concerned.
     */
    private final Map<String, Integer> pageMap;
    /**
     * a list of page helpers (translation to and from bounding box coordinates)
     */
    private final List<G2DHelper> helpers;
    /**
     * The list of 'concept' definitions, for determining the type of, {@link ABIdpDto.ExtractedField}.
     */
    private final Map<String, ABIdpDto.ConceptField> definitions = new HashMap<>();

    /**
     * Constructor.
     * <p>Just sets up the internal fields and the (empty) pages.
     * To generate a {@link EntityExtractionData} based on the response use {@link #convert(ABIdpDto.ExtractedDataResponse, List)}
     *
     * @param rp  the extracted data response to use for later conversion
     * @param ril the page info objects (one per page) to use for later conversion
     * @throws ABException for issues concerned with the structure of the data
     * @see #convert(ABIdpDto.ExtractedDataResponse, List)
     */
    @SuppressWarnings("ConstantConditions")
    private IdpConverter(ABIdpDto.ExtractedDataResponse rp, List<RenditionInfo> ril) throws ABException {
        edr = rp;
        List<RenditionInfo> sizes = edr.getSizes();

        // When reported sizes exist and their count matches the input pages, helpers and pages are
        // built on the reported sizes, the ones the IDP skill used. The original sizes are kept in
        // rilBackup and put back on the pages in getData.
        if (null != sizes) {
            if (ril.size() != sizes.size()) {
                rilBackup = null;
                log.error("Page size info in IDP results is does not correspond to input pages (original page count: {}, reported: {})", ril.size(), sizes.size());
            } else {
                log.debug("");
                updateDPI(sizes, ril);  // 'guess' the dpi values if the reported sizes differ
                rilBackup = ril;
                ril = sizes;
            }
        } else {
            rilBackup = null;
            log.warn("IDP data to convert but no page sizes information detected");
        }

        // Only the first document of the transaction is read. respPages must have at least
        // ril.size() entries. Each response page Id is mapped to its source image page index for
        // use in getUnit.
        ABIdpDto.Page[] respPages = edr.Transaction.Documents[0].Pages;
        pageMap = new HashMap<>(respPages.length);
        int pc = ril.size();
        helpers = new ArrayList<>(pc);

        for (int i = 0; i < pc; i++) {
            ABIdpDto.Page p = respPages[i];
            pageMap.put(p.Id, p.SourceImagePageIndex);
            RenditionInfo ri = ril.get(i);
            helpers.add(new G2DHelper(ri.getWidth(), ri.getHeight()));
        }

        ABIdpDto.ConceptField[] rootDefinitions = edr.Transaction.Documents[0].ExtractedData.DocumentDefinition.RootConcept.Fields;
        // Definitions are keyed by path. The '/' passed here must match the separator getFields
        // uses to build lookup paths, or lookups in getEntities find nothing.
        Arrays.stream(rootDefinitions).forEach(x -> {
            definitions.put(x.Name, x);
            definitions.putAll(x.subFields(x.Name, "/", definitions));
        });

        pages = initPages(ril);
    }

    /**
     * builds a list of 'empty' page info objects.
     *
     * @param ril the image rendition data (one per page)
     * @return the (empty) list of pages
     */
    private static List<EntityExtractionData.PageInfo> initPages(List<RenditionInfo> ril) {
        List<EntityExtractionData.PageInfo> plist = new ArrayList<>(ril.size());
        for (int i = 0; i < ril.size(); i++) {
            EntityExtractionData.PageInfo pi = new EntityExtractionData.PageInfo();
            // Pages built from IDP data never carry a rotation.
            pi.setRotation(0.0d);
            pi.setPage(new OcrPage());
            plist.add(pi);
        }
        updatePageSizes(plist, ril);
        return plist;
    }

    /**
     * update the page sizes and dpi
     *
     * @param pages the pages whose sizes (etc) to update
     * @param ril   the rendition data describing the new page sizes
     */
    private static void updatePageSizes(List<EntityExtractionData.PageInfo> pages, List<RenditionInfo> ril) {
        for (int i = 0; i < pages.size(); i++) {
            OcrPage pg = pages.get(i).getPage();
            RenditionInfo ri = ril.get(i);
            pg.setWidth(ri.getWidth());
            pg.setHeight(ri.getHeight());
            pg.setDpiX(ri.dpiXget());
            pg.setDpiY(ri.dpiYget());
        }
    }

    /**
     * Try to determine and use DPI from page size differences.
     * When the reported page size differs from the original page size, the reported
     * page gets DPI values derived from the size ratio, rounded to multiples of 10.
     *
     * @param reported page sizes as reported by IDP concept builder
     * @param original page sizes used as input for IDP processing
     */
    private void updateDPI(List<RenditionInfo> reported, List<RenditionInfo> original) {
        // Only pages whose size differs get new DPI values, and the reported entries are changed
        // in place: the original dpi scaled by the size ratio, rounded to tens (300 dpi at 2480 px
        // reported as 1240 px gives 150).
        for (int i = 0; i < original.size(); i++) {
            RenditionInfo r = reported.get(i);
            RenditionInfo o = original.get(i);
            if (r.getWidth() != o.getWidth() || r.getHeight() != o.getHeight()) {
                float fw = r.getWidth() / (float) o.getWidth();
                float fh = r.getHeight() / (float) o.getHeight();
                int dx = Math.round((float) (o.dpiXget() * fw) / 10.f) * 10;
                int dy = Math.round((float) (o.dpiYget() * fh) / 10.f) * 10;
                r.withDpi(dx, dy);
            }
        }
    }

    /**
     * @param rp  the extracted data response to convert
     * @param ril the page info objects (one per page) to use for the conversion
     * @return the result
     * @throws ABException for issues concerned with the structure of the data
     */
    static EntityExtractionData convert(ABIdpDto.ExtractedDataResponse rp, List<RenditionInfo> ril) throws ABException {
        return new IdpConverter(rp, ril).getData();
    }

    /**
     * generates a new {@link EntityExtractionData} object representing an 'empty' response.
     *
     * @param ril the page info objects (one per page)
     * @return the empty info object
     */
    static EntityExtractionData generateEmpty(List<RenditionInfo> ril) {
        return new EntityExtractionData(initPages(ril), Collections.emptyList());
    }

    /**
     * get new {@link EntityExtractionData} object based on the current state of this converter.
     *
     * @return the entity extraction data
     */
    @SuppressWarnings("ConstantConditions")
    private EntityExtractionData getData() {
        List<ExtractedEntity> entities = new ArrayList<>();
        ABIdpDto.ExtractedObject root = getRootObject(edr);

        for (ABIdpDto.ExtractedFieldList fl : root.Fields) {
            entities.addAll(getEntities(fl.Name, fl.List));
        }

        // This runs only after all entities are gathered, because getUnit computes boxes with
        // helpers built on the reported sizes. The boxes are relative, so they stay valid once the
        // original sizes are restored.
        if (rilBackup != null)
            updatePageSizes(pages, rilBackup);

        return new EntityExtractionData(pages, entities);
    }

    /**
     * extracts data instances from the response definitions associated with this (sub)concept.
     *
     * @param thisPath this (sub)concept path
     * @param fields   the associated (response) field definitions
     * @return this (sub)concept instances
     */
    private List<ExtractedEntity> getEntities(String thisPath, ABIdpDto.ExtractedField[] fields) {
        List<ExtractedEntity> entities = new ArrayList<>();

        ABIdpDto.ConceptField def = definitions.get(thisPath);
        // A negative Max counts as unbounded. Every path met in the response must have a
        // definition, otherwise def is null here.
        boolean isMultiValue = def.Cardinality.Max < 0 || def.Cardinality.Max > 1;

        if (isMultiValue) {
            List<ExtractedEntity> list = new ArrayList<>();
            for (ABIdpDto.ExtractedField f : fields) {
                if (def.Type != ABIdpDto.ConceptFieldType.Concept) {
                    EntityValue v = getValue(def, f);
                    if (null != v) {
                        ExtractedEntity e = new ExtractedEntity(thisPath, false);
                        e.setSingleValue(v);
                        e.setConfidence(v.getConfidence());
                        list.add(e);
                    }
                    continue;
                }
                // Each instance of a multi-valued concept is an object, in effect a row. Its sub
                // field entities are flattened here and then merged per path into columns.
                ABIdpDto.ExtractedFieldList[] objFields = ((ABIdpDto.ExtractedObject) f.Value).Fields;
                list.addAll(getFields(objFields, thisPath));
            }
            entities.addAll(mergeColumns(list));
        } else {
            for (ABIdpDto.ExtractedField f : fields) {
                if (def.Type == ABIdpDto.ConceptFieldType.Concept) {
                    // One-off entity with sub-concept(s)
                    ABIdpDto.ExtractedFieldList[] objFields = ((ABIdpDto.ExtractedObject) f.Value).Fields;
                    entities.addAll(getFields(objFields, thisPath));
                } else {
                    // One-off entity without sub-concepts
                    ABIdpDto.ImageRegion[] regions = f.Annotations[0].ImageRegions;
                    ExtractedEntity e = new ExtractedEntity(thisPath, false);
                    EntityValue v = getValue(def, f);
                    // A field without regions, of an unsupported type, or with a value that cannot
                    // be parsed yields no value and is left out.
                    if (null != v) {
                        e.setSingleValue(v);
                        e.setConfidence(v.getConfidence());
                        entities.add(e);
                    }
                }
            }
        }
        return entities;
    }

    /**
     * Gets all entities associated with the specified sub fields.
     * <p>This method is broken out from {@link #getEntities(String, ABIdpDto.ExtractedField[])} primarily to
     * allow it to be used recursively. It locates the entities associated with each of the specified fields
     * (and their sub fields).
     *
     * @param fields     the sub fields whose entities to retrieve
     * @param parentPath the path to the parent (sub)concept (to help with recursive gathering into concept hierarchies)
     * @return the entities associated with the specified sub fields
     */
    @SuppressWarnings("ConstantConditions")
    List<ExtractedEntity> getFields(ABIdpDto.ExtractedFieldList[] fields, String parentPath) {
        List<ExtractedEntity> list = new ArrayList<>();
        for (ABIdpDto.ExtractedFieldList subField : fields) {
            // The path built here is the key into definitions, so it must use the same separator
            // as the constructor.
            String conceptPath = parentPath + "/" + subField.Name;
            list.addAll(getEntities(conceptPath, subField.List));
        }
        return list;
    }

    /**
     * Helper to group a list of multi-valued entities by concept (full) name, so that each
     * entity is represented by one {@link ExtractedEntity} instance, for greater convenience later.
     *
     * @param list the list of multi-valued entities to process
     * @return the processed list of (previously) multi-valued entities: one entity per concept path
     */
    private List<ExtractedEntity> mergeColumns(List<ExtractedEntity> list) {
        // Within a column, values keep row order. A row whose value was dropped leaves no gap, so
        // values of different columns cannot be paired by index. Column order follows the HashMap,
        // not the response.
        Map<String, List<ExtractedEntity>> groups = list.stream().collect(Collectors.groupingBy(ExtractedEntity::getName));
        List<ExtractedEntity> l = groups.entrySet().stream().map(x ->
                x.getValue().stream().reduce(
                        new ExtractedEntity(x.getKey(), false),
                        (a, b) -> {
                            // A merged column always reports confidence 1. The confidence of each
                            // value stays on the value itself.
                            a.setConfidence(1.0f);
                            a.addMultiValue(b.getSingleValue());
                            return a;
                        }
                )
        ).collect(Collectors.toList());
        return l;
    }

    /**
     * Creates the value (all data included) for the specified field.
     *
     * @param def the concept field (definition) of the specified field
     * @param f   the field data response
     * @return the value (with ocr text, etc) for the specified field
     */
    private EntityValue getValue(ABIdpDto.ConceptField def, ABIdpDto.ExtractedField f) {
        OcrBlock u = getUnit(def, f);
        if (null != u) {
            EntityValue v = new EntityValue(u);
            // The block is already on the page at this point, so a value that fails to parse still
            // leaves its text in the OCR data.
            if (putValue(v, def, f.Value)) {
                v.setConfidence(calcConfidence(v.getText(), f.Annotations[0].SuspiciousSymbols));
                return v;
            }
        }
        return null;
    }

    /**
     * confidence calculatoin, based simply on string length and amount of suspicious symbols.
     *
     * @param value             the string value to calculate the confidence
     * @param suspiciousSymbols the associated suspicious symbols
     * @return a [0,1] confidence value
     */
    private float calcConfidence(String value, Integer[] suspiciousSymbols) {
        // Confidence is the share of unsuspicious characters: 10 characters with 2 suspicious
        // symbols give 0.8. With no suspicious symbols reported it is 1.
        if (null != suspiciousSymbols && suspiciousSymbols.length != 0)
            return ((float) (value.length() - suspiciousSymbols.length)) / value.length();
        return 1.f;
    }

    /**
     * Gets the OCR unit and thus completes one branch of the value (all data included) for the specified field.
     *
     * @param def the concept field (definition) of the specified field
     * @param f   the field data response
     * @return the OCR unit associated with the specified field, as extracted from the specified response field
     */
    @SuppressWarnings("ConstantConditions")
    private OcrBlock getUnit(ABIdpDto.ConceptField def, ABIdpDto.ExtractedField f) {
        ABIdpDto.Annotation annotation = f.Annotations[0];
        ABIdpDto.ImageRegion[] regions = annotation.ImageRegions;
        if (null == regions)
            return null;
        String text = f.Value.toString();
        float conf = calcConfidence(text, annotation.SuspiciousSymbols);

        if (regions.length > 0) {
            // We want the bounding boxes
            ABIdpDto.ImageRegion r = regions[0];
            // Only the first region and its first rectangle are used. A page Id missing from
            // pageMap fails on unboxing. The mapped index selects both the helper and the page.
            int pageNo = pageMap.get(r.Page);
            OcrBlock block = new OcrBlock(text);
            G2DHelper h = helpers.get(pageNo);
            int[] rect = r.Rects[0];
            // Rects hold two corners, so [100, 50, 300, 80] becomes x 100, y 50, width 200, height
            // 30.
            Rectangle2D r2d = new Rectangle2D.Float(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
            block.setbBox(h.getRel(r2d));
            block.setConfidence(conf);
            pages.get(pageNo).getPage().add(block);
            return block;
        }
        return null;
    }

    /**
     * Put a text value.
     * <p>Field type is taken into account, whilst attempting to parse value into target type.
     *
     * @param v     the value holder
     * @param def   the concept field (definition) of the specified field
     * @param value the text value to put
     * @return {@code true} if put, {@code false} if problems occurred
     */
    private static boolean putValue(EntityValue v, ABIdpDto.ConceptField def, Object value) {

        switch (def.Type) {
            // Enum and Boolean values are kept as their text.
            case Enum:
                log.warn("Enum value converted to string (concept: '{}')", def.Name);
                v.setStringValue(value.toString());
                return true;

            case Boolean:
                log.warn("Boolean value converted to string (concept: '{}')", def.Name);
                v.setStringValue(value.toString());
                return true;


            case Image:
                log.warn("Image value not supported (concept: '{}')", def.Name);
                return false;

            case String:
                v.setStringValue(value.toString());
                return true;

            case Decimal:
                try {
                    // The value is parsed as a float, so text with a comma decimal mark or
                    // thousands separators fails and the value is dropped.
                    float f = Float.parseFloat(value.toString());
                    v.setNumberValue(f);
                    return true;
                } catch (NumberFormatException e) {
                    log.error("Unable to parse 'Decimal' value {} ({})", value, e);
                    return false;
                }

            case ISODate:
                // 'Parse' date value; on failure an empty string value is set.
                try {
                    // Only yyyy-MM-dd text parses. On failure the empty string is set, but false
                    // is returned, so getValue discards the value anyway.
                    LocalDate dt = LocalDate.parse(value.toString());
                    v.setDateValue(dt);
                    return true;
                } catch (DateTimeParseException e) {
                    v.setStringValue("");
                    return false;
                }

            case Concept:
                log.error("Cannot set value from 'Concept' type for field '{}'", def.Name);
                return false;

            default:
                log.error("Unknown field type '{}' for field '{}'", def.Type, def.Name);
                return false;
        }
    }

    /**
     * navigates to the 'root object' of the specified response.
     *
     * @param r the response
     * @return the root object
     */
    private static ABIdpDto.ExtractedObject getRootObject(ABIdpDto.ExtractedDataResponse r) {
        return r.Transaction.Documents[0].ExtractedData.RootObject;
    }
}
