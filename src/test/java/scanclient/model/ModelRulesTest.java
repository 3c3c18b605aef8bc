/*
 * Pins down rules the batch model rests on. These cover when count and barcode separations fire,
 * and how a script decision and a document work node override them. They also cover how clone,
 * backup and duplicate treat identity and versions, that a private batch is not copied for another
 * user, and how script functions are detected. Pages come in through addPage or pageArrived on the
 * batch's job, built with the helpers of BatchModelTest.
 */
package scanclient.model;

import static org.junit.jupiter.api.Assertions.*;

import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.ScriptResult.ScriptResultConsts;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

import scanclient.model.auth.User;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FormType;
import scanclient.model.notification.BatchDeletedNotification;
import scanclient.model.notification.BatchNotification;

import daltetec.scanning.PageProducerEvent;
import daltetec.scripting.ScriptUtils;

import scanserver.model.ScanServerException;
import scanserver.model.UserSession;

/**
 * Rules the batch model jobs rest on: separation triggers, identity handling of clone/backup.
 */
class ModelRulesTest {

    private static final PageProducerEvent PLAIN = new PageProducerEvent("test");

    /**
     * Builds a job whose only separation is the given one.
     */
    private static Job jobWith(Separation s) {
        Job job = new Job();
        job.addSeparation(s);
        return job;
    }

    @Test
    void pageCountSeparationCyclesCountsAndSkipsBackSides() {
        SeparationEveryX sep = new SeparationEveryX();
        sep.setCountList(1, 2);
        Batch batch = jobWith(sep).createBatch();
        Job bj = batch.getJob();
        for (int i = 0; i < 4; i++) {
            Page p = BatchModelTest.page("p" + i, null);
            bj.addPage(p);
            Page back = BatchModelTest.page("b" + i, null);
            // Each back side is added right after its front and is not counted, so it ends up in
            // the same document as its front.
            back.setSide(IPage.Side.BACK);
            bj.addPage(back);
        }
        // counts 1, 2, 1, ... front pages per document; back sides follow their front
        assertEquals("[p0, b0]", BatchModelTest.names(batch.getDocuments().get(0)));
        assertEquals("[p1, b1, p2, b2]", BatchModelTest.names(batch.getDocuments().get(1)));
        assertEquals("[p3, b3]", BatchModelTest.names(batch.getDocuments().get(2)));
    }

    @Test
    void barcodeSeparationNeedsMatchingTypeAndValue() {
        BarcodeRecognitionProfile prof = new BarcodeRecognitionProfile();
        prof.setTypes(EnumSet.of(BarcodeType.Code39));
        SeparationByBarCode sep = new SeparationByBarCode(prof, "SEP.*");
        Batch batch = jobWith(sep).createBatch();
        Job bj = batch.getJob();
        bj.addPage(BatchModelTest.page("1", null));
        Page wrongValue = BatchModelTest.page("2", "INV-7");
        Page wrongType = BatchModelTest.page("3", null);
        wrongType.addBarcodeData(new BarcodeData("SEP-1", BarcodeType.QRCode, null, null));
        bj.addPage(wrongValue);
        bj.addPage(wrongType);
        assertEquals(1, batch.getDocuments().size());
        // kept (deletePage off) and starts the new document
        assertFalse(bj.addPage(BatchModelTest.page("4", "SEP-2")));
        assertEquals("[4]", BatchModelTest.names(batch.getLastDocument()));
        // a script decision overrides the separations
        bj.pageArrived(BatchModelTest.page("5", "SEP-3"), PLAIN, ScriptResultConsts.SepNewDoc, ScriptResultConsts.KeepImage);
        assertEquals(3, batch.getDocuments().size());
        // with a document as work node no document may be split off
        batch.setWorkNode(batch.getLastDocument());
        bj.addPage(BatchModelTest.page("6", "SEP-4"));
        // Page 6 carries SEP-4 yet joins [5] instead of starting a fourth document.
        assertEquals("[5, 6]", BatchModelTest.names(batch.getLastDocument()));
    }

    @Test
    void cloneIsNewIdentityBackupKeepsIt() throws Exception {
        User u = new User();
        java.lang.reflect.Method setVersion = AbstractVersionedEntity.class.getDeclaredMethod("setVersion", int.class);
        setVersion.setAccessible(true);
        setVersion.invoke(u, 7);
        User c = u.clone();
        User b = u.backup();
        assertNotEquals(u.getUuid(), c.getUuid());
        assertEquals(0, c.getVersion());
        assertEquals(u.getUuid(), b.getUuid());
        assertEquals(7, b.getVersion());
        assertEquals(u, b);

        Field f = new Field();
        DocumentClass dc = new DocumentClass("D");
        dc.addField(f);
        FormType ft = new FormType("F");
        dc.addFormType(ft);
        Document doc = new Document();
        doc.setFormType(ft);
        Page page = new Page();
        doc.add(page);
        doc.setFieldExtractionPageUuid(f, page.getUuid());
        // duplicate(true) gives the copy its own page instances, leaving the original page with
        // doc. The field-extraction page reference is remapped to the copied page. backup() keeps
        // the document UUID but carries no child pages.
        Document dup = doc.duplicate(true);
        assertNotEquals(doc.getUuid(), dup.getUuid());
        assertSame(doc, page.getParent());
        assertEquals(((Page) dup.getChildAt(0)).getUuid(), dup.getFieldExtractionPageUuid(f));
        assertEquals(doc.getUuid(), doc.backup().getUuid());
        assertEquals(0, doc.backup().getChildCount());
    }

    @Test
    void clonesOfSeparationsAndNotificationsKeepTheOriginal() {
        SeparationEveryX sep = new SeparationEveryX();
        sep.setCountList(1, 5);
        Batch batch = jobWith(sep).createBatch();
        batch.getJob().addPage(BatchModelTest.page("1", null));
        batch.getJob().addPage(BatchModelTest.page("2", null)); // fires, idx moves on
        int idx = sep.getIdx();
        assertEquals(0, sep.clone().getIdx());
        assertEquals(idx, sep.getIdx());

        BatchNotification n = new BatchDeletedNotification(5, new UserSession("s", null));
        assertEquals(5, n.clone().getNodeId());
    }

    @Test
    void privateBatchIsNotCopiedForAnotherUser() {
        Batch batch = new Job().createBatch();
        batch.setPrivat(true);
        batch.setCreatedBy(new User());
        Job target = new Job();
        target.setPrivateBatches(Job.PrivateBatchesValuesEnum.USER_DEFON);
        assertThrows(ScanServerException.class, () -> target.createBatchFromOldBatch(batch, "x", new User()));
    }

    @Test
    void scriptFunctionCheck() {
        String script = "function getBranchName(b) { function inner() { return 1; } return b ? 'A' : 'B'; }\n"
                + "function executeOnServer() { log('x'); }";
        assertTrue(ScriptUtils.functionExistsAndHasReturn(script, "getBranchName", true));
        assertTrue(ScriptUtils.functionExistsAndHasReturn(script, "executeOnServer", false));
        assertFalse(ScriptUtils.functionExistsAndHasReturn(script, "executeOnServer", true));
        assertFalse(ScriptUtils.functionExistsAndHasReturn("function (", "x", false));
    }
}
