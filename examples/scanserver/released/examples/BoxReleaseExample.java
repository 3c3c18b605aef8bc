package scanserver.released.examples;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.miriria.tc.model.object.INode;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.WNode;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.DynaFieldEvaluator;
import scanclient.model.index.FieldType;
import scanclient.model.index.FormType;
import scanclient.model.meta.EntityPropertySetters;
import scanclient.tc.model.objectimpl.TCContext;
import scanclient.tc.model.objectimpl.TCNode;
import scanclient.util.ObjUtils;
import scanclient.util.Pair;

import daltetec.model.RuntimeEnv;
import daltetec.model.release.ImagesReleaseCommon;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;
import daltetec.model.release.idxmapping.IndexClassMapping;
import daltetec.model.release.idxmapping.ValueOption;
import daltetec.util.box.BoxReleaseConst;
import daltetec.util.box.BoxUser;
import daltetec.util.box.DestinationHelper;
import daltetec.util.box.ReleaseToBoxSetupPanel;
import daltetec.util.box.crawler.BoxCrawlerIntegration;

import scanserver.released.rdpi.ReleaseContext;
import scanserver.released.rdpi.ReleaseDestinationConfiguration;
import scanserver.released.rdpi.ReleaseLog;
import standin.box.BoxApiStandIn;

/**
 * Does the release server's part for a release destination plug-in (the server is not part of this
 * code): loads the destination's handler class, hands it the destination-level parameters, and for
 * each release item a context with the configuration's parameters, the objects an earlier images
 * export left (files per node id, output folder, run level) and ${...} evaluation; then
 * configure, start, release per item, stop.
 * <p>
 * main releases a batch of two invoices to the Box API stand-in (started here on port 443 with the
 * sample tree examples/boxcrawler/box-tree, so run it as root with the JVM settings of the
 * stand-in). BoxRelease.configure stops in EncryptUtils' class initialisation (its hidden strings
 * stay packed), so the run goes on behind that step with the fields configure sets from the same
 * parameters, the client secret taken as given.
 */
public class BoxReleaseExample {

    /** What the destination sees of one release item. */
    public static class Context implements ReleaseContext {
        private final Map<String, String> params;
        private final INode item;
        private final Map<String, Serializable> shared;
        private final DynaFieldEvaluator evaluator = new DynaFieldEvaluator();

        public Context(Map<String, String> params, INode item, Map<String, Serializable> shared) {
            this.params = params;
            this.item = item;
            this.shared = shared;
        }

        public String getReleaseParameter(String name) {
            return params.get(name);
        }

        public INode getReleaseItem() {
            return item;
        }

        public Object getSharedObject(String key) {
            return shared.get(key);
        }

        public void setSharedObject(String key, Serializable value) {
            shared.put(key, value);
        }

        /** A single ${var} gives its typed value, any other text the text with its variables replaced. */
        public Object evaluateExpression(String expr, INode node) {
            WNode wn = ((TCNode<?>) node).getWrappedObject();
            Object value = evaluator.evalAsObject(wn, expr);
            return value == expr ? evaluator.eval(wn, expr) : value;
        }
    }

    /** The server's log, here log4j under the destination's class name. */
    public static class Log implements ReleaseLog {
        private final Logger log;

        public Log(String name) {
            log = Logger.getLogger(name);
        }

        public void debug(String msg) { log.debug(msg); }
        public void info(String msg) { log.info(msg); }
        public void warn(String msg) { log.warn(msg); }
        public void error(String msg) { log.error(msg); }
        public void error(String msg, Throwable t) { log.error(msg, t); }
        public boolean isDebugEnabled() { return log.isDebugEnabled(); }
    }

    /** The destination's own (initialization) parameter values. */
    public static ReleaseDestinationConfiguration destinationConfiguration(ReleaseDestination rd) {
        return name -> {
            for (ReleaseParam p : rd.getParameters()) {
                if (p.getName().equals(name)) {
                    return p.getValue();
                }
            }
            return null;
        };
    }

    /**
     * The release parameters: the destination's values, replaced by the configuration's where the
     * destination's parameter is overridable.
     */
    public static Map<String, String> releaseParameters(ReleaseConfiguration rc) {
        Map<String, String> res = new HashMap<>();
        Map<String, ReleaseParam> destParams = new HashMap<>();
        for (ReleaseParam p : rc.getDestination().getParameters()) {
            destParams.put(p.getName(), p);
            res.put(p.getName(), p.getValue());
        }
        for (ReleaseParam p : rc.getParameters()) {
            ReleaseParam dp = destParams.get(p.getName());
            if (dp == null || dp.isOverridable()) {
                res.put(p.getName(), p.getValue());
            }
        }
        return res;
    }

    /** Instance of the destination's handler class. */
    public static scanserver.released.rdpi.ReleaseDestination load(ReleaseDestination rd) throws Exception {
        return (scanserver.released.rdpi.ReleaseDestination) Class.forName(rd.getHandlerClassName()).getDeclaredConstructor().newInstance();
    }

    /**
     * What BoxRelease.configure sets, from the same parameters, for a run that begins behind
     * configure; the client secret is kept as given (configure would try EncryptUtils on it first).
     */
    public static void configureBehindDecryption(scanserver.released.rdpi.ReleaseDestination dest,
            ReleaseDestinationConfiguration cfg, ReleaseLog log) throws Exception {
        set(dest, "LOG", log);
        set(dest, "threadCount", Integer.parseInt(cfg.getParameter("BoxThreads")));
        set(dest, "enterpriseId", cfg.getParameter("EnterpriseId"));
        set(dest, "clientId", cfg.getParameter("ClientId"));
        set(dest, "clientSecret", cfg.getParameter("ClientSecret"));
        set(dest, "keyId", cfg.getParameter("KeyId"));
        set(dest, "privateKey", BoxReleaseConst.decodeKeys(cfg.getParameter("PrivateKey"))[0]);
    }

    private static void set(Object o, String field, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * Releases each item: configure (or, when it stops, the same state set behind it), start,
     * release with the item's shared objects, stop. Returns the shared objects per item.
     */
    public static List<Map<String, Serializable>> run(ReleaseConfiguration rc, List<INode> items,
            List<Map<String, Serializable>> sharedPerItem) throws Exception {
        ReleaseDestination rd = rc.getDestination();
        scanserver.released.rdpi.ReleaseDestination dest = load(rd);
        ReleaseLog log = new Log(rd.getHandlerClassName());
        ReleaseDestinationConfiguration cfg = destinationConfiguration(rd);
        try {
            dest.configure(cfg, log);
        } catch (LinkageError e) {
            System.out.println("configure stopped (" + e + "); continuing behind that step");
            configureBehindDecryption(dest, cfg, log);
        }
        dest.start();
        try {
            Map<String, String> params = releaseParameters(rc);
            for (int i = 0; i < items.size(); i++) {
                dest.release(new Context(params, items.get(i), sharedPerItem.get(i)));
            }
        } finally {
            dest.stop();
        }
        return sharedPerItem;
    }

    /** Value of a destination or configuration parameter. */
    public static void setParam(List<ReleaseParam> params, String name, String value) {
        for (ReleaseParam p : params) {
            if (p.getName().equals(name)) {
                p.setValue(value);
                return;
            }
        }
        params.add(new ReleaseParam(name, name, value, false, false));
    }

    /** The Box destination with the app's credentials, as the destination panel saves it. */
    public static ReleaseDestination boxDestination(File boxConfig, String enterpriseId) throws Exception {
        ReleaseDestination rd = DestinationHelper.createBoxReleaseDestination();
        JsonObject app = Json.parse(new String(Files.readAllBytes(boxConfig.toPath()), StandardCharsets.UTF_8))
                .asObject().get("boxAppSettings").asObject();
        // the key file and pass phrase read as the destination panel reads them
        JsonObject auth = app.get("appAuth").asObject();
        File pem = File.createTempFile("box-key", ".pem");
        KeyPair keys;
        try {
            Files.write(pem.toPath(), auth.getString("privateKey", "").getBytes(StandardCharsets.UTF_8));
            keys = ReleaseToBoxSetupPanel.loadKey(pem, auth.getString("passphrase", ""));
        } finally {
            pem.delete();
        }
        setParam(rd.getParameters(), "EnterpriseId", enterpriseId);
        setParam(rd.getParameters(), "ClientId", app.getString("clientID", ""));
        setParam(rd.getParameters(), "ClientSecret", app.getString("clientSecret", ""));
        setParam(rd.getParameters(), "KeyId", app.get("appAuth").asObject().getString("publicKeyID", ""));
        setParam(rd.getParameters(), "PrivateKey", BoxReleaseConst.encodeKeys(keys.getPrivate(), keys.getPublic()));
        return rd;
    }

    /** Objects an images export at document level leaves for a document. */
    public static Map<String, Serializable> exportedFiles(long nodeId, File... files) {
        Map<String, Serializable> shared = new HashMap<>();
        LinkedHashMap<Long, ArrayList<String>> generated = new LinkedHashMap<>();
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getAbsolutePath());
        }
        generated.put(nodeId, paths);
        shared.put(ImagesReleaseCommon.OUTPARAM_FILES, generated);
        shared.put(ImagesReleaseCommon.OUTPARAM_LEVEL, ImagesReleaseCommon.Level.DOCUMENT);
        return shared;
    }

    /**
     * Invoices (index fields Vendor, Amount; ids 10, 11 ...) in one batch, as the script API shows
     * them to the destination.
     */
    public static List<INode> invoices(String[]... values) {
        DocumentClass invoice = new DocumentClass("Invoice");
        invoice.addField(new scanclient.model.index.Field("Vendor", new FieldType("Text", FieldType.FieldDataType.CHAR)));
        invoice.addField(new scanclient.model.index.Field("Amount", new FieldType("Number", FieldType.FieldDataType.DOUBLE)));
        FormType invoiceForm = new FormType("Invoice");
        invoice.addFormType(invoiceForm);
        Batch batch = new Batch();
        EntityPropertySetters.setId(batch, 1);
        TCContext tc = new TCContext(RuntimeEnv.server, true);
        List<INode> items = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            Document doc = batch.createDocument();
            EntityPropertySetters.setId(doc, 10 + i);
            batch.add(doc);
            doc.setFormType(invoiceForm);
            doc.setFieldValue(invoice.getFieldByName("Vendor"), values[i][0]);
            doc.setFieldValue(invoice.getFieldByName("Amount"), values[i][1]);
            items.add(tc.getTCNode(doc));
        }
        return items;
    }

    /**
     * Release to Invoices/&lt;Vendor&gt;: file metadata invoiceData (vendor, amount), folder
     * metadata with a cascade policy on the vendor folder, shared links, local files deleted.
     */
    public static ReleaseConfiguration invoiceConfiguration(File boxConfig, BoxReleaseConst.ConflictAction conflictAction) throws Exception {
        ReleaseConfiguration rc = new ReleaseConfiguration("Invoices to Box", boxDestination(boxConfig, "standin-enterprise"));
        Map<String, ValueOption> fileValues = new HashMap<>();
        fileValues.put("vendor", ValueOption.newIndexFieldValueOption("Vendor"));
        fileValues.put("amount", ValueOption.newIndexFieldValueOption("Amount"));
        fileValues.get("vendor").setPropertyType("String");
        fileValues.get("amount").setPropertyType("Float");
        Map<String, ValueOption> folderValues = new HashMap<>();
        folderValues.put("vendor", ValueOption.newExpressionValueOption("Vendor ${idx.Vendor}"));
        folderValues.get("vendor").setPropertyType("String");
        ArrayList<Pair<String, IndexClassMapping>> folderMappings = new ArrayList<>();
        folderMappings.add(new Pair<>("Invoices", null));
        folderMappings.add(new Pair<>("${idx.Vendor}", new IndexClassMapping("invoiceData", "Invoice Data", null, folderValues)));
        List<ReleaseParam> p = rc.getParameters();
        setParam(p, "AppUser", ObjUtils.objToXml(new BoxUser("2000", "Capture App")));
        setParam(p, "UploadToConfig", ObjUtils.objToXml(new BoxReleaseConst.SaveToConfig(BoxReleaseConst.SaveToType.FOLDERPATH, "Invoices/${idx.Vendor}", null, null)));
        setParam(p, "DocMappings", IndexClassMapping.encodeTypeMappings(new IndexClassMapping("invoiceData", "Invoice Data", "Invoice", fileValues)));
        setParam(p, "FolderIndexingMappings", ObjUtils.objToXml(folderMappings));
        setParam(p, "DeleteDocImages", "true");
        setParam(p, "ConfliectAction", ObjUtils.objToXml(conflictAction));
        setParam(p, "CreateSharedLinkUrl", "true");
        return rc;
    }

    public static void main(String[] args) throws Exception {
        File work = new File(args.length > 0 ? args[0] : "/tmp/boxrelease");
        work.mkdirs();
        File example = new File("examples/boxcrawler");
        BoxApiStandIn box = new BoxApiStandIn(new File(example, "box-tree"), BoxApiStandIn.readPublicKey(new File(example, "box-public.pem")),
                "standin-client", "standin-secret");
        box.start(443, new File("stubs/standin/box/standin-box.p12"), "changeit".toCharArray());
        try {
            // two invoices, each with the file an images export wrote for it; the second was
            // imported from Box by the crawler, so its original gets boxcrawler.processed
            List<INode> items = invoices(new String[] { "ACME", "120.5" }, new String[] { "Globex", "99" });
            List<Map<String, Serializable>> shared = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                File exported = new File(work, "invoice-" + (i + 1) + ".txt");
                Files.writeString(exported.toPath(), "invoice " + (i + 1));
                shared.add(exportedFiles(items.get(i).getId(), exported));
            }
            WNode crawled = ((TCNode<?>) items.get(1)).getWrappedObject();
            crawled.setProperty(BoxCrawlerIntegration.PROP_NAME_ORIG_BOX_FILEID, box.find("Capture/invoice.pdf").id);
            crawled.setProperty(BoxCrawlerIntegration.PROP_NAME_ADD_PROCESSED, "true");

            run(invoiceConfiguration(new File(example, "config/boxconfig.json"), BoxReleaseConst.ConflictAction.RENAME), items, shared);
            for (Map<String, Serializable> sh : shared) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) sh.get("DocidsToBoxFileInfo")).entrySet()) {
                    String[] fileInfo = (String[]) e.getValue();
                    System.out.println("document " + e.getKey() + " -> Box file " + fileInfo[0] + ", shared link " + fileInfo[1]);
                }
            }
            System.out.println("metadata of the crawled file: " + box.find("Capture/invoice.pdf").metadata);
        } finally {
            box.stop();
        }
    }
}
