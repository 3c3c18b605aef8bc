package daltetec.gui.examples;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import scanclient.model.Job;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FieldType;
import scanclient.model.index.FieldType.FieldDataType;

import daltetec.gui.release.ReleaseCmisClassMapDialog;
import daltetec.gui.utils.IndexClassInfoProviderImpl;
import daltetec.model.release.IReleaseConfigurationPanel;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;
import daltetec.model.release.idxmapping.ValueOption;
import daltetec.util.box.DestinationHelper;
import standin.box.BoxApiStandIn;

/**
 * Does the part of the client's release destination / release configuration editor for the Box
 * setup panel: loads the panel named by the Box destination, puts it in a dialog with OK/Cancel,
 * calls init, setEnabledComponent, validateRC and getValues. A script then does what a user does,
 * against the Box API stand-in: types the credentials, loads the private key PEM, tests the
 * connection, picks the App user, browses Box for the folder path and maps a folder segment to a
 * Box template; the second part opens the panel in configuration mode over a job's index classes.
 * Screenshots go to the given folder.
 * <pre>
 * java -Djdk.net.hosts.file=stubs/standin/box/hosts -Djavax.net.ssl.trustStore=stubs/standin/box/truststore.p12
 *      -Djavax.net.ssl.trustStorePassword=changeit ... daltetec.gui.examples.BoxSetupExample [shot folder]
 * </pre>
 */
public class BoxSetupExample {

    public static void main(String[] args) throws Exception {
        File shots = new File(args.length > 0 ? args[0] : "target/gui-shots");
        shots.mkdirs();
        File example = new File("examples/boxcrawler");
        File pem = File.createTempFile("box-key", ".pem");
        BoxApiStandIn box = new BoxApiStandIn(new File(example, "box-tree"), BoxApiStandIn.readPublicKey(new File(example, "box-public.pem")),
                "standin-client", "standin-secret");
        box.start(443, new File("stubs/standin/box/standin-box.p12"), "changeit".toCharArray());
        // the stand-in is stopped whatever happens, so port 443 is free again
        try {
            JsonObject app = Json.parse(new String(Files.readAllBytes(new File(example, "config/boxconfig.json").toPath()), "UTF-8")).asObject().get("boxAppSettings").asObject();
            Files.write(pem.toPath(), app.get("appAuth").asObject().getString("privateKey", "").getBytes("UTF-8"));
            String passphrase = app.get("appAuth").asObject().getString("passphrase", "");

            GuiExampleSupport.setUp(null, null);
            Map<ReleaseParam.Def, String> destValues = destinationMode(shots, pem, passphrase);
            configurationMode(shots, destValues);
        } finally {
            box.stop();
            pem.delete();
        }
        System.exit(0);
    }

    /** The host dialog: panel in the centre, OK runs validateRC and closes on success. */
    static JDialog hostDialog(IReleaseConfigurationPanel panel, boolean[] ok) {
        JDialog dlg = new JDialog((JDialog) null, "Box Export", true);
        dlg.getContentPane().add((Component) panel, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        JButton cmdOK = new JButton("Save");
        cmdOK.addActionListener(e -> {
            if (panel.validateRC()) {
                ok[0] = true;
                dlg.setVisible(false);
            }
        });
        JButton cmdCancel = new JButton("Close");
        cmdCancel.addActionListener(e -> dlg.setVisible(false));
        buttons.add(cmdOK);
        buttons.add(cmdCancel);
        dlg.getContentPane().add(buttons, BorderLayout.SOUTH);
        dlg.pack();
        dlg.setLocation(10, 10);
        return dlg;
    }

    static IReleaseConfigurationPanel loadPanel(ReleaseDestination dest) throws Exception {
        return (IReleaseConfigurationPanel) Class.forName(dest.getConfigurationHelperClass()).getDeclaredConstructor().newInstance();
    }

    static Map<ReleaseParam.Def, String> destinationMode(File shots, File pem, String passphrase) throws Exception {
        ReleaseDestination dest = DestinationHelper.createBoxReleaseDestination();
        List<ReleaseParam.Def> defs = new ArrayList<>();
        for (ReleaseParam p : dest.getParameters()) {
            defs.add(p.getDef());
        }
        IReleaseConfigurationPanel panel = loadPanel(dest);
        boolean[] ok = {false};
        JDialog[] dlg = new JDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            panel.init(defs, true, null, null);
            // metadata mappings belong to the release configurations, not to the destination
            for (ReleaseParam.Def d : defs) {
                panel.setEnabledComponent(d.getName(), !d.getName().equals("DocMappings") && !d.getName().equals("FolderIndexingMappings"));
            }
            dlg[0] = hostDialog(panel, ok);
        });
        GuiExampleSupport.later(1000, () -> {
            // the user types the credentials
            SwingUtilities.invokeAndWait(() -> {
                text(panel, "enterpriseIdTF", "1000");
                text(panel, "clientIdTF", "standin-client");
                text(panel, "clientSecretTF", "standin-secret");
                text(panel, "keyIdTF", "standin-key");
            });
            // ... picks the private key PEM and enters its pass phrase
            SwingUtilities.invokeLater(() -> ((JComboBox<?>) get(panel, "privKeyTF")).showPopup());
            JFileChooser fc = (JFileChooser) waitFor(c -> c instanceof JFileChooser);
            SwingUtilities.invokeAndWait(() -> {
                fc.setSelectedFile(pem);
                fc.approveSelection();
            });
            JPasswordField pw = (JPasswordField) waitFor(c -> c instanceof JPasswordField && SwingUtilities.getAncestorOfClass(JOptionPane.class, c) != null);
            SwingUtilities.invokeAndWait(() -> pw.setText(passphrase));
            GuiExampleSupport.click("OK");
            Thread.sleep(800);
            GuiExampleSupport.screenshot(new File(shots, "box-dest-general.png"));
            // ... tests the connection
            GuiExampleSupport.click("Test Connection");
            waitForButton("OK");
            GuiExampleSupport.screenshot(new File(shots, "box-test-connection.png"));
            GuiExampleSupport.click("OK");
            // ... picks the App user
            SwingUtilities.invokeAndWait(() -> ((JTabbedPane) get(panel, "jTabbedPane1")).setSelectedIndex(1));
            SwingUtilities.invokeLater(() -> ((JComboBox<?>) get(panel, "appuserTF")).showPopup());
            waitForButton("OK");
            GuiExampleSupport.screenshot(new File(shots, "box-appuser.png"));
            GuiExampleSupport.click("OK");
            Thread.sleep(500);
            // ... browses Box for the folder path
            GuiExampleSupport.click("Add path from Box...");
            JTree tree = (JTree) waitFor(c -> c instanceof JTree && ((JTree) c).getRowCount() > 1);
            SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(1));
            Thread.sleep(500);
            GuiExampleSupport.screenshot(new File(shots, "box-browser.png"));
            GuiExampleSupport.click("Select");
            Thread.sleep(800);
            GuiExampleSupport.screenshot(new File(shots, "box-dest-upload.png"));
            GuiExampleSupport.click("Save");
        });
        SwingUtilities.invokeAndWait(() -> dlg[0].setVisible(true));
        Map<ReleaseParam.Def, String> values = panel.getValues();
        System.out.println("destination saved=" + ok[0]);
        values.forEach((d, v) -> System.out.println("  " + d.getName() + " = " + (d.isPassword() ? "***" : v)));
        return values;
    }

    /**
     * Configuration mode over a job with a batch class and a document class, with the values the
     * destination produced. The client secret parameter is passed empty: a non-empty one goes
     * through EncryptUtils.decryptString in init, and EncryptUtils fails at class initialisation
     * in this copy (its strings are hidden), so the script puts the secret into the (read-only)
     * field itself.
     */
    static void configurationMode(File shots, Map<ReleaseParam.Def, String> destValues) throws Exception {
        ReleaseDestination dest = DestinationHelper.createBoxReleaseDestination();
        List<ReleaseParam.Def> defs = new ArrayList<>();
        for (ReleaseParam p : dest.getParameters()) {
            for (Map.Entry<ReleaseParam.Def, String> e : destValues.entrySet()) {
                if (e.getKey().getName().equals(p.getName())) p.setValue(e.getValue());
            }
            if (p.getName().equals("ClientSecret")) p.setValue("");
            defs.add(p.getDef());
        }
        Job job = new Job();
        job.setName("Invoices");
        DocumentClass invoice = new DocumentClass("Invoice");
        invoice.addField(new Field("Vendor", new FieldType("Text", FieldDataType.CHAR)));
        invoice.addField(new Field("Amount", new FieldType("Number", FieldDataType.DOUBLE)));
        job.getDocumentClasses().add(invoice);
        BatchClass bc = new BatchClass();
        bc.setName("Invoice batch");
        bc.addField(new Field("BatchNumber", new FieldType("Text", FieldDataType.CHAR)));
        bc.setJob(job);
        job.setBatchIndexClass(bc);
        IReleaseConfigurationPanel panel = loadPanel(dest);
        boolean[] ok = {false};
        JDialog[] dlg = new JDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            panel.init(defs, false, null, new IndexClassInfoProviderImpl(bc));
            for (ReleaseParam.Def d : defs) {
                panel.setEnabledComponent(d.getName(), true);
            }
            dlg[0] = hostDialog(panel, ok);
        });
        GuiExampleSupport.later(1000, () -> {
            // see the method comment: the secret goes into the read-only field directly
            SwingUtilities.invokeAndWait(() -> text(panel, "clientSecretTF", "standin-secret"));
            // document metadata: the batch class row -> a Box template
            SwingUtilities.invokeAndWait(() -> {
                ((JTabbedPane) get(panel, "jTabbedPane1")).setSelectedIndex(2);
                ((JTable) get(panel, "tblIdxClsToBoxTmpl")).setRowSelectionInterval(0, 0);
            });
            Thread.sleep(500);
            GuiExampleSupport.screenshot(new File(shots, "box-config-docmeta.png"));
            mapFirstProperty(shots, "box-classmap-docclass.png", "__rc_idx");
            Thread.sleep(800);
            GuiExampleSupport.screenshot(new File(shots, "box-config-docmeta-mapped.png"));
            // folder metadata: the first segment of the folder path -> a cascading Box template
            SwingUtilities.invokeAndWait(() -> {
                ((JTabbedPane) get(panel, "jTabbedPane1")).setSelectedIndex(1);
                text(panel, "txtFolderpath", "Capture/${idx.BatchNumber}");
            });
            Thread.sleep(500);
            SwingUtilities.invokeAndWait(() -> {
                ((JTabbedPane) get(panel, "jTabbedPane1")).setSelectedIndex(3);
                ((JTable) get(panel, "tblFldrsToBoxCascTmpl")).setRowSelectionInterval(0, 0);
            });
            mapFirstProperty(shots, "box-classmap-folder.png", null);
            Thread.sleep(800);
            GuiExampleSupport.screenshot(new File(shots, "box-config-folder-metadata.png"));
            GuiExampleSupport.click("Save");
        });
        SwingUtilities.invokeAndWait(() -> dlg[0].setVisible(true));
        System.out.println("configuration saved=" + ok[0]);
        panel.getValues().forEach((d, v) -> System.out.println("  " + d.getName() + " = " + (d.isPassword() ? "***" : v)));
    }

    /**
     * Clicks the visible "Configure..." button, waits for the class map dialog and maps the first
     * template attribute: to the first index field offered (fieldMode) or to an expression.
     */
    static void mapFirstProperty(File shots, String shot, String fieldMode) throws Exception {
        for (Component c : new Component[]{GuiExampleSupport.find(b -> b instanceof JButton && b.isShowing() && "Configure...".equals(((JButton) b).getText()))}) {
            SwingUtilities.invokeLater(((JButton) c)::doClick);
        }
        ReleaseCmisClassMapDialog map = (ReleaseCmisClassMapDialog) waitFor(c -> c instanceof ReleaseCmisClassMapDialog);
        Thread.sleep(800);
        SwingUtilities.invokeAndWait(() -> map.getPropMapTbl().setValueAt(new ReleaseCmisClassMapDialog.ValueOptionHolder(
                fieldMode != null && !map.getIcFields().isEmpty() ? ValueOption.newIndexFieldValueOption(map.getIcFields().get(0).getName())
                        : ValueOption.newExpressionValueOption("ACME")), 0, map.getColValues()));
        SwingUtilities.invokeAndWait(() -> map.getPropMapTbl().repaint());
        Thread.sleep(300);
        GuiExampleSupport.screenshot(new File(shots, shot));
        SwingUtilities.invokeLater(() -> {
            for (Component b : new Component[]{GuiExampleSupport.find(x -> x instanceof JButton && "OK".equals(((JButton) x).getText())
                    && SwingUtilities.getWindowAncestor(x) == map)}) {
                ((JButton) b).doClick();
            }
        });
    }

    static Object get(Object o, String field) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void text(Object panel, String field, String text) {
        ((JTextField) get(panel, field)).setText(text);
    }

    static Component waitFor(java.util.function.Predicate<Component> p) throws Exception {
        for (int i = 0; i < 100; i++) {
            Component c = GuiExampleSupport.find(p);
            if (c != null) return c;
            Thread.sleep(100);
        }
        throw new IllegalStateException("component not shown");
    }

    static void waitForButton(String text) throws Exception {
        waitFor(c -> c instanceof JButton && text.equals(((JButton) c).getText()));
        Thread.sleep(400);
    }
}
