/*
 * Covers three transfer paths. The first builds an upload task from a saved batch folder and reads
 * it back from the XML it writes. The second collects a job setup in which shared entities appear
 * once. The third reads an export zip's jobs XML into a TransferPack. Each test starts from a
 * batch that holds a single page and was made from a fresh job.
 */
package scanclient.model;

import static org.junit.jupiter.api.Assertions.*;

import com.miriria.tc.model.object.ScriptResult.ScriptResultConsts;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.comm.NodeUploadInfo;
import scanclient.comm.TransferPack;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.DocumentClass;
import scanclient.util.ObjUtils;

import daltetec.scanning.PageProducerEvent;

/**
 * Upload task from a batch folder, job setup collection and the export pack.
 * (XStream on Java 17 needs the --add-opens flags named in BatchModelTest.)
 */
class TransferJobsTest {

    /**
     * One page arriving with SepDefault gives a batch with one document and one page.
     */
    private static Batch scannedBatch() {
        Job job = new Job();
        job.setName("Invoices");
        Batch batch = job.createBatch();
        Page page = new Page();
        page.setFileName("scan001.tif");
        batch.getJob().pageArrived(page, new PageProducerEvent("test"), ScriptResultConsts.SepDefault,
                ScriptResultConsts.KeepImage);
        return batch;
    }

    @Test
    void uploadTaskIsBuiltFromTheBatchFolderThenReadFromItsXml(@TempDir Path dir) throws Exception {
        Batch batch = scannedBatch();
        // The batch is saved into a folder named after its UUID, and createFromDir reads that
        // folder.
        File folder = new File(dir.toFile(), batch.getUuid());
        batch.saveToLocalFolder(folder.getAbsolutePath() + File.separator);

        // The first call builds the task, gives it the batch UUID as both its own and its node
        // UUID, marks it suspended and writes NodeUploadInfo.xml.
        NodeUploadInfo built = NodeUploadInfo.createFromDir(folder, "Station 1", "uuid-1");
        assertEquals(batch.getUuid(), built.getUuid());
        assertEquals(batch.getUuid(), built.getNodeUuid());
        assertTrue(built.isSuspend());
        assertTrue(new File(folder, "NodeUploadInfo.xml").isFile());

        // The second call reads the existing XML. It keeps the first submission time and station
        // name but takes the new station UUID.
        NodeUploadInfo reread = NodeUploadInfo.createFromDir(folder, "Station 2", "uuid-2");
        assertEquals(built.getSubmittedOn(), reread.getSubmittedOn());
        assertEquals("Station 1", reread.getSubmittedAtName());
        assertEquals("uuid-2", reread.getSubmittedAtUuid());
    }

    @Test
    void addJobCollectsSharedEntitiesOnce() {
        DocumentClass invoice = new DocumentClass("Invoice");
        BarcodeRecognitionProfile profile = new BarcodeRecognitionProfile();
        profile.setName("sheets");
        ScanProfile duplex = new ScanProfile("Duplex", null);
        Job first = new Job();
        first.getDocumentClasses().add(invoice);
        first.setRecognitionProfile(profile);
        first.addAllowedScanProfile(duplex);
        Job second = new Job();
        second.getDocumentClasses().add(invoice);

        JobSetupDataDTO setup = new JobSetupDataDTO();
        // Adding the same job twice lists it once. The document class shared by both jobs is
        // collected once, and the recognition and scan profiles come from the first job.
        setup.addJob(first);
        setup.addJob(first);
        setup.addJob(second);
        assertEquals(Arrays.asList(first, second), setup.getJobs());
        assertEquals(Arrays.asList(invoice), setup.getDocumentClasses());
        assertEquals(Arrays.asList(profile), setup.getRecognitionProfiles());
        assertEquals(Arrays.asList(duplex), setup.getScanProfiles());
    }

    @Test
    void exportZipIsReadBackFromJobsXml(@TempDir Path dir) throws Exception {
        Batch batch = scannedBatch();
        TransferPack pack = new TransferPack();
        pack.exportDescription = "setup";
        pack.objects = Arrays.asList(batch.getJob());
        File zip = new File(dir.toFile(), "export.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry must be named TransferPack.JOBS_XML_FILE for readFromFile to read it, and
            // it is closed before the zip stream closes.
            out.putNextEntry(new ZipEntry(TransferPack.JOBS_XML_FILE));
            ObjUtils.objToXml(pack, out);
            out.closeEntry();
        }

        // Reading back restores the description and the job together with its batch, with the same
        // UUID and one page.
        TransferPack read = TransferPack.readFromFile(zip);
        assertEquals("setup", read.exportDescription);
        Batch imported = ((Job) read.objects.get(0)).getBatch();
        assertEquals(batch.getUuid(), imported.getUuid());
        assertEquals(1, imported.getPageCount());
    }
}
