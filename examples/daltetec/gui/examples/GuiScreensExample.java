/*
 * Opens one daltetec.gui screen, picked by the first argument, for a screenshot script. Every
 * screen first calls GuiExampleSupport.setUp, builds its window on the event thread, then shows
 * it. A screen shown as a modal dialog blocks inside invokeAndWait until it closes. So its script
 * is queued beforehand with GuiExampleSupport.later, runs on a daemon thread, and drives the
 * dialog with clicks and field edits between screenshots. That order matters: a script queued
 * after the modal setVisible would only start once the dialog had already closed.
 */
package daltetec.gui.examples;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.jidesoft.popup.JidePopup;

import scanclient.model.index.FieldType.FieldDataType;

import daltetec.gui.WaitDialog;
import daltetec.gui.components.BasePanel;
import daltetec.gui.components.OptionsButton;
import daltetec.gui.components.ScriptDialog;
import daltetec.gui.release.ReleaseCmisClassMapDialog;
import daltetec.gui.theme.GuiTheme;
import daltetec.gui.theme.Theme;
import daltetec.gui.theme.ThemeManager;
import daltetec.gui.utils.DynaVarsTreeUtils;
import daltetec.gui.utils.ErrorHandler;
import daltetec.model.release.IInfoProvider;
import daltetec.model.release.idxmapping.IndexClassMapping;
import daltetec.model.release.idxmapping.MappingInfoProvider;
import daltetec.model.release.idxmapping.OptionsTreeNode;
import daltetec.model.release.idxmapping.PropertyDefinition;
import daltetec.model.release.idxmapping.TypeDefinition;

/**
 * Opens the Swing screens of daltetec.gui the way the client does, each driven by a short script
 * and photographed (java.awt.Robot) into the given folder. Needs a display (e.g. Xvfb :99 and
 * DISPLAY=:99).
 * <pre>
 * GuiScreensExample themes|wait|script|error|classmap|options|grid [shot folder]
 * </pre>
 */
public class GuiScreensExample {

    /**
     * With no arguments this defaults to "themes" and target/gui-shots; any other first argument
     * ends in IllegalArgumentException before a window opens.
     */
    public static void main(String[] args) throws Exception {
        String what = args.length > 0 ? args[0] : "themes";
        File shots = new File(args.length > 1 ? args[1] : "target/gui-shots");
        shots.mkdirs();
        switch (what) {
            case "themes": themes(shots); break;
            case "wait": waitDialog(shots); break;
            case "script": script(shots); break;
            case "error": error(shots); break;
            case "classmap": classMap(shots); break;
            case "options": options(shots); break;
            case "grid": grid(shots); break;
            default: throw new IllegalArgumentException(what);
        }
        // Frames and dialogs left open, such as the options window, the grid frame or the class
        // map host, would keep the AWT event thread and so the JVM running; exit ends them all.
        System.exit(0);
    }

    /** Every theme, chosen through the "theme" preference, on a small sample window. */
    static void themes(File shots) throws Exception {
        // setUp stores each theme name with BASE_COLOR and applies it through setThemeFromPrefs,
        // so getCurrentTheme already reflects t when the sample window is built; the printed line
        // shows which GuiTheme class each Theme value yields.
        for (Theme t : Theme.values()) {
            GuiExampleSupport.setUp(t.name(), GuiExampleSupport.BASE_COLOR);
            GuiTheme cur = ThemeManager.getInstance().getCurrentTheme();
            System.out.println(t + " -> " + cur.getClass().getSimpleName() + " base " + cur.getBaseColor());
            JFrame[] f = new JFrame[1];
            SwingUtilities.invokeAndWait(() -> f[0] = sampleWindow(t.name()));
            Thread.sleep(800);
            GuiExampleSupport.screenshot(new File(shots, "theme-" + t.name() + ".png"));
            // The window is disposed before the next theme is applied, so each screenshot shows
            // only the window built under its own theme.
            SwingUtilities.invokeAndWait(() -> f[0].dispose());
        }
    }

    /**
     * Reads the current theme once, so it must be called after setUp and on the event thread, as
     * themes does through invokeAndWait.
     */
    static JFrame sampleWindow(String title) {
        GuiTheme theme = ThemeManager.getInstance().getCurrentTheme();
        JFrame f = new JFrame("Theme " + title);
        JMenuBar mb = new JMenuBar();
        JMenu m = new JMenu("File");
        m.add(new JMenuItem("Open"));
        m.addSeparator();
        m.add(new JMenuItem("Exit"));
        mb.add(m);
        f.setJMenuBar(mb);
        JToolBar tb = new JToolBar();
        tb.add(new JButton("Scan"));
        tb.add(new JButton("Index"));
        tb.addSeparator();
        tb.add(new JButton("Release"));
        theme.setupToolbarButtons(tb, false, 0f, false);
        BasePanel top = new BasePanel();
        top.setLayout(new BorderLayout());
        top.add(tb);
        top.setBackgroundPainter(theme.getTopPanelPainter());
        // The toolbar is made non-opaque so the top panel's background painter shows through
        // behind the buttons.
        tb.setOpaque(false);
        JTable table = new JTable(new Object[][]{{"Invoice 1", 3, true}, {"Invoice 2", 5, false}}, new Object[]{"Name", "Pages", "Done"});
        // Selecting row 0 puts a selected row and an unselected row side by side, so both colours
        // appear in the screenshot.
        table.setRowSelectionInterval(0, 0);
        JTree tree = new JTree();
        BasePanel status = new BasePanel();
        status.setLayout(new FlowLayout(FlowLayout.LEADING));
        JLabel sl = new JLabel("Status: ready");
        sl.setForeground(theme.getStatusBarForeground());
        status.add(sl);
        status.setBackgroundPainter(theme.getStatusBarPainter());
        JPanel center = new JPanel(new BorderLayout());
        center.add(new JScrollPane(tree), BorderLayout.WEST);
        center.add(new JScrollPane(table), BorderLayout.CENTER);
        f.getContentPane().add(top, BorderLayout.NORTH);
        f.getContentPane().add(center, BorderLayout.CENTER);
        f.getContentPane().add(status, BorderLayout.SOUTH);
        f.setSize(640, 360);
        f.setLocation(20, 20);
        f.setVisible(true);
        return f;
    }

    /** A slow abortable task: the wait dialog shows after 250 ms; Cancel aborts the task. */
    static void waitDialog(File shots) throws Exception {
        // The script is queued before the dialog opens: at 1200 ms the wait dialog, shown after
        // 250 ms, is already up, and Cancel is then clicked on it.
        GuiExampleSupport.setUp(null, null);
        java.util.concurrent.CountDownLatch taskEnded = new java.util.concurrent.CountDownLatch(1);
        GuiExampleSupport.later(1200, () -> {
            GuiExampleSupport.screenshot(new File(shots, "wait.png"));
            GuiExampleSupport.click("Cancel");
        });
        SwingUtilities.invokeAndWait(() -> {
            try {
                WaitDialog.displayEDT((dlg, abortable) -> {
                    int i = 0;
                    // Each pass bumps the page counter and sleeps 100 ms, so the count printed
                    // after Cancel roughly matches the time the dialog stayed open; the loop only
                    // ends through the abort flag.
                    while (!abortable.isAborted()) {
                        dlg.setMessage("Reading page " + (++i) + "...");
                        Thread.sleep(100);
                    }
                    System.out.println("task aborted after " + i + " pages");
                    taskEnded.countDown();
                }, null, "Reading pages...", "Cancel", true);
                System.out.println("wait dialog closed");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // the dialog closes on Cancel; the task ends on its own thread after that
        taskEnded.await(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The script editor: edit, see the compile status, OK. */
    static void script(File shots) throws Exception {
        GuiExampleSupport.setUp(null, null);
        ScriptDialog[] d = new ScriptDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            // The dialog is created modal, so the setVisible below keeps invokeAndWait blocked
            // until the scheduled OK click closes it; only then are OK, scriptChanged and
            // getScript read.
            d[0] = new ScriptDialog(null, true);
            d[0].setScript("function main() {\n  return batch.getName();\n}\n", "function main() {\n}\n", "Release step", "Invoices / Box Export");
            d[0].setLocation(20, 20);
        });
        GuiExampleSupport.later(1500, () -> {
            GuiExampleSupport.screenshot(new File(shots, "script.png"));
            GuiExampleSupport.click("OK");
        });
        SwingUtilities.invokeAndWait(() -> d[0].setVisible(true));
        System.out.println("OK=" + d[0].OK + " changed=" + d[0].scriptChanged() + "\n" + d[0].getScript());
    }

    /** ErrorHandler with an error: details dialog, then the details opened. */
    static void error(File shots) throws Exception {
        GuiExampleSupport.setUp(null, null);
        GuiExampleSupport.later(1000, () -> {
            GuiExampleSupport.screenshot(new File(shots, "error.png"));
            GuiExampleSupport.click("Details >>");
            Thread.sleep(800);
            GuiExampleSupport.screenshot(new File(shots, "error-details.png"));
            GuiExampleSupport.click("Close");
        });
        // handleError gets an exception with a cause chain, which gives the details view more than
        // one level to show. invokeAndWait returns, and the following line prints, only after the
        // script's Close click.
        SwingUtilities.invokeAndWait(() -> ErrorHandler.handleError(null, "Could not reach the release destination",
                new RuntimeException("Upload failed", new java.io.IOException("Connection refused"))));
        System.out.println("error dialog closed");
    }

    /**
     * JideGridsUtils over the JIDE grid stand-ins: a sortable table of a grouped, styled model
     * (group rows with their item count), sorted by a header click, and the header popup with the
     * column chooser.
     */
    static void grid(File shots) throws Exception {
        GuiExampleSupport.setUp(null, null);
        // JideGridsUtils.init runs before any grid model or table is created.
        daltetec.gui.utils.JideGridsUtils.init();
        JFrame[] f = new JFrame[1];
        com.jidesoft.grid.SortableTable[] t = new com.jidesoft.grid.SortableTable[1];
        SwingUtilities.invokeAndWait(() -> {
            // Four rows over two jobs: grouping on column 0 below gives an Invoices group of three
            // rows and an Orders group of one.
            javax.swing.table.DefaultTableModel data = new javax.swing.table.DefaultTableModel(new Object[][]{
                    {"Invoices", "Batch 3", 12}, {"Orders", "Batch 1", 4}, {"Invoices", "Batch 2", 7}, {"Invoices", "Batch 1", 3}},
                    new Object[]{"Job", "Batch", "Pages"}) {
                @Override
                public Class<?> getColumnClass(int column) {
                    // the page count sorts as a number
                    return column == 2 ? Integer.class : super.getColumnClass(column);
                }
            };
            // Model chain: data feeds a SortableTableModel, that feeds the grouped
            // StyledGroupTableModel, and the table shows the grouped model; sortedModel later
            // unwraps this chain to reach the sorter.
            com.jidesoft.grid.SortableTableModel sorted = new com.jidesoft.grid.SortableTableModel(data);
            daltetec.gui.utils.JideGridsUtils.StyledGroupTableModel grouped = new daltetec.gui.utils.JideGridsUtils.StyledGroupTableModel(sorted);
            grouped.addGroupColumn(0);
            grouped.groupAndRefresh();
            t[0] = new com.jidesoft.grid.SortableTable(grouped);
            // Group rows are rendered as text through the JIDE converter registered for
            // DefaultGroupRow, so they show their label and item count instead of the row object's
            // toString.
            com.jidesoft.converter.ObjectConverter conv = com.jidesoft.converter.ObjectConverterManager.getConverter(com.jidesoft.grid.DefaultGroupRow.class);
            t[0].setDefaultRenderer(Object.class, new javax.swing.table.DefaultTableCellRenderer() {
                @Override
                public java.awt.Component getTableCellRendererComponent(JTable tb, Object v, boolean sel, boolean foc, int row, int col) {
                    super.getTableCellRendererComponent(tb, v instanceof com.jidesoft.grid.DefaultGroupRow ? conv.toString(v, null) : v, sel, foc, row, col);
                    // the style of the grouped model's row shown here
                    if (!sel) grouped.getCellStyleAt(row, col).apply(this);
                    return this;
                }
            });
            daltetec.gui.utils.JideGridsUtils.TableHeaderPopupMenuInstallerEx inst = new daltetec.gui.utils.JideGridsUtils.TableHeaderPopupMenuInstallerEx(t[0]);
            inst.addTableHeaderPopupMenuCustomizer(new daltetec.gui.utils.LocalizedTableColumnChooserPopupMenuCustomizer());
            f[0] = new JFrame("Grid");
            f[0].getContentPane().add(new JScrollPane(t[0]));
            f[0].setSize(460, 220);
            f[0].setLocation(20, 20);
            f[0].setVisible(true);
            System.out.println("display rows: " + daltetec.gui.utils.JideGridsUtils.getDisplayRowCount(t[0]));
        });
        Thread.sleep(800);
        GuiExampleSupport.screenshot(new File(shots, "grid.png"));
        SwingUtilities.invokeAndWait(() -> {
            // Sorts on column 2; with Integer as its column class the pages order numerically, 3,
            // 4, 7, 12, rather than as text, where "12" would come before "3".
            sortedModel(t[0]).toggleSortOrder(2);
            t[0].getTableHeader().repaint();
            // inst builds another installer on the same table and asks it for the popup of column
            // 1; the menu is shown at x 200, y 10 of the header so it appears in the screenshot.
            JPopupMenu p = inst(t[0]);
            p.show(t[0].getTableHeader(), 200, 10);
        });
        Thread.sleep(800);
        GuiExampleSupport.screenshot(new File(shots, "grid-sorted-popup.png"));
    }

    static com.jidesoft.grid.SortableTableModel sortedModel(JTable t) {
        // Assumes the table model is a TableModelWrapper whose actual model is the
        // SortableTableModel, which holds for the chain built in grid; any other table would fail
        // the casts.
        return (com.jidesoft.grid.SortableTableModel) ((com.jidesoft.grid.TableModelWrapper) t.getModel()).getActualModel();
    }

    static JPopupMenu inst(JTable t) {
        daltetec.gui.utils.JideGridsUtils.TableHeaderPopupMenuInstallerEx i = new daltetec.gui.utils.JideGridsUtils.TableHeaderPopupMenuInstallerEx(t);
        i.addTableHeaderPopupMenuCustomizer(new daltetec.gui.utils.LocalizedTableColumnChooserPopupMenuCustomizer());
        return i.getPopupMenu(1);
    }

    /** OptionsButton's own demo window. */
    static void options(File shots) throws Exception {
        GuiExampleSupport.setUp(null, null);
        // OptionsButton.main opens its own window; nothing here closes it, and the System.exit in
        // main ends it after the screenshot.
        OptionsButton.main(new String[0]);
        Thread.sleep(1000);
        GuiExampleSupport.screenshot(new File(shots, "options.png"));
    }

    /** The class map dialog over a type built here, and the variable popup of DynaVarsTreeUtils. */
    static void classMap(File shots) throws Exception {
        GuiExampleSupport.setUp(null, null);
        // A non-modal, ownerless dialog serves as owner of the class map dialog and later holds
        // the text field for the variable popup.
        JDialog host = new JDialog((JDialog) null, "Release configuration", false);
        List<TypeDefinition> types = Arrays.asList(new InvoiceType());
        // The provider returns the only type for any type id and passes data type names through
        // unchanged.
        MappingInfoProvider mip = new MappingInfoProvider() {
            public TypeDefinition getFullTypeDefinition(String typeId) {
                return types.get(0);
            }

            public String translateDataType(String dataType) {
                return dataType;
            }
        };
        List<IInfoProvider.IField> fields = Arrays.asList(field("Vendor", "CHAR"), field("Amount", "DOUBLE"), field("InvoiceDate", "DATE"));
        ReleaseCmisClassMapDialog[] d = new ReleaseCmisClassMapDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            d[0] = new ReleaseCmisClassMapDialog(host, "Map index class", mip, types, null, fields, null, "Object type:");
            d[0].setLocation(20, 20);
            // what a user does in the table: Vendor <- index field Vendor, Status <- choice
            d[0].getPropMapTbl().setValueAt(new ReleaseCmisClassMapDialog.ValueOptionHolder(
                    daltetec.model.release.idxmapping.ValueOption.newIndexFieldValueOption("Vendor")), 0, d[0].getColValues());
        });
        GuiExampleSupport.later(1500, () -> {
            // Row and column indices follow InvoiceType's property order: row 1 is Status, the
            // only property with choices, and its editor button opens the choice options.
            SwingUtilities.invokeAndWait(() -> d[0].getPropMapTbl().editCellAt(1, d[0].getColValues()));
            Thread.sleep(300);
            SwingUtilities.invokeAndWait(() -> ((JButton) d[0].getPropMapTbl().getEditorComponent()).doClick());
            Thread.sleep(1000);
            GuiExampleSupport.screenshot(new File(shots, "classmap.png"));
            SwingUtilities.invokeAndWait(() -> d[0].getPropMapTbl().getCellEditor().cancelCellEditing());
            // the multi-valued "Tags": the list editor, one value added from its option tree
            SwingUtilities.invokeAndWait(() -> d[0].getPropMapTbl().editCellAt(4, d[0].getColValues()));
            Thread.sleep(300);
            // invokeLater rather than invokeAndWait: this click opens the modal multi-valued
            // editor, which would keep the script thread blocked until that dialog closed.
            SwingUtilities.invokeLater(() -> ((JButton) d[0].getPropMapTbl().getEditorComponent()).doClick());
            Thread.sleep(1000);
            GuiExampleSupport.click("Add...");
            Thread.sleep(800);
            JTree options = (JTree) GuiExampleSupport.find(c -> c instanceof JTree && c.isShowing());
            java.awt.Rectangle r = options.getRowBounds(1);
            // A synthetic single click at the second row's bounds, 5 pixels in, picks that
            // option-tree row without moving the real mouse.
            SwingUtilities.invokeAndWait(() -> options.dispatchEvent(new java.awt.event.MouseEvent(options, java.awt.event.MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 1, false)));
            Thread.sleep(600);
            GuiExampleSupport.screenshot(new File(shots, "classmap-multivalue.png"));
            // clickIn narrows by window class because both the multi-valued editor and the class
            // map dialog show an OK button; a plain click would press whichever is found first.
            GuiExampleSupport.clickIn(daltetec.gui.release.ReleaseCmisMultiValuedPropertyEditorDialog.class, "OK");
            Thread.sleep(600);
            GuiExampleSupport.screenshot(new File(shots, "classmap-mapped.png"));
            GuiExampleSupport.clickIn(ReleaseCmisClassMapDialog.class, "OK");
        });
        SwingUtilities.invokeAndWait(() -> d[0].setVisible(true));
        // The mapping is read only when the dialog ended with OK; Close or Cancel gives null and
        // the print leaves out type and values.
        IndexClassMapping m = d[0].isOk() ? d[0].getMapping() : null;
        System.out.println("ok=" + d[0].isOk() + (m != null ? " type=" + m.getTypeId() + " values=" + m.getPropertyValues().keySet() : ""));

        // variable popup on a text field
        JTextField tf = new JTextField(30);
        SwingUtilities.invokeAndWait(() -> {
            // The host dialog is shown with the text field before the popup is requested, so the
            // popup has a showing anchor component.
            host.getContentPane().add(tf);
            host.pack();
            host.setLocation(40, 40);
            host.setVisible(true);
            DynaVarsTreeUtils.showVariablesPopup(tf, tf, new SimpleInfoProvider(fields),
                    DynaVarsTreeUtils.NODE.CLEAR, DynaVarsTreeUtils.NODE.EXPRESSION, DynaVarsTreeUtils.NODE.IDXFIELDS, DynaVarsTreeUtils.NODE.COMMONVARS);
        });
        Thread.sleep(1000);
        GuiExampleSupport.screenshot(new File(shots, "varpopup.png"));
    }

    static IInfoProvider.IField field(String name, String type) {
        // Every field reports length 40, scale 0, no date pattern, and no table, list or strict
        // flag; only name and type differ. toString returns the name, so lists show it.
        return new IInfoProvider.IField() {
            public String getName() { return name; }
            public String getDisplayName() { return name; }
            public String getType() { return type; }
            public int getLength() { return 40; }
            public int getScale() { return 0; }
            public String getDateTimePattern() { return null; }
            public boolean isTableField() { return false; }
            public boolean isList() { return false; }
            public boolean isStrict() { return false; }
            public String toString() { return name; }
        };
    }

    /**
     * A document-level provider over the given fields, with three default variables, no earlier
     * output variables and no folder level; it feeds the variable popup in classMap.
     */
    static class SimpleInfoProvider implements IInfoProvider {
        final List<IField> fields;

        SimpleInfoProvider(List<IField> fields) { this.fields = fields; }
        public List<IField> getIndexFieldsInformation() { return fields; }
        public IndexClassType getClassType() { return IndexClassType.DOCUMENT; }
        public List<String> getDefaultVars() { return Arrays.asList("BatchID", "CurrentDate", "PageCount"); }
        public List<IOutVar> getPreviousOutVars() { return new ArrayList<>(); }
        public boolean usesFolderLevel() { return false; }
    }

    /** A document type with a text, a number, a date, a choice and a multi-valued property. */
    static class InvoiceType extends TypeDefinition {
        /**
         * Type id "invoice" and display name "Invoice"; MappingInfoProvider in classMap returns
         * this instance for every id.
         */
        InvoiceType() { super("invoice", "Invoice", true); }

        public List<PropertyDefinition> getProperties() {
            // A new list is built on each call; its order fixes the table row indices that
            // classMap edits (Status at 1, Tags at 4).
            return Arrays.asList(
                    new Prop("vendor", "Vendor", "string", true, false, EnumSet.of(FieldDataType.CHAR)),
                    new Prop("status", "Status", "enum", false, false, EnumSet.of(FieldDataType.CHAR), "Open", "Paid"),
                    new Prop("amount", "Amount", "float", false, false, EnumSet.of(FieldDataType.DOUBLE, FieldDataType.INTEGER)),
                    new Prop("due", "Due date", "date", false, false, EnumSet.of(FieldDataType.DATETIME)),
                    new Prop("tags", "Tags", "string", false, true, EnumSet.of(FieldDataType.CHAR)));
        }
    }

    /**
     * A property definition that also carries a data type name, the index field data types it may
     * be mapped from, and an optional list of choices.
     */
    static class Prop extends PropertyDefinition {
        final String type;
        final Set<FieldDataType> mapped;
        final String[] choices;

        Prop(String id, String name, String type, boolean required, boolean multi, Set<FieldDataType> mapped, String... choices) {
            // The last super argument is true only when choices are given, which among
            // InvoiceType's properties holds only for Status with "Open" and "Paid".
            super(id, name, required, true, multi, choices.length > 0);
            this.type = type;
            this.mapped = mapped;
            this.choices = choices;
        }

        public String getDataType() { return type; }
        public Set<FieldDataType> getMappedDataTypes() { return mapped; }

        /**
         * Adds one child option per choice, in the given order; a property without choices leaves
         * the node empty.
         */
        public void populateOptionsTree(OptionsTreeNode node) {
            for (String c : choices) {
                node.newChildNode().setOption((Serializable) c);
            }
        }
    }
}
