/*
 * Runs releases end to end against a BoxApiStandIn server that is started once for the whole class
 * over a temporary folder tree, then reads back what landed in that tree. startBox builds the tree
 * and starts the server before any test runs. Every test shares that server and tree, so folders,
 * files and cascade policies made by one test stay there for the next. Each test builds a
 * configuration through config, exports local files and calls BoxReleaseExample.run, either
 * directly or through release. It then inspects the results with box.find and metadata.
 */
package scanserver.released;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eclipsesource.json.JsonObject;
import com.miriria.tc.model.object.INode;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scanclient.model.WNode;
import scanclient.tc.model.objectimpl.TCNode;
import scanclient.util.ObjUtils;

import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.idxmapping.IndexClassMapping;
import daltetec.model.release.idxmapping.ValueOption;
import daltetec.util.box.BoxReleaseConst;
import daltetec.util.box.BoxReleaseConst.ConflictAction;
import daltetec.util.box.crawler.BoxCrawlerIntegration;

import scanserver.released.examples.BoxReleaseExample;
import scanserver.released.rdpi.ReleaseException;
import standin.box.BoxApiStandIn;

/**
 * BoxRelease through its plug-in API (the host part done by BoxReleaseExample) against the local
 * Box API stand-in, which the JVM reaches through the hosts file and trust store the build's
 * Surefire settings name. BoxRelease.configure stops in EncryptUtils' class initialisation, so the
 * runs begin behind it. Then the rules: conflict actions, path to folder id, value typing.
 */
class BoxReleaseTest {

    /** A secret with characters that a form body must encode. */
    static final String SECRET = "s&c+r=t";
    /**
     * A relative path, so it resolves against the working directory the tests run in; config hands
     * it to BoxReleaseExample.invoiceConfiguration.
     */
    static final File BOX_CONFIG = new File("examples/boxcrawler/config/boxconfig.json");

    /**
     * Static, so JUnit creates one directory before startBox runs and every test of the class uses
     * it.
     */
    @TempDir
    static Path tmp;
    /**
     * Set once in startBox and shared by every test, so its contents build up from one test to the
     * next.
     */
    static BoxApiStandIn box;

    @BeforeAll
    static void startBox() throws Exception {
        Path tree = Files.createDirectories(tmp.resolve("tree/Capture/Sub"));
        // The path goes up one level from Capture/Sub, so the file is Capture/crawled.pdf, which
        // the first test marks as processed.
        Files.writeString(tree.resolve("../crawled.pdf"), "crawled");
        // Gives the server one user and two templates. invoiceData has a string vendor and a float
        // amount. typed has date, multiSelect, string and float fields, which
        // valuesAreTypedAsTheBoxAttributeWants maps values onto.
        Files.writeString(tmp.resolve("tree/.enterprise.json"), "{\"users\":[{\"id\":\"2000\",\"name\":\"Capture App\"}],\"templates\":["
                + "{\"templateKey\":\"invoiceData\",\"displayName\":\"Invoice Data\",\"fields\":[{\"type\":\"string\",\"key\":\"vendor\"},{\"type\":\"float\",\"key\":\"amount\"}]},"
                + "{\"templateKey\":\"typed\",\"displayName\":\"Typed\",\"fields\":[{\"type\":\"date\",\"key\":\"due\"},{\"type\":\"multiSelect\",\"key\":\"tags\"},"
                + "{\"type\":\"string\",\"key\":\"code\"},{\"type\":\"float\",\"key\":\"rate\"}]}]}");
        // The server is given the folder tree, a public key from the examples folder, a client id
        // and SECRET, so requests must present that same secret.
        box = new BoxApiStandIn(tmp.resolve("tree").toFile(), BoxApiStandIn.readPublicKey(new File("examples/boxcrawler/box-public.pem")),
                "standin-client", SECRET);
        // Serves HTTPS on the default port, with the key and certificate taken from the PKCS#12
        // store.
        box.start(443, new File("stubs/standin/box/standin-box.p12"), "changeit".toCharArray());
    }

    @AfterAll
    static void stopBox() {
        box.stop();
    }

    static ReleaseConfiguration config(ConflictAction action) throws Exception {
        ReleaseConfiguration rc = BoxReleaseExample.invoiceConfiguration(BOX_CONFIG, action);
        // The example configuration is overwritten with SECRET as ClientSecret in the destination
        // parameters, so it matches what startBox gave the server.
        BoxReleaseExample.setParam(rc.getDestination().getParameters(), "ClientSecret", SECRET);
        return rc;
    }

    /** Releases the item with one exported file (written with the content) and returns the shared objects. */
    static Map<String, Serializable> release(ReleaseConfiguration rc, INode item, String fileName, String content) throws Exception {
        // Every call writes into the same tmp/out folder, so a repeated file name overwrites the
        // earlier content; conflictActions relies on this to release inv.txt again with new text.
        File f = Files.createDirectories(tmp.resolve("out")).resolve(fileName).toFile();
        Files.writeString(f.toPath(), content);
        // The same map instance goes into run and is returned, so anything the release puts into
        // it, such as DocidsToBoxFileInfo, can be asserted on afterwards.
        Map<String, Serializable> shared = BoxReleaseExample.exportedFiles(item.getId(), f);
        BoxReleaseExample.run(rc, List.of(item), new ArrayList<>(List.of(shared)));
        return shared;
    }

    static JsonObject metadata(BoxApiStandIn.Item item, String template) {
        // An instance without $template counts as the empty string, and null is returned when
        // nothing matches, which the assertNull checks rely on.
        return item.metadata.stream().filter(m -> m.getString("$template", "").equals(template)).findFirst().orElse(null);
    }

    @Test
    void releasesTwoInvoicesWithMetadataFoldersLinksAndCrawlerMark() throws Exception {
        List<INode> items = BoxReleaseExample.invoices(new String[] { "ACME", "120.5" }, new String[] { "Globex", "99" });
        // The second invoice is made to look crawled: it carries the Box file id of
        // Capture/crawled.pdf and the processed flag, and the last assertion expects that flag
        // written back into that file's properties metadata.
        WNode crawled = ((TCNode<?>) items.get(1)).getWrappedObject();
        crawled.setProperty(BoxCrawlerIntegration.PROP_NAME_ORIG_BOX_FILEID, box.find("Capture/crawled.pdf").id);
        crawled.setProperty(BoxCrawlerIntegration.PROP_NAME_ADD_PROCESSED, "true");
        File out = Files.createDirectories(tmp.resolve("two")).toFile();
        List<Map<String, Serializable>> shared = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // Writes invoice-1.txt and invoice-2.txt, containing "invoice 1" and "invoice 2", each
        // with its own shared map keyed by its invoice's id.
        for (int i = 0; i < 2; i++) {
            files.add(new File(out, "invoice-" + (i + 1) + ".txt"));
            Files.writeString(files.get(i).toPath(), "invoice " + (i + 1));
            shared.add(BoxReleaseExample.exportedFiles(items.get(i).getId(), files.get(i)));
        }
        BoxReleaseExample.run(config(ConflictAction.RENAME), items, shared);

        BoxApiStandIn.Item acme = box.find("Invoices/ACME/invoice-1.txt");
        assertEquals("invoice 1", new String(acme.content, StandardCharsets.UTF_8));
        assertEquals("ACME", metadata(acme, "invoiceData").getString("vendor", null));
        // The text "120.5" comes back as a number, matching the float amount field of invoiceData.
        assertEquals(120.5, metadata(acme, "invoiceData").get("amount").asDouble(), 1e-9);
        BoxApiStandIn.Item acmeFolder = box.find("Invoices/ACME");
        // The vendor folder gets its own invoiceData instance, here "Vendor ACME", and a cascade
        // policy keyed as folder id, then /enterprise/invoiceData.
        assertEquals("Vendor ACME", metadata(acmeFolder, "invoiceData").getString("vendor", null));
        assertTrue(box.getCascadePolicies().contains(acmeFolder.id + "/enterprise/invoiceData"));
        assertNull(metadata(box.find("Invoices"), "invoiceData"), "the Invoices segment has no template");

        // The two invoices carry ids 10 and 11. The entry for 10 is a String array holding the
        // uploaded file's id and then its shared link.
        String[] info = (String[]) ((Map<?, ?>) shared.get(0).get("DocidsToBoxFileInfo")).get(10L);
        assertEquals(acme.id, info[0]);
        assertEquals(acme.sharedLink, info[1]);
        assertTrue(((java.util.Set<?>) shared.get(1).get("BoxExportedNodes")).contains(11L));
        assertNotNull(box.find("Invoices/Globex/invoice-2.txt"));
        assertFalse(files.get(0).exists() || files.get(1).exists(), "local images are deleted");
        assertEquals("true", metadata(box.find("Capture/crawled.pdf"), "properties").getString("boxcrawler.processed", null));
    }

    @Test
    void aFolderThatHasTheCascadePolicyAlreadyStillTakesTheRelease() throws Exception {
        release(config(ConflictAction.RENAME), BoxReleaseExample.invoices(new String[] { "Hooli", "1" }).get(0), "h1.txt", "h1");
        // Clears the folder's metadata while its cascade policy stays registered, so the second
        // release meets a policy that already exists and must still upload h2.txt.
        box.find("Invoices/Hooli").metadata.clear();
        release(config(ConflictAction.RENAME), BoxReleaseExample.invoices(new String[] { "Hooli", "2" }).get(0), "h2.txt", "h2");
        assertNotNull(box.find("Invoices/Hooli/h2.txt"));
    }

    @Test
    void conflictActions() throws Exception {
        // One document is used for every release, so every file is aimed at
        // Invoices/Initech/inv.txt.
        INode doc = BoxReleaseExample.invoices(new String[] { "Initech", "5" }).get(0);
        release(config(ConflictAction.RENAME), doc, "inv.txt", "v1");
        // Holds the server's Item object, so later changes made to that item by the server show
        // through first.
        BoxApiStandIn.Item first = box.find("Invoices/Initech/inv.txt");

        release(config(ConflictAction.RENAME), doc, "inv.txt", "renamed");
        // inv.txt already exists, so RENAME stores the new upload as inv__1.txt and still sets its
        // metadata.
        assertEquals("renamed", new String(box.find("Invoices/Initech/inv__1.txt").content, StandardCharsets.UTF_8));
        assertEquals("Initech", metadata(box.find("Invoices/Initech/inv__1.txt"), "invoiceData").getString("vendor", null));

        // The etag is saved first, so the check below can show that NEW_VERSION changed it while
        // the item id stayed the same.
        String etag = first.etag;
        release(config(ConflictAction.NEW_VERSION), doc, "inv.txt", "v2");
        assertEquals(first.id, box.find("Invoices/Initech/inv.txt").id);
        assertEquals("v2", new String(first.content, StandardCharsets.UTF_8));
        assertNotEquals(etag, first.etag);

        Map<String, Serializable> skipped = release(config(ConflictAction.SKIP_AND_LOG), doc, "inv.txt", "skipped");
        assertEquals("v2", new String(box.find("Invoices/Initech/inv.txt").content, StandardCharsets.UTF_8));
        // SKIP_AND_LOG leaves the stored content at "v2" and records no file info for the
        // document.
        assertTrue(((Map<?, ?>) skipped.get("DocidsToBoxFileInfo")).isEmpty());

        assertThrows(ReleaseException.class, () -> release(config(ConflictAction.ERROR_AND_FAIL), doc, "inv.txt", "failed"));
        assertTrue(tmp.resolve("out/inv.txt").toFile().exists(), "a failed release keeps the local file");

        // Unlike NEW_VERSION, REPLACE leaves a new item under the same name with a different id,
        // and sets its metadata again.
        release(config(ConflictAction.REPLACE), doc, "inv.txt", "replaced");
        BoxApiStandIn.Item replaced = box.find("Invoices/Initech/inv.txt");
        assertNotEquals(first.id, replaced.id);
        assertEquals("replaced", new String(replaced.content, StandardCharsets.UTF_8));
        assertEquals("Initech", metadata(replaced, "invoiceData").getString("vendor", null));
        assertEquals(List.of("inv.txt", "inv__1.txt"), box.find("Invoices/Initech").children.stream().map(c -> c.name).sorted().toList(),
                "the replaced file and the temporary names are gone");
    }

    @Test
    void folderPathsResolveToExistingFoldersAndEmptyMeansRoot() throws Exception {
        INode doc = BoxReleaseExample.invoices(new String[] { "Umbrella", "1" }).get(0);
        ReleaseConfiguration rc = config(ConflictAction.RENAME);
        // Blanked so that only UploadToConfig decides where the file goes.
        BoxReleaseExample.setParam(rc.getParameters(), "FolderIndexingMappings", "");
        // the first level is matched without regard to case, a deeper existing one is found through the 409 conflict
        BoxReleaseExample.setParam(rc.getParameters(), "UploadToConfig",
                ObjUtils.objToXml(new BoxReleaseConst.SaveToConfig(BoxReleaseConst.SaveToType.FOLDERPATH, "capture/Sub", null, null)));
        release(rc, doc, "a.txt", "a");
        assertNotNull(box.find("Capture/Sub/a.txt"));
        // The existing Capture folder is reused and no lower-case copy is created.
        assertNull(box.find("capture"));

        BoxReleaseExample.setParam(rc.getParameters(), "UploadToConfig",
                ObjUtils.objToXml(new BoxReleaseConst.SaveToConfig(BoxReleaseConst.SaveToType.FOLDERPATH, "", null, null)));
        release(rc, doc, "root.txt", "r");
        assertNotNull(box.find("root.txt"), "an empty folder path is the root folder");

        // With FOLDER_ID the path is null and the id of Capture alone picks the target.
        BoxReleaseExample.setParam(rc.getParameters(), "UploadToConfig",
                ObjUtils.objToXml(new BoxReleaseConst.SaveToConfig(BoxReleaseConst.SaveToType.FOLDER_ID, null, box.find("Capture").id, null)));
        release(rc, doc, "byid.txt", "i");
        assertNotNull(box.find("Capture/byid.txt"));
    }

    @Test
    void valuesAreTypedAsTheBoxAttributeWants() throws Exception {
        INode doc = BoxReleaseExample.invoices(new String[] { "Globex", "99" }).get(0);
        ((TCNode<?>) doc).getWrappedObject().setProperty(BoxCrawlerIntegration.PROP_NAME_TEMPLATE, "{\"metadata\":[{\"properties\":["
                + "{\"path\":\"/vendor\",\"value\":\"00123\"},{\"path\":\"/amount\",\"value\":42}],\"scope\":\"enterprise\",\"template\":\"invoiceData\"}]}");
        ReleaseConfiguration rc = config(ConflictAction.RENAME);
        Map<String, ValueOption> values = new HashMap<>();
        // A date given in RFC 1123 form; the due assertion below expects the same instant in ISO
        // 8601 form with milliseconds.
        values.put("due", ValueOption.newChoiceValueOption("Thu, 14 Mar 2024 10:00:00 GMT"));
        values.put("tags", ValueOption.newIndexFieldValueOption("Vendor"));
        values.put("code", ValueOption.newIndexFieldValueOption("Amount"));
        values.put("rate", ValueOption.newChoiceValueOption("12.5"));
        // Pairs of field key and Box property type; the loop steps by two, so "due" gets "Date",
        // "tags" gets "MultiSelect", and so on.
        String[] types = { "due", "Date", "tags", "MultiSelect", "code", "String", "rate", "Float" };
        for (int i = 0; i < types.length; i += 2)
            values.get(types[i]).setPropertyType(types[i + 1]);
        // Maps the Invoice class onto the typed template, whose display name is Typed, with the
        // four value options above.
        BoxReleaseExample.setParam(rc.getParameters(), "DocMappings", IndexClassMapping.encodeTypeMappings(new IndexClassMapping("typed", "Typed", "Invoice", values)));
        BoxReleaseExample.setParam(rc.getParameters(), "FolderIndexingMappings", "");
        release(rc, doc, "typed.txt", "t");

        JsonObject md = metadata(box.find("Invoices/Globex/typed.txt"), "typed");
        assertTrue(md.getString("due", "").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}(Z|[+-]\\d\\d:\\d\\d)"), md.toString());
        assertEquals(java.time.Instant.parse("2024-03-14T10:00:00Z"), java.time.OffsetDateTime.parse(md.getString("due", "")).toInstant());
        // The multiSelect field turns the single vendor value into a one-element JSON array.
        assertEquals("[\"Globex\"]", md.get("tags").toString());
        // The string field receives the Amount index value 99 as the text "99.0".
        assertEquals("99.0", md.getString("code", null));
        assertEquals(12.5, md.get("rate").asDouble(), 1e-9);
        JsonObject crawled = metadata(box.find("Invoices/Globex/typed.txt"), "invoiceData");
        // The crawled values are kept as their JSON types, even though "00123" looks numeric.
        assertEquals("00123", crawled.getString("vendor", null), "crawled text stays text");
        assertEquals(42, crawled.get("amount").asInt());
    }
}
