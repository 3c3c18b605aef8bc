/*
 * Tests several extraction rules. An OCR page with a negative coordinate must keep it through
 * serialisation. An engine must reject an image whose pixel count exceeds its limit. The test also
 * checks which entity names an ABBYY skill lists and which split types a lending Document AI
 * processor lists. The remaining tests build `EntityExtractionData` objects, write them to JSON
 * and read them back, or merge them with `pickAndMergeExtractionData`. The `Pair` in that call
 * names a data object and the page to keep from it.
 */
package daltetec.extract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miriria.tc.model.object.RecognitionEngine;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import scanclient.model.index.DocSplitProfile;
import scanclient.model.index.OCRProfile;
import scanclient.util.ObjUtils;
import scanclient.util.Pair;

import daltetec.docsplit.DocumentAILendingDocumentType;
import daltetec.docsplit.DocumentSplitUtils;
import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.extraction.EntityValue;
import daltetec.model.extraction.ExtractedEntity;
import daltetec.model.ocr.OcrBlock;
import daltetec.model.ocr.OcrChar;
import daltetec.model.ocr.OcrLine;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrWord;
import daltetec.model.ocr.OcrZone;

class ExtractionRulesTest {

    @Test
    void ocrJsonKeepsNegativeCoordinates() {
        OcrPage p = new OcrPage();
        OcrZone z = new OcrZone();
        OcrLine l = new OcrLine();
        OcrWord w = new OcrWord();
        OcrChar c = new OcrChar('a');
        // Builds the hierarchy page, zone, line, word, character, so that the word and the page
        // take their boxes from the one character.
        p.add(z);
        z.add(l);
        l.add(w);
        w.add(c);
        c.setbBox(new Rectangle2D.Double(-0.05, 0.5, 0.02, 0.01)); // moved off the page by a transform
        c.setConfidence(0.9);
        // Derives the enclosing boxes from the character's box. The word box's x is expected to be
        // -0.05 after reading back.
        p.determineBoxes(false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.serialize(out);
        OcrPage back = OcrPage.deserialize(new ByteArrayInputStream(out.toByteArray()), false);
        assertEquals(-0.05, back.getChars().get(0).getbBox().x, 1e-9);
        assertEquals(-0.05, back.getWords().get(0).getbBox().x, 1e-9);
        assertEquals("a", back.getWords().get(0).getAsString());
    }

    @Test
    void pixelCountAboveTheIntRangeIsRejected() {
        // Only the limits matter here. Each side may be up to 100,000 pixels, the pixel count up
        // to 2,000,000,000, and the file size is unlimited.
        ExternalEngine e = new ExternalEngine() {
            public boolean hasDimensionLimitations() { return true; }
            public RecognitionEngine getRecognitionEngine() { return RecognitionEngine.ABBYY; }
            public Dimension getMaxDimensions() { return new Dimension(100_000, 100_000); }
            public Dimension getMinDimensions() { return new Dimension(1, 1); }
            public boolean hasPixelLimitations() { return true; }
            public long getMaxPixelCount() { return 2_000_000_000L; }
            public long getMaxFileSize() { return Long.MAX_VALUE; }
            public void close() { }
        };
        // 50,000 x 50,000 = 2,500,000,000 pixels, which is above both the 2,000,000,000 limit and
        // `Integer.MAX_VALUE` (2,147,483,647). Each side is still under 100,000, so the pixel
        // count is the limit exceeded.
        assertThrows(OcrException.class, () -> e.assertEngineImagePreconditions(new Dimension(50_000, 50_000), 1));
    }

    @Test
    void knownFieldsOfAnAbbyySkillAndSplitTypesOfALendingProcessor() {
        OCRProfile p = new OCRProfile();
        p.setEngine(RecognitionEngine.ABBYY);
        p.setIncludesEntities(true);
        p.addParameter("abbyy_idpskill_type", "Invoice_US");
        // With entities switched on, the "Invoice_US" skill lists exactly the constants of
        // `AB_Invoice_US`, in declaration order.
        assertEquals(List.of(AB_Invoice_US.values()), IntelligentExtractionUtils.getKnownEntityNames(p));
        p.setIncludesEntities(false);
        // With entities switched off, the same profile lists no names.
        assertTrue(IntelligentExtractionUtils.getKnownEntityNames(p).isEmpty());

        DocSplitProfile d = new DocSplitProfile();
        d.setEngine(RecognitionEngine.DOCUMENTAI_GOOGLE);
        d.addParameter("docai_processor_type", "LENDING");
        // The "LENDING" processor type lists every constant of `DocumentAILendingDocumentType`.
        assertEquals(List.of(DocumentAILendingDocumentType.values()), DocumentSplitUtils.getKnownDocumentTypes(d));
    }

    /** Two pages with one entity each (named F0, then the given name), its value block on its page. */
    static EntityExtractionData twoPages(String secondName) {
        // Builds two pages, each with one block "value i". Entity i's single value refers to that
        // block, which ties the entity to page i.
        List<EntityExtractionData.PageInfo> pages = new ArrayList<>();
        List<ExtractedEntity> entities = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            OcrPage pg = new OcrPage();
            OcrBlock b = new OcrBlock("value " + i);
            pg.add(b);
            pages.add(new EntityExtractionData.PageInfo(pg, 0));
            ExtractedEntity e = new ExtractedEntity(i == 0 ? "F0" : secondName, true);
            e.setSingleValue(new EntityValue(b));
            entities.add(e);
        }
        return new EntityExtractionData(pages, entities);
    }

    @Test
    void entitiesJsonReadBackKeepsTheValuesPages() {
        // Serialising and deserialising must preserve which page the second entity's value block
        // is on.
        EntityExtractionData back = (EntityExtractionData) ObjUtils.objFromJson(ObjUtils.objToJson(twoPages("F1")));
        assertEquals(1, back.getPageIndex(back.getEntityAt(1)));
        // Picks only page 1 of the read-back data. So only the entity "F1" and its text "value 1"
        // should remain.
        EntityExtractionData merged = EntityExtractionData.pickAndMergeExtractionData(List.of(new Pair<>(back, 1)));
        assertEquals(1, merged.getExtractedEntityCount());
        assertEquals("value 1", merged.getEntityAt(0).getSingleValue().getText());
    }

    @Test
    void entitiesJsonReadBackKeepsStringsAsWritten() {
        // the name: a String field starting with the JSON string marker
        EntityExtractionData data = twoPages("$Total");
        // The first entity's value gets a plain string, in a field typed as `Object`.
        data.getEntityAt(0).getSingleValue().setStringValue("INV-2041"); // the value: an Object field
        EntityExtractionData back = (EntityExtractionData) ObjUtils.objFromJson(ObjUtils.objToJson(data));
        // The `Object` field must come back as the same String, and "$Total" must survive in the
        // name field without being read as a type marker.
        assertEquals("INV-2041", back.getEntityAt(0).getSingleValue().getValue());
        assertEquals("$Total", back.getEntityAt(1).getName());
    }

    @Test
    void pickedPageKeepsOnlyItsOwnValues() {
        List<EntityExtractionData.PageInfo> pages = new ArrayList<>();
        List<ExtractedEntity> entities = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            OcrPage pg = new OcrPage();
            OcrBlock b = new OcrBlock("value " + i);
            // Both blocks get the same box, so the pages differ only in their text and index.
            b.setbBox(new Rectangle2D.Double(0.1, 0.1, 0.2, 0.05));
            pg.add(b);
            pages.add(new EntityExtractionData.PageInfo(pg, 0));
            ExtractedEntity e = new ExtractedEntity("F" + i, true);
            e.setSingleValue(new EntityValue(b));
            entities.add(e);
        }
        EntityExtractionData data = new EntityExtractionData(pages, entities);
        EntityExtractionData merged = EntityExtractionData.pickAndMergeExtractionData(List.of(new Pair<>(data, 1)));
        assertEquals(1, merged.getPageCount());
        assertEquals(1, merged.getExtractedEntityCount());
        assertEquals("value 1", merged.getEntityAt(0).getSingleValue().getText());
        // After the pick, the kept page is the only page of the merged data, so its index becomes
        // 0.
        assertEquals(0, merged.getPageIndex(merged.getEntityAt(0)));
    }

    @Test
    void mergedMultiValueEntityKeepsItsConfidence() {
        OcrPage pg = new OcrPage();
        OcrBlock b = new OcrBlock("line 1");
        pg.add(b);
        ExtractedEntity items = new ExtractedEntity("Items", true);
        // The entity has one value in its multi-value list, plus a confidence of 0.8.
        items.addMultiValue(new EntityValue(b));
        items.setConfidence(0.8f);
        EntityExtractionData data = new EntityExtractionData(new ArrayList<>(List.of(new EntityExtractionData.PageInfo(pg, 0))),
                new ArrayList<>(List.of(items)));
        EntityExtractionData merged = EntityExtractionData.pickAndMergeExtractionData(List.of(new Pair<>(data, 0)));
        // Merging the only page must carry over the entity's confidence of 0.8.
        assertEquals(0.8f, merged.getEntityAt(0).getConfidence());
    }
}
