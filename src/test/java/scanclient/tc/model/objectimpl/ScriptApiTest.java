/*
 * Builds an in-memory batch and drives it through TCContext wrappers, as a user script sees it,
 * checking that edits write through to the underlying Batch, Document and Page objects. The first
 * test also flips two static coordinate switches shared by every wrapper. It restores them in
 * finally so later tests see the default. The second test draws real barcode images so that
 * detection and barcode separation read pixels. The third checks which contexts refuse changes.
 */
package scanclient.tc.model.objectimpl;

import static org.junit.jupiter.api.Assertions.*;

import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.IDocument;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.IPageAnnotation;
import com.miriria.tc.model.object.ITable;
import com.miriria.tc.model.object.UnmodifiableException;
import com.miriria.tc.model.object.UnsupportedEnvironmentException;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.miriria.tc.model.object.ScriptResult.ScriptResultConsts;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.model.Batch;
import scanclient.model.BarcodeData;
import scanclient.model.Document;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.SeparationByBarCode;
import scanclient.model.annotations.CommentsAnnotation;
import scanclient.model.annotations.HighlightAnnotation;
import scanclient.model.annotations.RectangleAnnotation;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.FieldType;
import scanclient.model.index.FormType;
import scanclient.model.index.TableField;

import daltetec.model.RuntimeEnv;
import daltetec.scanning.PageProducerEvent;

/**
 * A user script's calls over a batch through TCContext: fields, pages, a table, splitting a document,
 * barcodes in relative and pixel coordinates, annotation properties, and the context's checks.
 */
class ScriptApiTest {

    /**
     * Each call builds a fresh model: an Invoice class with Number, Item and Qty fields, whose
     * Item and Qty fields are also the two columns of the Lines table. The class has one Standard
     * form. The first document of a new batch gets three 2000×1000 px pages at 144 dpi.
     */
    static Batch batch() {
        FieldType text = new FieldType("text", FieldType.FieldDataType.CHAR);
        DocumentClass invoice = new DocumentClass("Invoice");
        invoice.addField(new Field("Number", text));
        Field item = new Field("Item", text);
        Field qty = new Field("Qty", new FieldType("int", FieldType.FieldDataType.INTEGER));
        invoice.addField(item);
        invoice.addField(qty);
        TableField lines = new TableField();
        lines.setName("Lines");
        lines.addColumn(item);
        lines.addColumn(qty);
        invoice.addTableField(lines);

        // The new batch already holds one document, which the tests take with get(0) without
        // adding one.
        Batch batch = new Job().createBatch();
        Document doc = batch.getDocuments().get(0);
        FormType form = new FormType("Standard");
        invoice.addFormType(form);
        doc.changeFormType(form);
        for (int i = 1; i <= 3; i++) {
            Page p = new Page();
            p.setFileName("p" + i + ".tif");
            p.setImageWidth(2000);
            p.setImageHeight(1000);
            p.setDpiX(144);
            p.setDpiY(144);
            doc.add(p);
        }
        return batch;
    }

    @Test
    void userScriptReadsAndEditsABatch() {
        Batch batch = batch();
        Page first = batch.getPages().get(0);
        // The barcode rectangle is given in page-relative units: x 0.25, y 0.5, width 0.1, height
        // 0.05.
        first.addBarcodeData(new BarcodeData("4711", BarcodeType.Code128, null, new Rectangle2D.Double(0.25, 0.5, 0.1, 0.05)));
        RectangleAnnotation rect = new RectangleAnnotation(0.1, 0.2, 0.3, 0.4);
        rect.setOutlineWidth(1.5);
        CommentsAnnotation comment = new CommentsAnnotation(0.5, 0.5, 0.1, 0.1, "check");
        comment.setFont("Serif:Bold:10");
        HighlightAnnotation hl = new HighlightAnnotation();
        // The path point sits at x 0.5 and y 0.25 of the page.
        hl.setHighlightPath(new IPageAnnotation.HighlightPathElement[] { new IPageAnnotation.HighlightPathElement(0, 0.5, 0.25) });
        first.getAnnotations().addAll(List.of(rect, comment, hl));

        // Server environment, not read-only; the last test contrasts a read-only context and a
        // client one.
        TCContext ctx = new TCContext(RuntimeEnv.server, false);
        IBatch ib = (IBatch) ctx.getTCNode(batch);
        assertEquals("Batch", ib.getTypeName());
        IDocument doc = ib.getDocuments().get(0);
        assertEquals("Invoice", doc.getIndexClass().getName());
        assertEquals(1, ib.getDocumentCount());
        assertEquals(3, ib.getPages().size());

        doc.getField("Number").setValueAt(0, "INV-7");
        // A value set through the script wrapper must be readable from the model Document
        // directly.
        assertEquals("INV-7", batch.getDocuments().get(0).getFieldValue(batch.getDocuments().get(0).getIndexClass().getFieldByName("Number")));
        // An unknown property name yields an empty string, not null.
        assertEquals("", doc.getProperty("no.such.property"));

        ITable table = doc.getTable("Lines");
        List<Integer> added = new ArrayList<>();
        ((TCTable) table).delegate = new TCTableRuntimeDelegate() {
            public void rowAdded(TCTable t, int row) { added.add(row); }
            public void rowDeleted(TCTable t, int row) { added.add(-row - 1); }
        };
        table.addRow();
        table.setValueAt(0, 0, "Pen");
        table.setValueAt(0, 1, "3");
        table.addRow();
        table.setValueAt(1, 0, "Ink");
        table.insertRow(0);
        assertEquals(3, table.getRowCount());
        assertEquals("Pen", table.getValueAt(1, 0));
        table.deleteRow(0);
        // Trace: addRow gives 0, the second addRow gives 1, and insertRow(0) gives 0, which pushes
        // Pen to row 1 and Ink to row 2. deleteRow(0) gives -1 and leaves Pen at 0 and Ink at 1.
        assertEquals(List.of(0, 1, 0, -1), added);
        assertEquals(2, table.getRowCount());
        assertEquals("Ink", table.getValueAt(1, 0));
        // The document's Qty field reports the "3" set on the Pen row, which is row 0 again after
        // the delete, as a Long from the INTEGER type.
        assertEquals(3L, doc.getField("Qty").getValueAsObject());
        // Only rows 0 and 1 remain, so reading row 2 throws instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> table.getValueAt(2, 0));

        IPage page = ib.getPages().get(0);
        IPage.BarcodeData bc = page.getBarcodeData().get(0);
        assertEquals("4711", bc.getValue());
        // With the switches at their default, the same barcode reads back in the relative units it
        // was stored in.
        assertEquals(0.25, bc.getRectX());
        List<IPageAnnotation> anns = page.getAnnotations();
        assertEquals(IPageAnnotation.AnnotationType.Rectangle, anns.get(0).getAnnotationType());
        assertEquals(0.3, anns.get(0).getProperty(IPageAnnotation.PROPERTY_WIDTH));
        Map<String, ?> props = anns.get(0).getProperties();
        assertEquals(1.5, props.get("outlineWidth"));
        // A rectangle annotation's property map carries its outline width but no font entry.
        assertFalse(props.containsKey("font"));

        // Trace with a 2000×1000 px page at 144 dpi. Barcode x 0.25 becomes 500 px and y 0.5
        // becomes 500 px. Rectangle width 0.3 becomes 600 px. Point sizes scale by 144/72 = 2, so
        // outline 1.5 becomes 3.0 and font size 10 becomes 20. The path point (0.5, 0.25) becomes
        // (1000, 250). bc was fetched earlier, so the conversion happens on each read, not when
        // the wrapper is made.
        boolean relative = TCPage.useRelativePageCoordinatesAndPointSize;
        TCPage.useRelativePageCoordinatesAndPointSize = false;
        TCPageAnnotation.useRelativePageCoordinatesAndPointSize = false;
        try {
            assertEquals(500.0, bc.getRectX());
            assertEquals(500.0, page.getBarcodeData().get(0).getRectY());
            assertEquals(600.0, anns.get(0).getProperty(IPageAnnotation.PROPERTY_WIDTH));
            assertEquals(3.0, anns.get(0).getProperty(IPageAnnotation.PROPERTY_OUTLINE_WIDTH));
            assertEquals("Serif:Bold:20", anns.get(1).getProperty(IPageAnnotation.PROPERTY_FONT));
            IPageAnnotation.HighlightPathElement pe = anns.get(2).getProperty(IPageAnnotation.PROPERTY_HIGHLIGHT_PATH)[0];
            assertEquals(1000.0, pe.getXpos());
            assertEquals(250.0, pe.getYpos());
        } finally {
            TCPage.useRelativePageCoordinatesAndPointSize = relative;
            TCPageAnnotation.useRelativePageCoordinatesAndPointSize = relative;
        }

        // Splitting at the second page moves pages 2 and 3 into a new document, placed right after
        // the first.
        IDocument second = ib.getPages().get(1).splitDocument();
        assertEquals(2, ib.getDocumentCount());
        assertEquals(2, second.getPages().size());
        assertSame(second, ib.getDocuments().get(1));
        // The page at index 1 is now the first page of the new document, so splitting there again
        // is refused.
        assertThrows(IllegalArgumentException.class, () -> ib.getPages().get(1).splitDocument());
    }

    /** A white page with a Code 128 barcode at (200, 100) px, or without one. */
    static File page(Path dir, String name, String barcode) throws Exception {
        // Page image of 800×400 px. A barcode drawn at (200, 100) with a requested size of 300×80
        // covers about x 0.25 to 0.625 and y 0.25 to 0.45 in relative units.
        BufferedImage img = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 800, 400);
        g.dispose();
        if (barcode != null) {
            // Only set modules are painted, black (RGB 0), on the white page.
            BitMatrix m = new Code128Writer().encode(barcode, BarcodeFormat.CODE_128, 300, 80);
            for (int y = 0; y < m.getHeight(); y++)
                for (int x = 0; x < m.getWidth(); x++)
                    if (m.get(x, y))
                        img.setRGB(200 + x, 100 + y, 0);
        }
        File f = dir.resolve(name + ".png").toFile();
        ImageIO.write(img, "png", f);
        return f;
    }

    @Test
    void clientScriptAndSeparationReadBarcodesOffThePageImage(@TempDir Path dir) throws Exception {
        Batch batch = batch();
        Page first = batch.getPages().get(0);
        // The page's stored size is set to the real image size so relative barcode coordinates are
        // taken against 800×400.
        first.setFileName(page(dir, "p1", "INV-4711").getAbsolutePath());
        first.setImageWidth(800);
        first.setImageHeight(400);
        // A client-environment context, which the last test shows refusing splitDocument, still
        // runs barcode detection on the page image.
        IPage page = (IPage) new TCContext(RuntimeEnv.client, false).getTCNode(first);
        page.detectBarcodes(EnumSet.of(BarcodeType.Code128));
        IPage.BarcodeData bc = page.getBarcodeData().get(0);
        assertEquals("INV-4711", bc.getValue());
        assertEquals(BarcodeType.Code128, bc.getBarcodeType());
        // inside the drawn barcode: 200..500 x 100..180 px of 800 x 400
        assertTrue(bc.getRectX() >= 0.25 && bc.getRectX() + bc.getRectWidth() <= 0.625 && bc.getRectY() >= 0.25
                && bc.getRectY() + bc.getRectHeight() <= 0.4501 && bc.getRectWidth() > 0.1, bc.getRectX() + " " + bc.getRectY());

        // a scan job separating on SEP... barcodes: the sheet's barcode is read off its image
        Job job = new Job();
        BarcodeRecognitionProfile prof = new BarcodeRecognitionProfile();
        prof.setTypes(EnumSet.of(BarcodeType.Code128));
        // Pages whose Code 128 value matches SEP.* start a new document, and setDeletePage(true)
        // drops the separator sheet itself.
        SeparationByBarCode sep = new SeparationByBarCode(prof, "SEP.*");
        sep.setDeletePage(true);
        job.addSeparation(sep);
        Job bj = job.createBatch().getJob();
        // Pages arrive in order a, sheet (SEP-1), b. Page a stays in the first document. The sheet
        // opens a second document and is deleted, leaving only b there, which gives 2 documents
        // and 1 child in the second.
        for (String[] p : new String[][] { { "a", null }, { "sheet", "SEP-1" }, { "b", null } }) {
            Page scanned = new Page();
            scanned.setFileName(page(dir, p[0], p[1]).getAbsolutePath());
            bj.pageArrived(scanned, new PageProducerEvent("test"), ScriptResultConsts.SepDefault, ScriptResultConsts.KeepImage);
        }
        assertEquals(2, bj.getBatch().getDocuments().size());
        assertEquals(1, bj.getBatch().getDocuments().get(1).getChildCount());
    }

    @Test
    void contextRefusesChangesAndWrongEnvironments() {
        Batch batch = batch();
        // A read-only context rejects both property setters and structural changes with
        // UnmodifiableException.
        IPage readOnlyPage = (IPage) new TCContext(RuntimeEnv.server, true).getTCNode(batch.getPages().get(1));
        assertThrows(UnmodifiableException.class, () -> readOnlyPage.setRotation(90.0));
        assertThrows(UnmodifiableException.class, readOnlyPage::splitDocument);

        // In the client environment splitDocument and the scan-time barcode profiles are refused
        // as unsupported there, not as unmodifiable.
        IPage clientPage = (IPage) new TCContext(RuntimeEnv.client, false).getTCNode(batch.getPages().get(1));
        assertThrows(UnsupportedEnvironmentException.class, clientPage::splitDocument);
        assertThrows(UnsupportedEnvironmentException.class, () -> clientPage.executeScanTimeBarcodeExtractionProfiles(false));

        // A document marked as read-only makes its pages refuse changes even through a context
        // that is not read-only.
        batch.getDocuments().get(0).setTreatedAsReadOnly(true);
        IPage lockedPage = (IPage) new TCContext(RuntimeEnv.server, false).getTCNode(batch.getPages().get(1));
        assertThrows(UnmodifiableException.class, () -> lockedPage.setOriginalFileName("x.tif"));
    }
}
