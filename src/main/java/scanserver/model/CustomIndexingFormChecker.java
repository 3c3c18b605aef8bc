/*
 * Reads a designer form in two JSON stages: an outer object whose designerForm string is itself
 * the JSON of a tree of Component nodes. A checker is built once per form and index class, and
 * checkFieldEditorTypeConsistency then walks the tree depth-first, picks out field editor nodes
 * and compares each node's presentation type with the data type of the index class field it names.
 * Each mismatch becomes an IncompatibleFieldEditor, which only later turns into a translated
 * message once the caller supplies the index class, form type or workflow step.
 */
package scanserver.model;

import com.miriria.workflow.Step;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.util.translate.TrMessage;

public class CustomIndexingFormChecker {

    private static final String FIELD_EDITOR_TYPE = "fieldEditor";
    private Component form;
    private IndexClass indexClass;

    /**
     * If either JSON stage throws, or designerForm is absent, form stays null and the check later
     * returns an empty list instead of failing.
     */
    public CustomIndexingFormChecker(String designerForm, IndexClass indexClass) {
        this.indexClass = indexClass;
        Genson genson = new GensonBuilder().create();
        try {
            CustomForm customForm = genson.deserialize(designerForm, CustomForm.class);
            if (customForm.designerForm != null) {
                // The designerForm value is a JSON string nested inside the outer JSON, so it
                // needs its own deserialize call into the Component tree.
                form = genson.deserialize(customForm.designerForm, Component.class);
            }
        } catch (Exception ex) {
        }
    }

    // visits the component and all nested components depth-first
    private void visitComponents(Component c, Consumer<Component> action) {
        if (c == null) {
            return;
        }
        action.accept(c);
        if (c.components == null) {
            return;
        }
        // A parent is handed to the action before its children, and children are visited in list
        // order; entries whose component is null are skipped.
        for (ComponentConstraints cc : c.components) {
            if (cc.component != null) {
                visitComponents(cc.component, action);
            }
        }
    }

    /**
     * Only an exact, case-sensitive match on "fieldEditor" counts; a node with no type is never an
     * editor.
     */
    private boolean isFieldEditor(Component c) {
        if (c.type == null) {
            return false;
        }
        if (!c.type.equals(FIELD_EDITOR_TYPE)) {
            return false;
        }
        return true;
    }

    /**
     * Check that data types in custom indexing form field editors are compatible to field data types.
     *
     * @return List of problems to be reported. empty if no problems found.
     */
    public List<CustomFormIssue> checkFieldEditorTypeConsistency() {
        // The lambda below appends to this list, so it is returned empty when there is no form or
        // no index class.
        List<CustomFormIssue> possibleProblems = new ArrayList<>();
        if (form == null || indexClass == null) {
            return possibleProblems;
        }
        // Editors with no field name, no presentation, no presentation type or a field name
        // unknown to the index class are skipped without an issue.
        visitComponents(form, (c) -> {
            if (!isFieldEditor(c)) {
                return;
            }
            String fieldName = c.fieldName;
            if (fieldName == null) {
                return;
            }
            Presentation p = c.presentation;
            if (p == null) {
                return;
            }
            PresentationType pt = p.type;
            if (pt == null) {
                return;
            }
            Field field = indexClass.getFieldByName(fieldName);
            if (field == null) {
                return;
            }
            FieldType.FieldDataType fdt = field.getType().getDataType();
            // list view is only for (strict) lists
            if (pt == PresentationType.listViewPresentation) {
                // The four rules are independent ifs, so one editor can yield several issues; for
                // example, a date-time field shown in a non-strict list view is reported once by
                // this rule and once by the date-time rule below.
                if (!field.getType().isStrict()) {
                    possibleProblems.add(new IncompatibleFieldEditor(fieldName));
                }
            }
            // for date and date-time we allow date time picker
            if (fdt.isDateTime()) {
                if (pt != PresentationType.dateTimePickerPresentation) {
                    possibleProblems.add(new IncompatibleFieldEditor(fieldName));
                }
            }
            // the reverse
            if (pt == PresentationType.dateTimePickerPresentation) {
                if (!fdt.isDateTime()) {
                    possibleProblems.add(new IncompatibleFieldEditor(fieldName));
                }
            }
            // for combo box field must be a list
            if (pt == PresentationType.comboBoxPresentation) {
                if (!field.getType().isList()) {
                    possibleProblems.add(new IncompatibleFieldEditor(fieldName));
                }
            }
        });
        return possibleProblems;
    }

    /**
     * Outer JSON wrapper whose only read value is the nested form definition string.
     */
    public static class CustomForm {

        public String designerForm;
    }

    /**
     * Presentation types a field editor can declare; the checks use only the combo box, list view
     * and date-time picker values.
     */
    public enum PresentationType {
        textBoxPresentation,
        textAreaPresentation,
        comboBoxPresentation,
        listViewPresentation,
        dateTimePickerPresentation,
        checkBoxPresentation,}

    public static class Presentation {

        public PresentationType type;
    }

    /**
     * One node of the form tree; child nodes sit inside the components list, each wrapped in a
     * ComponentConstraints.
     */
    public static class Component {

        public String type;
        public Presentation presentation;
        public String fieldName;
        public List<ComponentConstraints> components;

    }

    public static class ComponentConstraints {

        public Component component;
    }

    public interface CustomFormIssue {

        /**
         * Generate meaningful error message.
         *
         * @param ic IndexClass or null if issue is found on workflow step form
         * @param ft FormType that get modified.
         * @param s Step for that the form gets modified.
         * @return Error message
         */
        TrMessage getErrorMessage(IndexClass ic, FormType ft, Step s);
    }

    /**
     * Holds only the field name; the entity and step that give the message its context are passed
     * in when the message is built.
     */
    public static class IncompatibleFieldEditor implements CustomFormIssue {

        public String fieldName;

        public IncompatibleFieldEditor(String fieldName) {
            this.fieldName = fieldName;
        }

        @Override
        public TrMessage getErrorMessage(IndexClass ic, FormType ft, Step s) {
            // The message key depends on whether a step and an index class are given; without an
            // index class the form type and its document class name are used, so ft must then be
            // non-null.
            if (s != null) {
                if (ic != null) {
                    return TrMessage.make("__rc_stepIndexClassInvalidFieldEditorType", ic.getName(), s.getDisplayName(), fieldName).section("JobEditDialog");
                } else {
                    return TrMessage.make("__rc_stepFormTypeInvalidFieldEditorType", ft.getName(), ft.getDocClass().getName(), s.getDisplayName(), fieldName).section("JobEditDialog");
                }
            } else {
                if (ic != null) {
                    return TrMessage.make("__rc_indexClassInvalidFieldEditorType", ic.getName(), fieldName).section("JobEditDialog");
                } else {
                    return TrMessage.make("__rc_formTypeInvalidFieldEditorType", ft.getName(), ft.getDocClass().getName(), fieldName).section("JobEditDialog");
                }
            }
        }
    }

    /**
     * Reads a form definition as UTF-8 from a fixed path and runs the check with no index class,
     * so the check returns an empty list right after parsing.
     */
    public static void main(String[] args) throws IOException, Exception {
        Path p = Paths.get("c:/temp/bc-2847/customForm.json");
        Genson genson = new GensonBuilder()
                .create();
        try {
            final String customForm = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);

            CustomIndexingFormChecker checker = new CustomIndexingFormChecker(customForm, null);
            checker.checkFieldEditorTypeConsistency();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(CustomIndexingFormChecker.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
