/*
 * Evaluates dynamic field expressions against a document of class Invoice with Number INV-7 and
 * Amount 12.5. The document has two pages, and only the first carries a barcode, 4711. Expressions
 * are run both through the Job and through a fresh DynaFieldEvaluator, and their results are
 * checked as strings and as typed objects.
 */
package scanclient.model.index;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import scanclient.model.BarcodeData;
import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.index.FieldType.FieldDataType;

class DynaFieldEvaluatorTest {

    private Job job;
    private Document doc;
    private Page page2;

    @BeforeEach
    void setUp() {
        DocumentClass invoice = new DocumentClass("Invoice");
        Field number = new Field("Number", new FieldType("Text", FieldDataType.CHAR));
        invoice.addField(number);
        invoice.addField(new Field("Amount", new FieldType("Money", FieldDataType.DOUBLE)));
        FormType standard = new FormType("Standard");
        invoice.addFormType(standard);
        job = new Job();
        job.getDocumentClasses().add(invoice);

        Batch batch = job.createBatch();
        doc = batch.getLastDocument();
        // The form type is set first, linking the document to the Invoice class whose fields are
        // filled next.
        doc.changeFormType(standard);
        doc.setFieldValue(number, "INV-7");
        doc.setFieldValue(invoice.getFieldByName("Amount"), "12.5");
        Page page1 = new Page();
        page1.addBarcodeData(new BarcodeData("4711", null, null, null));
        doc.add(page1);
        page2 = new Page();
        doc.add(page2);
    }

    @Test
    void customDocumentNameAndReleasePath() {
        job.setDocNameMethod(Job.CustomNodeNameMethod.EXPRESSION);
        job.setDocNameExpr("${DocumentClassName} ${idx.Number} (${DocumentIndex}/${DocumentCount})");
        // DocumentIndex and DocumentCount both give 1, because the batch holds just this document.
        assertEquals("Invoice INV-7 (1/1)", job.getCustomNodeName(doc));
        // From page2: parent.idx.Number gives INV-7, document.BarCode:1:1 gives 4711, the only
        // barcode in the document, and PageAbsoluteIndex gives 2.
        assertEquals("INV-7/4711-2.tif",
                job.evaluateField(page2, "${parent.idx.Number}/${document.BarCode:1:1}-${PageAbsoluteIndex}.tif"));
    }

    @Test
    void variablesArgumentsAndTypes() {
        DynaFieldEvaluator ev = new DynaFieldEvaluator();
        // unknown names stay, a field the node's class lacks gives "", bare $Var for variables only
        assertEquals("${Nope}||INV-7|2|$Nope",
                ev.eval(page2, "${Nope}|${folder.idx.Number}|${document.idx.Number}|$PageIndex|$Nope"));
        // No barcode answers ${BarCode:2:1}, so the result is an empty string.
        assertEquals("", ev.eval(doc, "${BarCode:2:1}"));
        // Each counter name counts on its own: "a" gives 1 then 2, and "b" starts again at 1.
        assertEquals("1 2 1", ev.eval(doc, "${Counter:a} ${Counter:a} ${Counter:b}"));
        // The Amount field of type DOUBLE evaluates to 12.5 as a number. PageCount alone gives the
        // Long 2, but mixed with text the whole expression is returned unevaluated as a String.
        assertEquals(12.5, job.evaluateExpressionAsObject(doc, "${idx.Amount}"));
        assertEquals(2L, ev.evalAsObject(doc, "${PageCount}"));
        assertEquals("x ${PageCount}", ev.evalAsObject(doc, "x ${PageCount}"));
        // The digit count is the number of # characters, 4 here, and evalImprintingExpr leaves
        // those # characters in place after filling in the field.
        assertEquals(4, ev.imprinterIndexDigitCount("${idx.Number}-####"));
        assertEquals("INV-7-####", ev.evalImprintingExpr(doc, "${idx.Number}-####"));
    }
}
