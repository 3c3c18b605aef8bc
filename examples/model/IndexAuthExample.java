/*
 * Builds one in-memory job with an Invoice document class, a scan step followed by an index step,
 * two users whose groups grant different permissions, and a batch whose process stands at the
 * index step, then prints what each user may do. It next checks a form file against the Invoice
 * class and evaluates name and path expressions on a document and page added to the same batch.
 * The instance id 42 links the job, the scanners' JobPermission and the BatchInfo row.
 */
package model;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import scanclient.comm.BatchInfo;
import scanclient.model.BarcodeData;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.auth.Group;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.CustomPermission;
import scanclient.model.auth.perm.IndexPermission;
import scanclient.model.auth.perm.JobPermission;
import scanclient.model.auth.perm.ScanPermission;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FieldType.FieldDataType;
import scanclient.model.index.FormType;
import scanserver.model.CustomIndexingFormChecker;

import daltetec.model.workflow.LinearStepImpl;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.WorkflowImpl;

/**
 * Does with the index and permission model what the client and the server do with it:
 * <ol>
 * <li>which users of which groups may open a batch from the batch list (User.canOpen) and index a
 * batch (User.canIndex) in a scan, index workflow;
 * <li>the server's check of a custom indexing form (designer form JSON, default
 * examples/model/customForm.json or args[0]) against the field types of a document class;
 * <li>custom document names and a release path from ${...} variables (DynaFieldEvaluator).
 * </ol>
 */
public class IndexAuthExample {

    public static void main(String[] args) throws Exception {
        // --- a job with a document class and a scan -> index workflow
        DocumentClass invoice = new DocumentClass("Invoice");
        // Kept in a variable because it is later the key for the document's field value and is
        // named by ${idx.Number}.
        Field number = new Field("Number", new FieldType("Text", FieldDataType.CHAR));
        invoice.addField(number);
        invoice.addField(new Field("Date", new FieldType("Date", FieldDataType.DATE)));
        FormType standard = new FormType("Standard");
        invoice.addFormType(standard);

        LinearStepImpl scan = new LinearStepImpl();
        scan.setActivity("com.miriria.scan");
        LinearStepImpl index = new LinearStepImpl();
        index.setActivity("com.miriria.index");
        // Only scan is the start step; index can be reached only as its follower.
        scan.setStepFollowing(index);
        WorkflowImpl wf = new WorkflowImpl();
        wf.setStartStep(scan);

        Job job = new Job();
        job.setName("Invoices");
        job.setInstanceId(42);
        job.setWorkflow(wf);
        job.getDocumentClasses().add(invoice);

        // --- permissions
        Group scanners = new Group("Scanners");
        // Scanners get job 42 only and indexers every job; each group also gets its own step
        // permission plus CustomPermission for all steps.
        scanners.addPermission(new JobPermission(42));
        scanners.addPermission(ScanPermission.INSTANCE);
        scanners.addPermission(CustomPermission.INSTANCE_ALL_STEPS);
        Group indexers = new Group("Indexers");
        indexers.addPermission(JobPermission.INSTANCE_ALL_JOBS);
        indexers.addPermission(IndexPermission.INSTANCE);
        indexers.addPermission(CustomPermission.INSTANCE_ALL_STEPS);
        User anna = new User();
        anna.setUserName("anna");
        // The users get permissions only through these groups; none are added to them directly.
        anna.getGroups().add(scanners);
        User ben = new User();
        ben.setUserName("ben");
        ben.getGroups().add(indexers);

        Batch batch = new Batch();
        batch.setName("Batch 1");
        job.add(batch);
        ProcessImpl process = new ProcessImpl(wf);
        // canIndex receives the batch, whose process is set here to the index step.
        process.setStepCurrent(index);
        batch.setProcess(process);

        // The batch-list row canOpen checks; instead of the batch object it carries the job
        // instance id, the index activity and that step's permission.
        BatchInfo row = new BatchInfo();
        row.batchId = 1;
        row.batchName = "Batch 1";
        row.jobInstanceId = 42;
        row.stepState = "RUNNING";
        row.activity = index.getActivity();
        row.currentStepPermission = index.getCustomPermission();
        for (User u : new User[] {anna, ben}) {
            // scanStep asks whether each user may work on the scan step of job 42; the false flags
            // are passed unchanged.
            System.out.printf("%s: canOpen=%s canIndex=%s scanStep=%s%n", u, u.canOpen(row, false),
                    u.canIndex(batch, false), u.hasAccessToStep(scan, 42));
        }

        // --- custom indexing form check
        String formFile = args.length > 0 ? args[0] : "examples/model/customForm.json";
        String form = new String(Files.readAllBytes(Paths.get(formFile)), StandardCharsets.UTF_8);
        for (CustomIndexingFormChecker.CustomFormIssue issue
                : new CustomIndexingFormChecker(form, invoice).checkFieldEditorTypeConsistency()) {
            // The cast treats every reported issue as an IncompatibleFieldEditor; any other kind
            // would throw ClassCastException.
            System.out.println("form issue: field editor of '"
                    + ((CustomIndexingFormChecker.IncompatibleFieldEditor) issue).fieldName + "' does not fit its type");
        }

        // --- dynamic fields
        Document doc = new Document();
        batch.add(doc);
        doc.changeFormType(standard);
        doc.setFieldValue(number, "INV-7");
        Page page = new Page();
        page.addBarcodeData(new BarcodeData("4711", null, null, null));
        // Adding the page to doc makes doc its parent, which the parent and document parts of the
        // path expression refer to.
        doc.add(page);
        // With EXPRESSION set, getCustomNodeName uses docNameExpr, which joins the class name and
        // the Number field with a space.
        job.setDocNameMethod(Job.CustomNodeNameMethod.EXPRESSION);
        job.setDocNameExpr("${DocumentClassName} ${idx.Number}");
        System.out.println("document name: " + job.getCustomNodeName(doc));
        System.out.println("release path: " + job.evaluateField(page,
                "${batch.ID}/${parent.idx.Number}_${document.BarCode:1:1}-${PageAbsoluteIndex}.tif"));
    }
}
