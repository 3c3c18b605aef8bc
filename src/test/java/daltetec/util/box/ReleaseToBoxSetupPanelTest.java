/*
 * Feeds the Box release destination's parameter definitions, with the upload target and conflict
 * action preset as XML, into its setup panel and checks what getValues returns. One test goes
 * through the folder path, folder id and file id targets against a job with one document class;
 * the other gives an info provider without index classes and reads the panel's private mapping
 * table by reflection to check it stays empty.
 */
package daltetec.util.box;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import scanclient.model.Job;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FieldType.FieldDataType;
import scanclient.util.ObjUtils;

import daltetec.gui.utils.IndexClassInfoProviderImpl;
import daltetec.model.release.IInfoProvider;
import daltetec.model.release.IInfoProvider2;
import daltetec.model.release.IReleaseConfigurationPanel;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;

/**
 * The Box setup panel as the client's release configuration editor uses it: loaded by the class
 * name the Box destination names, init in configuration mode, getValues. Runs headless.
 */
class ReleaseToBoxSetupPanelTest {

    /**
     * Presets the two parameters by name on the destination's own ReleaseParam objects as XML from
     * ObjUtils.objToXml, then collects every parameter's definition in order; other parameters
     * pass through unchanged.
     */
    static List<ReleaseParam.Def> defs(ReleaseDestination dest, BoxReleaseConst.SaveToConfig upload, BoxReleaseConst.ConflictAction action) {
        List<ReleaseParam.Def> defs = new ArrayList<>();
        for (ReleaseParam p : dest.getParameters()) {
            if (p.getName().equals("UploadToConfig")) p.setValue(ObjUtils.objToXml(upload));
            if (p.getName().equals("ConfliectAction")) p.setValue(ObjUtils.objToXml(action));
            defs.add(p.getDef());
        }
        return defs;
    }

    static String value(Map<ReleaseParam.Def, String> values, String name) {
        // Looks a value up by parameter name; get() throws NoSuchElementException when getValues
        // has no entry of that name, failing the test.
        return values.entrySet().stream().filter(e -> e.getKey().getName().equals(name)).findFirst().get().getValue();
    }

    @Test
    void valuesForEachSaveToMode() throws Exception {
        // A job with document class 'Invoice' holding text field 'Vendor', tied both ways to its
        // batch class, so the ${idx.Vendor} folder path template names an existing field.
        Job job = new Job();
        DocumentClass invoice = new DocumentClass("Invoice");
        invoice.addField(new Field("Vendor", new FieldType("Text", FieldDataType.CHAR)));
        job.getDocumentClasses().add(invoice);
        BatchClass bc = new BatchClass();
        bc.setName("Batch");
        bc.setJob(job);
        job.setBatchIndexClass(bc);

        // Each mode fills only the field of its own type and leaves the other two empty.
        BoxReleaseConst.SaveToConfig[] modes = {
                new BoxReleaseConst.SaveToConfig(BoxReleaseConst.SaveToType.FOLDERPATH, "Archive/${idx.Vendor}", "", ""),
                new BoxReleaseConst.SaveToConfig(BoxReleaseConst.SaveToType.FOLDER_ID, "", "4711", ""),
                new BoxReleaseConst.SaveToConfig(BoxReleaseConst.SaveToType.FILE_ID, "", "", "815")};
        for (BoxReleaseConst.SaveToConfig mode : modes) {
            // A fresh destination per mode keeps values preset by defs for one mode out of the
            // next.
            ReleaseDestination dest = DestinationHelper.createBoxReleaseDestination();
            IReleaseConfigurationPanel panel = (IReleaseConfigurationPanel) Class.forName(dest.getConfigurationHelperClass()).getDeclaredConstructor().newInstance();
            // an existing file can only be updated as a new version
            BoxReleaseConst.ConflictAction action = mode.type == BoxReleaseConst.SaveToType.FILE_ID
                    ? BoxReleaseConst.ConflictAction.NEW_VERSION : BoxReleaseConst.ConflictAction.SKIP_AND_LOG;
            panel.init(defs(dest, mode, action), false, null, new IndexClassInfoProviderImpl(bc));

            Map<ReleaseParam.Def, String> values = panel.getValues();
            // Values come back as XML strings and are parsed back into objects to compare.
            BoxReleaseConst.SaveToConfig saved = (BoxReleaseConst.SaveToConfig) ObjUtils.objFromXml(value(values, "UploadToConfig"));
            assertEquals(mode.type, saved.type);
            // Concatenation compares all three fields at once; with two empty in each mode, e.g.
            // '' + '4711' + '' for the folder id, it reduces to the single value that mode set.
            assertEquals(mode.folderPath + mode.folderId + mode.fileId, saved.folderPath + saved.folderId + saved.fileId);
            assertEquals(action, ObjUtils.objFromXml(value(values, "ConfliectAction")));
        }
    }

    @Test
    void noIndexClassesNoDocumentRows() throws Exception {
        ReleaseDestination dest = DestinationHelper.createBoxReleaseDestination();
        ReleaseToBoxSetupPanel panel = new ReleaseToBoxSetupPanel();
        // Reports no index classes, fields or variables, with the batch as class type.
        IInfoProvider2 none = new IInfoProvider2() {
            public Map<IndexClassInfo, List<IInfoProvider.IField>> getMultiIndexFieldsInformation() { return Collections.emptyMap(); }
            public List<IInfoProvider.IField> getIndexFieldsInformation() { return Collections.emptyList(); }
            public IndexClassType getClassType() { return IndexClassType.BATCH; }
            public List<String> getDefaultVars() { return Collections.emptyList(); }
            public List<IInfoProvider.IOutVar> getPreviousOutVars() { return Collections.emptyList(); }
            public boolean usesFolderLevel() { return false; }
        };
        panel.init(defs(dest, new BoxReleaseConst.SaveToConfig(BoxReleaseConst.SaveToType.FOLDER_ID, "", "1", ""),
                BoxReleaseConst.ConflictAction.RENAME), false, null, none);
        java.lang.reflect.Field f = ReleaseToBoxSetupPanel.class.getDeclaredField("tblIdxClsToBoxTmpl");
        f.setAccessible(true);
        // Zero rows: with no index classes the table gets no document rows.
        assertEquals(0, ((JTable) f.get(panel)).getModel().getRowCount());
    }
}
