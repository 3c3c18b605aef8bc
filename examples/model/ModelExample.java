package model;

import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.ScriptResult.ScriptResultConsts;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import scanclient.comm.NodeUploadInfo;
import scanclient.comm.TransferPack;

import scanclient.model.BarcodeData;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.JobSetupDataDTO;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.model.SeparationByBarCode;
import scanclient.model.SeparationEveryX;
import scanclient.model.WNode;
import scanclient.model.auth.User;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FormType;
import scanclient.model.meta.ObjectScanner;
import scanclient.util.ObjUtils;

import daltetec.scanning.PageProducerEvent;

/**
 * Does with the batch model what the scan client and the server do with it:
 * <ol>
 * <li>a job with a document class, a page-count separation (new document every 3 pages) and a
 * barcode separation (a sheet with a Code39 "SEP..." barcode starts a new document and is dropped);
 * <li>a batch made from the job (Job.createBatch) and fed scanned pages (Job.pageArrived) with
 * default separation, a scanner event asking for a new document, and a page script deciding a new
 * folder;
 * <li>the batch copied into another job without folder level (Job.createBatchFromOldBatch);
 * <li>a document split at a page (Page.splitDocument) and two documents merged back;
 * <li>the job with its batch written and read back as XML and JSON (ObjUtils), and the batch
 * stored in a local folder, one property changed, and loaded again (Batch.loadFromLocalFolder);
 * <li>the upload task for that batch folder (NodeUploadInfo.createFromDir: built from the batch, then
 * read from the NodeUploadInfo.xml it wrote), the job's setup collected with its shared entities
 * (JobSetupDataDTO.addJob), and an export zip with jobs.xml read back (TransferPack.readFromFile).
 * </ol>
 * Run: java -cp &lt;classes&gt;:&lt;deps&gt; model.ModelExample [work dir]
 */
public class ModelExample {

    public static void main(String[] args) throws Exception {
        File workDir = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("model-example").toFile();

        // 1. the job
        Job job = new Job();
        job.setName("Invoices");
        job.setBatchPrefix("Invoice batch ");
        job.setUseFolderLevel(true);
        DocumentClass invoice = new DocumentClass("Invoice");
        FormType standard = new FormType("Standard");
        invoice.addFormType(standard);
        job.getDocumentClasses().add(invoice);

        SeparationEveryX everyThree = new SeparationEveryX();
        everyThree.setCountList(3);
        job.addSeparation(everyThree);

        BarcodeRecognitionProfile code39 = new BarcodeRecognitionProfile();
        code39.setName("separator sheets");
        code39.setTypes(EnumSet.of(BarcodeType.Code39));
        SeparationByBarCode bySheet = new SeparationByBarCode(code39, "SEP.*");
        bySheet.setDeletePage(true);
        job.addSeparation(bySheet);

        // 2. a batch and scanned pages
        Batch batch = job.createBatch();
        Job batchJob = batch.getJob();
        PageProducerEvent plain = new PageProducerEvent("scanner");
        for (int i = 1; i <= 4; i++)
            batchJob.pageArrived(scannedPage(i, null), plain, ScriptResultConsts.SepDefault, ScriptResultConsts.KeepImage);
        // a separator sheet: starts a new document and is not kept
        boolean dropped = batchJob.pageArrived(scannedPage(5, "SEP-0001"), plain, ScriptResultConsts.SepDefault,
                ScriptResultConsts.KeepImage);
        System.out.println("separator sheet dropped: " + dropped);
        batchJob.pageArrived(scannedPage(6, null), plain, ScriptResultConsts.SepDefault, ScriptResultConsts.KeepImage);
        // the scanner asks for a new document and hands over a property for it
        PageProducerEvent split = new PageProducerEvent("scanner", true, false,
                Collections.singletonMap("Source", "tray 2"), true);
        batchJob.pageArrived(scannedPage(7, null), split, ScriptResultConsts.SepDefault, ScriptResultConsts.KeepImage);
        // the page script decides: new folder, keep the page
        batchJob.pageArrived(scannedPage(8, null), plain, ScriptResultConsts.SepNewFolder, ScriptResultConsts.KeepImage);
        System.out.println("Scanned batch:");
        print(batch);

        // 3. copy into a job without folder level
        Job archive = new Job();
        archive.setName("Archive");
        archive.setUseFolderLevel(false);
        User user = new User();
        user.setUserName("operator");
        Map<WNode, WNode> copies = archive.createBatchFromOldBatch(batch, "Copy of " + batch.getName(), user);
        Batch copy = (Batch) copies.get(batch);
        System.out.println("Copied batch (" + copies.size() + " nodes mapped):");
        print(copy);

        // 4. split the first document at its second page, then merge it back
        Document head = copy.getDocuments().get(0);
        Document tail = ((Page) head.getChildAt(1)).splitDocument();
        System.out.println("After split: " + copy.getDocuments().size() + " documents, " + head.getPageCount()
                + " + " + tail.getPageCount() + " pages");
        while (tail.getChildCount() > 0)
            head.add((Page) tail.getChildAt(0));
        tail.removeFromParent();
        System.out.println("After merge: " + copy.getDocuments().size() + " documents");

        // 5. persist and reload
        String xml = ObjUtils.batchToXmlMinimal(batch, false);
        Batch fromXml = ((Job) ObjUtils.objFromXml(xml)).getBatch();
        System.out.println("XML round trip: " + fromXml.getName() + ", " + fromXml.getPageCount() + " pages, "
                + fromXml.getDocuments().size() + " documents");
        String json = ObjUtils.objToJson(batch.getJob());
        ObjectScanner.replaceListsItemsWithObjectArrays(batch.getJob(), true); // objToJson wraps list items in place
        Batch fromJson = ((Job) ObjUtils.objFromJson(json)).getBatch();
        System.out.println("JSON round trip: " + fromJson.getName() + ", " + fromJson.getPageCount() + " pages");

        File folder = new File(workDir, batch.getUuid());
        batch.saveToLocalFolder(folder.getAbsolutePath() + File.separator);
        Document first = batch.getDocuments().get(0);
        first.changeFormType(standard);
        first.persist();
        Batch loaded = Batch.loadFromLocalFolder(folder.getAbsolutePath() + File.separator);
        System.out.println("Loaded from " + folder + ": " + loaded.getPageCount() + " pages, first document form type "
                + loaded.getDocuments().get(0).getFormType());

        // 6. upload task, job setup and export pack
        NodeUploadInfo built = NodeUploadInfo.createFromDir(folder, "Station 1", "station-uuid");
        NodeUploadInfo reread = NodeUploadInfo.createFromDir(folder, "Station 1", "station-uuid");
        System.out.println("Upload task: uuid " + built.getUuid() + ", batch node " + built.getNodeUuid() + ", suspend "
                + built.isSuspend() + "; read back from NodeUploadInfo.xml: " + reread.getSubmittedOn().equals(built.getSubmittedOn()));

        job.addAllowedScanProfile(new ScanProfile("Duplex 200 dpi", null));
        JobSetupDataDTO setup = new JobSetupDataDTO();
        setup.addJob(job);
        setup.addJob(job);
        System.out.println("Job setup: " + setup.getJobs().size() + " job, document classes " + setup.getDocumentClasses()
                + ", recognition profiles " + setup.getRecognitionProfiles().size() + ", scan profiles "
                + setup.getScanProfiles().size());

        TransferPack pack = new TransferPack();
        pack.exportDate = new Date();
        pack.exportDescription = "Invoices setup";
        pack.objects = Arrays.asList(job, batch.getJob());
        File zip = new File(workDir, "export.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(TransferPack.JOBS_XML_FILE));
            ObjUtils.objToXml(pack, out);
            out.closeEntry();
        }
        TransferPack imported = TransferPack.readFromFile(zip);
        System.out.println("Export pack " + zip + ": " + imported.exportDescription + ", objects " + imported.objects
                + ", batch " + ((Job) imported.objects.get(1)).getBatch().getPageCount() + " pages");
    }

    /** A page as the scan driver delivers it: an A4 image at 200 dpi, with a barcode when given. */
    private static Page scannedPage(int n, String barcode) {
        Page page = new Page();
        page.setFileName(String.format("scan%03d.tif", n));
        page.setDpiX(200);
        page.setDpiY(200);
        page.setImageWidth(1654);
        page.setImageHeight(2339);
        page.setSide(IPage.Side.FRONT);
        if (barcode != null)
            page.addBarcodeData(new BarcodeData(barcode, BarcodeType.Code39, null, null));
        return page;
    }

    private static void print(WNode root) {
        Enumeration<?> e = root.preorderEnumeration();
        while (e.hasMoreElements()) {
            WNode n = (WNode) e.nextElement();
            StringBuilder indent = new StringBuilder();
            for (int i = root.getLevel(); i < n.getLevel(); i++)
                indent.append("  ");
            String what = n instanceof Page ? ((Page) n).getFileName()
                    : n instanceof Folder || n instanceof Document ? n.getClass().getSimpleName() + " " + (n.getNodeIndex() + 1)
                    : n.toString();
            System.out.println(indent + what + (n.getProperties().containsKey("Source") ? " Source=" + n.getProperty("Source") : ""));
        }
    }
}
