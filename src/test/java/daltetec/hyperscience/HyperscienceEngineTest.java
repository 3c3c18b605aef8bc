/*
 * Runs HyperscienceExtractionEngine end to end against a local HTTP service started by
 * HyperscienceStandIn, which returns field values matched by regular expressions over the page
 * text. It then checks HSEntityConverter rules on result JSON built by hand. The end-to-end test
 * writes a two-page TIFF and submits it twice under one task id. It reads typed values,
 * confidence, page index, value boxes and OCR text from the results. Each rule test builds one
 * document with one page and one field through result() and convert(), varying the rotation,
 * perspective, data type or page count.
 */
package daltetec.hyperscience;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miriria.config.MiriRiaConfiguration;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.util.ImageUtils;
import scanclient.util.Pair;

import daltetec.async.MultiCancelCompletableFuture;
import daltetec.concurrent.ExternalEngineConfig;
import daltetec.extract.IntelligentExtractionResults;
import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.extraction.EntityValue;
import daltetec.model.extraction.ExtractedEntity;
import daltetec.util.resource.FileSystemResource;
import engines.SampleDocument;
import standin.HyperscienceStandIn;

/**
 * Hyperscience extraction against the local stand-in (engine config from plain values: the
 * profile's token goes through EncryptUtils), then the converter rules it rests on.
 */
class HyperscienceEngineTest {
    /**
     * Page text: the service looks lines up by page index through PAGES::get, and SampleDocument
     * draws the same lines into the image.
     */
    static final List<List<String>> PAGES = List.of(
            List.of("Invoice No. INV-7", "Invoice Date: 03/14/2024"), List.of("Total: 1,101.50"));

    @BeforeAll
    static void loadFactory() {
        // loading the factory loads the OpenCV natives the converters use, as in the host
        new HyperscienceEngineFactory();
    }

    @Test
    void extractionOfADocument(@TempDir Path dir) throws Exception {
        File doc = SampleDocument.write(dir.resolve("doc.tif").toFile(), 150, PAGES);
        // Separate pools for IO and for CPU work, both shut down in finally so that no threads
        // outlive the test.
        ScheduledExecutorService io = Executors.newScheduledThreadPool(2), cpu = Executors.newScheduledThreadPool(2);
        HyperscienceEngineFactory factory = new HyperscienceEngineFactory();
        // The service is built with the token the engine sends below; each field pairs a name and
        // a data type with a regex whose first group is the value.
        try (HyperscienceStandIn service = new HyperscienceStandIn("tok", "30.0.3", List.of(
                new HyperscienceStandIn.Field("Invoice Number", "AlphaNumeric", "Invoice No\\. (\\S+)"),
                new HyperscienceStandIn.Field("Invoice Date", "Date - MMDDYYYY", "Invoice Date: (\\S+)"),
                new HyperscienceStandIn.Field("Total", "Number - X,XXX.XX", "Total: (\\S+)")), PAGES::get).start()) {
            // The factory starts from empty properties and is shut down in finally.
            factory.initialize(new MiriRiaConfiguration(new Properties()));
            HyperscienceExtractionEngine engine = new HyperscienceExtractionEngine();
            // The engine's configuration fields are set directly, pointing it at the local service
            // with the same token.
            engine.hyperscienceConfig = new HyperscienceConfig();
            engine.hyperscienceConfig.url = service.url();
            engine.hyperscienceConfig.token = "tok";
            engine.engineConfig = new ExternalEngineConfig(true, true, false, io, cpu, 1, 1);
            // One document: its resource paired with the size of each of its pages, as read from
            // the TIFF.
            List<Pair<com.miriria.resources.Resource, List<RenditionInfo>>> files =
                    List.of(new Pair<>(new FileSystemResource(doc), ImageUtils.getImageSizes(doc)));

            // the same task twice: the second submission is answered 409 and follows the first
            MultiCancelCompletableFuture<IntelligentExtractionResults> f1 = engine.extractEntitiesForDocument("task-1", files, null);
            MultiCancelCompletableFuture<IntelligentExtractionResults> f2 = engine.extractEntitiesForDocument("task-1", files, null);
            // The two-minute bound makes a hung submission fail instead of blocking the run.
            IntelligentExtractionResults r = f1.get(2, TimeUnit.MINUTES);
            IntelligentExtractionResults r2 = f2.get(2, TimeUnit.MINUTES);

            EntityExtractionData data = r.entityResult.extractionData;
            assertEquals("INV-7", data.getEntitiesByName("Invoice Number").get(0).getSingleValue().getValue());
            // "03/14/2024" under the MMDDYYYY type becomes a LocalDate rather than text.
            assertEquals(LocalDate.of(2024, 3, 14), data.getEntitiesByName("Invoice Date").get(0).getSingleValue().getValue());
            EntityValue total = data.getEntitiesByName("Total").get(0).getSingleValue();
            // "1,101.50" under "Number - X,XXX.XX" loses its thousands comma and becomes the
            // Double 1101.5.
            assertEquals(1101.5, total.getValue());
            assertEquals(1.0f, total.getConfidence());
            // Page indexes count from zero, so 1 is the second page, which holds the Total line.
            assertEquals(1, data.getPageIndex(data.getEntitiesByName("Total").get(0)));
            // the value box lies on "1,101.50", right of "Total:" that starts 1 in from the edge of the 8.5 in page
            Rectangle2D b = total.getValueBlock().getbBox();
            // Relative to the 8.5 in width, 0.15 and 0.3 are 1.275 in and 2.55 in, so the box must
            // start past the label and end well short of the right edge.
            assertTrue(b.getX() > 0.15 && b.getMaxX() < 0.3 && b.getY() > 0.07 && b.getY() < 0.09, String.valueOf(b));

            // The OCR text of both submitted pages comes back with the extraction.
            assertEquals(2, r.ocrResults.size());
            // Lines are joined by newlines in page order; if the prefix differs, the message shows
            // the whole text.
            assertTrue(r.ocrResults.get(0).ocrPageInfo.getOcrPage().getAsString(false).startsWith("Invoice No. INV-7\nInvoice Date: 03/14/2024\n"),
                    r.ocrResults.get(0).ocrPageInfo.getOcrPage().getAsString(false));
            // The second future, for the repeated task, gets the same values as the first.
            assertEquals("INV-7", r2.entityResult.extractionData.getEntitiesByName("Invoice Number").get(0).getSingleValue().getValue());
        } finally {
            factory.shutdown();
            io.shutdownNow();
            cpu.shutdownNow();
        }
    }

    // ---------------------------------------------------------------- rules

    static OCRDTO.HSResult result(double rotationConfidence, int rotationClass, String dataType, String raw, String normalized) {
        // One complete document with one page (id 7, file page 1) and one field F on it; the
        // field's box comes from the start and end parameters of field_image_url, here 0.1,0.2 to
        // 0.3,0.25, so 0.2 wide and 0.05 tall.
        String json = "{\"state\":\"complete\",\"unassigned_pages\":[],\"documents\":[{\"pages\":[{\"id\":7,\"file_page_number\":1,"
                + "\"document_page_number\":1,\"rotation_confidence\":" + rotationConfidence + ",\"rotation_class\":" + rotationClass
                + ",\"skew_angle\":0.0}],\"document_fields\":[{\"name\":\"F\",\"page_id\":7,\"exceptions\":[],"
                + "\"field_image_url\":\"/img?start_x=0.1&start_y=0.2&end_x=0.3&end_y=0.25\",\"transcription\":{\"raw\":\"" + raw
                + "\",\"normalized\":\"" + normalized + "\"},\"field_definition_attributes\":{\"data_type\":\"" + dataType + "\"}}]}]}";
        return OCRDTO.deserialize(json);
    }

    /**
     * Converts against one 1000x2000 px page whose other two values are those sizes divided by
     * 200, i.e. 5 and 10, and returns the first entity, field F.
     */
    static ExtractedEntity convert(OCRDTO.HSResult r) throws HyperscienceException {
        return new HSEntityConverter(r, List.of(new RenditionInfo(1000, 2000, 1000 / 200d, 2000 / 200d))).getExtractionResult().getEntityAt(0);
    }

    @Test
    void quarterTurnIsUndoneOnlyWhenTheRotationIsSure() throws Exception {
        // the service turned the 1000x2000 page a quarter turn: a 400x50 px box there is 50x400 px on the
        // page, given relative to the page's turned size (2000x1000)
        Rectangle2D turned = convert(result(0.99, 1, "AlphaNumeric", "x", "x")).getSingleValue().getValueBlock().getbBox();
        assertEquals(0.025, turned.getWidth(), 1e-6);
        assertEquals(0.4, turned.getHeight(), 1e-6);
        // At confidence 0.5 the rotation class is ignored, and the box stays 0.2 by 0.05 as given.
        Rectangle2D unsure = convert(result(0.5, 1, "AlphaNumeric", "x", "x")).getSingleValue().getValueBlock().getbBox();
        assertEquals(0.2, unsure.getWidth(), 1e-6);
        assertEquals(0.05, unsure.getHeight(), 1e-6);
    }

    @Test
    void perspectiveCorrectionIsUndone() throws Exception {
        // the service cut the document out of the image between its corners at 10% and 90%
        OCRDTO.HSResult r = result(1, 0, "AlphaNumeric", "x", "x");
        // The page gets a transform whose four corners mark the region the service cut out.
        r.documents.get(0).pages.get(0).applied_perspective_transform = new OCRDTO.ApplPerspTransform();
        r.documents.get(0).pages.get(0).applied_perspective_transform.relative_corner_points =
                new double[][]{{0.1, 0.1}, {0.1, 0.9}, {0.9, 0.9}, {0.9, 0.1}};
        // The field covers the top-left quarter of the cut-out region.
        r.documents.get(0).document_fields.get(0).field_image_url = "/img?start_x=0&start_y=0&end_x=0.5&end_y=0.5";
        // Mapped back, 0 becomes 0.1 and 0.5 becomes 0.1 + 0.5 x 0.8 = 0.5, so the box starts at
        // 0.1 and spans 0.4 each way.
        Rectangle2D b = convert(r).getSingleValue().getValueBlock().getbBox();
        assertEquals(0.1, b.getX(), 1e-6);
        assertEquals(0.1, b.getY(), 1e-6);
        assertEquals(0.4, b.getWidth(), 1e-6);
        assertEquals(0.4, b.getHeight(), 1e-6);
    }

    @Test
    void valuesAreTypedPerDataType() throws Exception {
        // The X.XXX,XX type reads the comma as the decimal point, so the normalized "1234,50"
        // gives 1234.5.
        assertEquals(1234.5, convert(result(1, 0, "Number - X.XXX,XX", "1.234,50", "1234,50")).getSingleValue().getValue());
        // A date with only month and year gets day 1.
        assertEquals(LocalDate.of(2024, 3, 1), convert(result(1, 0, "Date - MMYYYY", "03/2024", "03/2024")).getSingleValue().getValue());
        // The day comes first, so 03/04/2024 is the 3rd of April.
        assertEquals(LocalDate.of(2024, 4, 3), convert(result(1, 0, "Date - DDMMYYYY", "3.4.2024", "03/04/2024")).getSingleValue().getValue());
        // NOT APPLICABLE stays an entity value, but one without a typed value.
        EntityValue na = convert(result(1, 0, "Number", "NOT APPLICABLE", "NOT APPLICABLE")).getSingleValue();
        assertFalse(na.hasTypedValue());
    }

    @Test
    void everySubmittedPageMustBeInTheResult() {
        // Two pages are submitted while result() reports only one, which must raise
        // HyperscienceException rather than give a partial result.
        List<RenditionInfo> twoPages = List.of(new RenditionInfo(1000, 2000, 5, 10), new RenditionInfo(1000, 2000, 5, 10));
        assertThrows(HyperscienceException.class,
                () -> new HSEntityConverter(result(1, 0, "Number", "1", "1"), twoPages).getExtractionResult());
    }
}
