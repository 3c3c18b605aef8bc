/*
 * Exercises the batch model end to end. A job with two separations, one after every second page
 * and one on a Code39 barcode matching SEP.* that drops its sheet, creates a batch. Pages arrive
 * through the batch's job, and the resulting folders and documents are checked. The batch is then
 * copied into a flat job, split and merged. Other tests round-trip it through XML, the binary form
 * and JSON, and save it to and reload it from a folder. The helpers page, scanJob, arrive and
 * names are also used by ModelRulesTest.
 */
package scanclient.model;

import static org.junit.jupiter.api.Assertions.*;

import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.ScriptResult.ScriptResultConsts;
import com.thoughtworks.xstream.security.ForbiddenClassException;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.model.auth.User;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FormType;
import scanclient.model.meta.ObjectScanner;
import scanclient.util.ObjUtils;

import daltetec.scanning.PageProducerEvent;

/**
 * The jobs of the batch model: scanning into a batch made from a job, copying it into another job,
 * splitting/merging documents, persisting and reloading.
 * (XStream on Java 17 needs --add-opens java.base/java.lang, java.base/java.util and
 * java.desktop/java.awt.geom to ALL-UNNAMED.)
 */
class BatchModelTest {

    /**
     * A single producer event is reused for every arriving page.
     */
    private static final PageProducerEvent PLAIN = new PageProducerEvent("test");

    /**
     * Gives the page a file name, which names() prints later, and, if barcode is not null, one
     * Code39 barcode with no further data.
     */
    static Page page(String name, String barcode) {
        Page p = new Page();
        p.setFileName(name);
        if (barcode != null)
            p.addBarcodeData(new BarcodeData(barcode, BarcodeType.Code39, null, null));
        return p;
    }

    /**
     * The count list of 2 splits after every second page. The barcode separation splits on a
     * Code39 value matching SEP.*, and with deletePage on it also drops the separator sheet.
     */
    static Job scanJob() {
        Job job = new Job();
        job.setName("J");
        SeparationEveryX every2 = new SeparationEveryX();
        every2.setCountList(2);
        job.addSeparation(every2);
        BarcodeRecognitionProfile prof = new BarcodeRecognitionProfile();
        prof.setTypes(EnumSet.of(BarcodeType.Code39));
        SeparationByBarCode sheet = new SeparationByBarCode(prof, "SEP.*");
        sheet.setDeletePage(true);
        job.addSeparation(sheet);
        return job;
    }

    /**
     * Passes the script's separation decision together with KeepImage. With SepDefault the job's
     * own separations decide, as the assertions below show.
     */
    static void arrive(Job job, Page p, ScriptResultConsts sep) {
        job.pageArrived(p, PLAIN, sep, ScriptResultConsts.KeepImage);
    }

    @Test
    void scanSeparateCopySplitMerge() throws Exception {
        Job job = scanJob();
        Batch batch = job.createBatch();
        // Pages are fed to the job returned by the batch, and that job's separations shape the
        // documents.
        Job bj = batch.getJob();
        for (String n : new String[] { "1", "2", "3" })
            arrive(bj, page(n, null), ScriptResultConsts.SepDefault);
        // With deletePage on, pageArrived returns true for the separator sheet, and the sheet
        // shows up in no document.
        assertTrue(bj.pageArrived(page("sep", "SEP-1"), PLAIN, ScriptResultConsts.SepDefault, ScriptResultConsts.KeepImage));
        arrive(bj, page("4", null), ScriptResultConsts.SepDefault);
        arrive(bj, page("5", null), ScriptResultConsts.SepNewFolder);

        // Trace: 1 and 2 fill a document of two pages; 3 starts the next one, which SEP-1 closes;
        // 4 starts a third; SepNewFolder puts 5 in a new folder. That gives 2 folders and the
        // documents [1, 2], [3], [4], [5].
        assertEquals(2, batch.getFolders().size());
        assertEquals(4, batch.getDocuments().size());
        assertEquals("[1, 2]", names(batch.getDocuments().get(0)));
        assertEquals("[3]", names(batch.getDocuments().get(1)));
        assertEquals("[4]", names(batch.getDocuments().get(2)));
        assertEquals("[5]", names(batch.getDocuments().get(3)));

        Job flat = new Job();
        // Without a folder level the copy keeps the 4 documents but no folders. Its 5 pages are 1
        // to 5, since the separator was dropped. The pages get new UUIDs, and the copy records the
        // id of the batch it came from.
        flat.setUseFolderLevel(false);
        Map<WNode, WNode> map = flat.createBatchFromOldBatch(batch, "copy", new User());
        Batch copy = (Batch) map.get(batch);
        assertEquals(0, copy.getFolders().size());
        assertEquals(4, copy.getDocuments().size());
        assertEquals(5, copy.getPageCount());
        assertNotEquals(batch.getPages().get(0).getUuid(), copy.getPages().get(0).getUuid());
        assertEquals(batch.getId(), copy.getCopiedFromBatchId());

        Document first = copy.getDocuments().get(0);
        // Splitting at the second page of [1, 2] moves that page into a new document placed
        // directly after the original, so the count goes from 4 to 5 and the new document sits at
        // index 1.
        Document tail = ((Page) first.getChildAt(1)).splitDocument();
        assertEquals(5, copy.getDocuments().size());
        assertSame(tail, copy.getDocuments().get(1));
        assertEquals("[2]", names(tail));
        // Merging is done by hand: move the page back, then remove the document that is now empty.
        first.add((Page) tail.getChildAt(0));
        tail.removeFromParent();
        assertEquals("[1, 2]", names(first));
    }

    @Test
    void persistAndReload(@TempDir Path dir) throws Exception {
        Job job = scanJob();
        DocumentClass dc = new DocumentClass("Invoice");
        FormType ft = new FormType("Standard");
        dc.addFormType(ft);
        job.getDocumentClasses().add(dc);
        Batch batch = job.createBatch();
        arrive(batch.getJob(), page("1", null), ScriptResultConsts.SepDefault);
        batch.getDocuments().get(0).addProperties(Collections.singletonMap("k", "v"));

        // The minimal XML reads back as the Job, whose getBatch returns a batch with the same
        // UUID, the document property and the page-to-document parent link restored.
        Batch fromXml = ((Job) ObjUtils.objFromXml(ObjUtils.batchToXmlMinimal(batch, false))).getBatch();
        assertEquals(batch.getUuid(), fromXml.getUuid());
        assertEquals("v", fromXml.getDocuments().get(0).getProperty("k"));
        assertSame(fromXml.getDocuments().get(0), fromXml.getPages().get(0).getParent());
        // objFromXml also accepts the output of objToSer, and it allows the same types as for XML.
        // A SimpleDateFormat is rejected, and a forbidden type under an allowed package fails with
        // ForbiddenClassException.
        BarcodeData fromSer = (BarcodeData) ObjUtils.objFromXml(ObjUtils.objToSer(new BarcodeData("SEP1", BarcodeType.Code39, null, null)));
        assertEquals(BarcodeType.Code39, fromSer.getType());
        assertThrows(RuntimeException.class, () -> ObjUtils.objFromXml(ObjUtils.objToSer(new java.text.SimpleDateFormat())),
                "the binary form takes only the types the XML form takes");
        assertThrows(ForbiddenClassException.class, () -> ObjUtils.objFromXml("<org.apache.commons.collections4.functors.ConstantTransformer/>"),
                "a known gadget type under an allowed package");

        String json = ObjUtils.objToJson(batch.getJob());
        // The JSON string is taken before replaceListsItemsWithObjectArrays changes the live job,
        // so the read-back uses the unchanged form.
        ObjectScanner.replaceListsItemsWithObjectArrays(batch.getJob(), true);
        Batch fromJson = ((Job) ObjUtils.objFromJson(json)).getBatch();
        assertEquals(1, fromJson.getPageCount());

        // The folder is passed as an absolute path string ending in the separator, for both saving
        // and loading.
        String folder = dir.toFile().getAbsolutePath() + File.separator;
        batch.saveToLocalFolder(folder);
        Document doc = batch.getDocuments().get(0);
        // The form type is changed after the save and written only by doc.persist(). Reading
        // "Standard" after the reload shows that persist updates the stored document by itself.
        doc.changeFormType(ft);
        doc.persist();
        Batch loaded = Batch.loadFromLocalFolder(folder);
        assertEquals("Standard", loaded.getDocuments().get(0).getFormType().getName());
        assertEquals(1, loaded.getPageCount());
    }

    @Test
    void reloadedPropertyUpdatesPointAtTheJobsOwnFormType(@TempDir Path dir) throws Exception {
        DocumentClass dc = new DocumentClass("Invoice");
        Field number = new Field("Number", new FieldType("text", FieldType.FieldDataType.CHAR));
        dc.addField(number);
        dc.addFormType(new FormType("Standard"));
        dc.addFormType(new FormType("Short"));
        Job job = new Job();
        job.getDocumentClasses().add(dc);
        Batch batch = job.createBatch();
        arrive(batch.getJob(), page("1", null), ScriptResultConsts.SepDefault);
        Document doc = batch.getDocuments().get(0);
        doc.changeFormType(dc.getFormTypes().get(0));
        doc.setFieldValue(number, "INV-1001");
        String folder = dir.toFile().getAbsolutePath() + File.separator;
        batch.saveToLocalFolder(folder);
        doc.persist();

        Batch loaded = Batch.loadFromLocalFolder(folder);
        Document ld = loaded.getDocuments().get(0);
        DocumentClass ldc = loaded.getJob().getDocumentClasses().iterator().next();
        // The reloaded document points at the very FormType instance held by the reloaded job's
        // document class, not at a separate copy.
        assertSame(ldc.getFormTypes().get(0), ld.getFormType());
        ld.changeFormType(ldc.getFormTypes().get(1)); // same class: the index data stays
        assertEquals("INV-1001", ld.getFieldValue(ldc.getFieldByName("Number")));
    }

    /**
     * Prints a node's pages as "[a, b]". The ", " separator is added only once the builder holds
     * more than the opening bracket.
     */
    static String names(WNode n) {
        StringBuilder sb = new StringBuilder("[");
        for (Page p : n.getPages())
            sb.append(sb.length() > 1 ? ", " : "").append(p.getFileName());
        return sb.append("]").toString();
    }
}
