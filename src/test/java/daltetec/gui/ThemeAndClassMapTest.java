/*
 * Checks two GUI pieces: ThemeManager picking and saving a theme through a PreferencesEx node, and
 * ReleaseCmisClassMapDialog turning one filled table row into an IndexClassMapping. The theme test
 * first needs a current language set through GuiConfig, and it removes its preference nodes
 * afterwards. The dialog test runs on the Swing event thread and is skipped when there is no
 * display.
 */
package daltetec.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.model.index.FieldType.FieldDataType;
import scanclient.util.translate.LangSelector;
import scanclient.util.translate.LangSetting;

import daltetec.gui.release.ReleaseCmisClassMapDialog;
import daltetec.gui.theme.GuiThemeClassicDark;
import daltetec.gui.theme.ThemeManager;
import daltetec.gui.utils.PreferencesEx;
import daltetec.model.release.idxmapping.IndexClassMapping;
import daltetec.model.release.idxmapping.MappingInfoProvider;
import daltetec.model.release.idxmapping.OptionsTreeNode;
import daltetec.model.release.idxmapping.PropertyDefinition;
import daltetec.model.release.idxmapping.TypeDefinition;
import daltetec.model.release.idxmapping.ValueOption;

/**
 * Theme choice from the user preferences, and the mapping the class map dialog produces.
 */
class ThemeAndClassMapTest {

    @Test
    void themeFromPreferences(@TempDir File langDir) throws Exception {
        // the client's start-up sets the language first; the themes take its font settings
        Files.write(new File(langDir, "en.lng").toPath(), "[Global.Messages]\n".getBytes());
        // A single English language, backed by an almost empty file that holds only a section
        // header.
        LangSetting en = new LangSetting("English", "en.lng", "en", null, null, null, false);
        LangSelector ls = new LangSelector(langDir, Collections.singletonList(en), null);
        GuiConfig.setLangSelector(ls);
        ls.setCurrentLang(en);
        // Nodes under the user root persist between runs, so both nodes are removed in the finally
        // block even when an assertion fails.
        Preferences node = Preferences.userRoot().node("/daltetec/gui/test-theme");
        try {
            PreferencesEx prefs = new PreferencesEx(node);
            prefs.put("theme", "COLORED_DARK");
            // The colour is stored as the decimal string of getRGB; that value includes an alpha
            // of FF and so comes out negative.
            prefs.put("color", Integer.toString(new Color(0x228B22).getRGB()));
            // Theme changes touch Swing components, so they run on the event thread, and
            // invokeAndWait blocks until the change is done.
            SwingUtilities.invokeAndWait(() -> ThemeManager.getInstance().setThemeFromPrefs(prefs, false));
            // The COLORED_DARK key is served by GuiThemeClassicDark, which takes the stored colour
            // as its base colour.
            assertEquals(GuiThemeClassicDark.class, ThemeManager.getInstance().getCurrentTheme().getClass());
            assertEquals(new Color(0x228B22), ThemeManager.getInstance().getCurrentTheme().getBaseColor());

            PreferencesEx saved = new PreferencesEx(Preferences.userRoot().node("/daltetec/gui/test-theme-saved"));
            // Saving writes the same two keys, in the same format that was read, so the
            // preferences round-trip.
            ThemeManager.getInstance().saveCurrentThemePreferences(saved);
            assertEquals("COLORED_DARK", saved.get("theme", null));
            assertEquals(Integer.toString(new Color(0x228B22).getRGB()), saved.get("color", null));
        } finally {
            node.removeNode();
            Preferences.userRoot().node("/daltetec/gui/test-theme-saved").removeNode();
        }
    }

    /**
     * Minimal property: a string data type that maps only to CHAR fields and offers no value
     * options.
     */
    static class Prop extends PropertyDefinition {
        Prop(String id, String name) { super(id, name, false, true, false, false); }
        public String getDataType() { return "string"; }
        public Set<FieldDataType> getMappedDataTypes() { return EnumSet.of(FieldDataType.CHAR); }
        public void populateOptionsTree(OptionsTreeNode node) { }
    }

    @Test
    void mappingKeepsOnlyMappedPropertiesOfTheType() throws Exception {
        // Building the dialog needs a real display, so headless runs report this test as skipped
        // instead of failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (e.g. Xvfb)");
        // A type with an empty display name and two properties, which are built anew on each
        // getProperties call.
        TypeDefinition type = new TypeDefinition("invoice", "", true) {
            public List<PropertyDefinition> getProperties() { return Arrays.asList(new Prop("vendor", "Vendor"), new Prop("amount", "Amount")); }
        };
        // Every type id resolves to the same type, and data type names pass through untranslated.
        MappingInfoProvider mip = new MappingInfoProvider() {
            public TypeDefinition getFullTypeDefinition(String typeId) { return type; }
            public String translateDataType(String dataType) { return dataType; }
        };
        // A one-slot array, so the lambda running on the event thread can hand the mapping back.
        IndexClassMapping[] res = new IndexClassMapping[1];
        SwingUtilities.invokeAndWait(() -> {
            ReleaseCmisClassMapDialog dlg = new ReleaseCmisClassMapDialog(null, "map", mip, Arrays.asList(type), null, null, null, null);
            // Only row 0, the vendor property, gets a value: the expression ACME in the values
            // column, while amount stays unmapped.
            dlg.getPropMapTbl().setValueAt(new ReleaseCmisClassMapDialog.ValueOptionHolder(ValueOption.newExpressionValueOption("ACME")), 0, dlg.getColValues());
            res[0] = dlg.getMapping();
            dlg.dispose();
        });
        // empty display name -> type id; unmapped "amount" left out; the property's type stamped
        assertEquals("invoice", res[0].getTypeName());
        assertEquals(Arrays.asList("vendor"), Arrays.asList(res[0].getPropertyValues().keySet().toArray()));
        assertEquals("string", res[0].getPropertyValues().get("vendor").getPropertyType());
        assertNull(res[0].getIndexClassName());
    }
}
