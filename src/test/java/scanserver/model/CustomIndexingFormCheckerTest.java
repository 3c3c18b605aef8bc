/*
 * Checks CustomIndexingFormChecker against an Invoice class with text, date, timestamp and
 * non-strict list fields. Forms are built the way the designer saves them, as a panel of field
 * editors whose JSON is nested as a string. Each editor's presentation type is checked against its
 * field's data type, and only mismatched editors appear in the issue list.
 */
package scanserver.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FieldType.FieldDataType;

class CustomIndexingFormCheckerTest {

    /** a designer form as saved by the form designer: the form JSON inside a JSON string */
    private static String designerForm(String... editors) {
        StringBuilder comps = new StringBuilder();
        // Arguments come in pairs of field name and presentation type, so the loop steps by two.
        for (int i = 0; i < editors.length; i += 2) {
            if (comps.length() > 0)
                comps.append(',');
            comps.append("{\"component\":{\"type\":\"fieldEditor\",\"fieldName\":\"").append(editors[i])
                    .append("\",\"presentation\":{\"type\":\"").append(editors[i + 1]).append("\"}}}");
        }
        String form = "{\"type\":\"panel\",\"components\":[" + comps + "]}";
        // Quotes are escaped so the whole form JSON becomes the string value of designerForm. For
        // example, designerForm("Number", "textBoxPresentation") yields
        // {"designerForm":"{\"type\":\"panel\",\"components\":[{\"component\":{...}}]}"}.
        return "{\"designerForm\":\"" + form.replace("\"", "\\\"") + "\"}";
    }

    private static DocumentClass invoiceClass() {
        DocumentClass dc = new DocumentClass("Invoice");
        dc.addField(new Field("Number", new FieldType("Text", FieldDataType.CHAR)));
        dc.addField(new Field("Date", new FieldType("Date", FieldDataType.DATE)));
        dc.addField(new Field("Booked", new FieldType("Stamp", FieldDataType.TIMESTAMP)));
        FieldType currencies = new FieldType("Currency", FieldDataType.CHAR);
        // Currency is a list field, which allows a combo box editor.
        currencies.setList(true);
        dc.addField(new Field("Currency", currencies));
        return dc;
    }

    @Test
    void reportsOnlyTheInconsistentFieldEditor() {
        // A text box suits the CHAR Number field but not the DATE field, so exactly one issue
        // names Date.
        String form = designerForm("Number", "textBoxPresentation", "Date", "textBoxPresentation");
        List<CustomIndexingFormChecker.CustomFormIssue> issues =
                new CustomIndexingFormChecker(form, invoiceClass()).checkFieldEditorTypeConsistency();
        assertEquals(1, issues.size());
        // The issue is cast to IncompatibleFieldEditor to read the field it names.
        assertEquals("Date", ((CustomIndexingFormChecker.IncompatibleFieldEditor) issues.get(0)).fieldName);
    }

    @Test
    void editorRulesFollowTheFieldType() {
        // a timestamp takes the date picker; a list that is not strict takes a combo box but no list view
        String ok = designerForm("Booked", "dateTimePickerPresentation", "Currency", "comboBoxPresentation");
        assertTrue(new CustomIndexingFormChecker(ok, invoiceClass()).checkFieldEditorTypeConsistency().isEmpty());
        // Three mismatches are reported: a date picker on text, a list view on a non-strict list,
        // and a combo box on text. Number appears twice and each editor counts on its own.
        String bad = designerForm("Number", "dateTimePickerPresentation", "Currency", "listViewPresentation",
                "Number", "comboBoxPresentation");
        assertEquals(3, new CustomIndexingFormChecker(bad, invoiceClass()).checkFieldEditorTypeConsistency().size());
    }
}
