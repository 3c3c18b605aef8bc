package script;

import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.IDocument;
import com.miriria.tc.model.object.IPage;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import scanclient.model.BarcodeData;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FormType;
import scanclient.tc.model.objectimpl.TCContext;

import daltetec.model.RuntimeEnv;

/**
 * Does the script host's part for the script API: builds a batch, wraps it in a TCContext (server
 * environment, batch modifiable) and runs a user script against the com.miriria.tc.model.object
 * interfaces only. The script splits the document at every page carrying a barcode (separator
 * sheets), fills the first document's "Number" field and lists the documents.
 *
 * Usage: ScriptHostExample [pageCount [barcodePage ...]]   (pages counted from 1; default: 5 pages, barcodes on 3 and 5)
 */
public class ScriptHostExample {

    /** The user script: sees nothing but the script API. */
    static void userScript(IBatch batch) {
        for (IDocument doc : batch.getDocuments()) {
            List<IPage> pages = doc.getPages();
            for (int i = pages.size() - 1; i > 0; i--) {
                if (!pages.get(i).getBarcodeData().isEmpty())
                    pages.get(i).splitDocument();
            }
        }
        IDocument first = batch.getDocuments().get(0);
        first.getField("Number").setValueAt(0, "INV-1");
        for (IDocument doc : batch.getDocuments()) {
            List<IPage.BarcodeData> bcs = doc.getPages().get(0).getBarcodeData();
            System.out.printf("document: %d page(s), first page %s, barcode %s, Number=%s%n", doc.getPages().size(),
                    doc.getPages().get(0).getFileName(), bcs.isEmpty() ? "-" : bcs.get(0).getValue(),
                    doc.getField("Number") != null ? doc.getField("Number").getValueAt(0) : "-");
        }
    }

    public static void main(String[] args) {
        int pages = args.length > 0 ? Integer.parseInt(args[0]) : 5;
        Set<Integer> barcodePages = new HashSet<>();
        for (int i = 1; i < args.length; i++)
            barcodePages.add(Integer.parseInt(args[i]));
        if (args.length < 2) {
            barcodePages.add(3);
            barcodePages.add(5);
        }

        DocumentClass invoice = new DocumentClass("Invoice");
        invoice.addField(new Field("Number", new FieldType("text", FieldType.FieldDataType.CHAR)));
        Job job = new Job();
        job.setName("Script host example");
        Batch batch = job.createBatch();
        Document doc = batch.getDocuments().get(0);
        FormType form = new FormType("Standard");
        invoice.addFormType(form);
        doc.changeFormType(form);
        for (int i = 1; i <= pages; i++) {
            Page p = new Page();
            p.setFileName(String.format("page%03d.tif", i));
            p.setImageWidth(2480);
            p.setImageHeight(3508);
            if (barcodePages.contains(i))
                p.addBarcodeData(new BarcodeData("INV-" + i, BarcodeType.Code128, null, new Rectangle2D.Double(0.1, 0.05, 0.3, 0.04)));
            doc.add(p);
        }

        TCContext ctx = new TCContext(RuntimeEnv.server, false);
        userScript((IBatch) ctx.getTCNode(batch));
        System.out.println("documents in the model batch: " + batch.getDocuments().size());
    }
}
