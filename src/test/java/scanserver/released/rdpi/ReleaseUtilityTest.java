/*
 * Checks two helpers of ReleaseUtility without a server. The first turns exported file names from
 * the shared objects into files below the output folder. The second collects the nodes of a batch
 * tree that take part in a release.
 */
package scanserver.released.rdpi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miriria.tc.model.object.INode;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Page;
import scanclient.model.meta.EntityPropertySetters;
import scanclient.tc.model.objectimpl.TCContext;

import daltetec.model.RuntimeEnv;
import daltetec.model.release.ImagesReleaseCommon;

import scanserver.released.examples.BoxReleaseExample;

class ReleaseUtilityTest {

    @Test
    void exportedFilesAreTakenBelowTheOutputFolder() {
        Map<String, Serializable> shared = new HashMap<>();
        // With no OUTPARAM_FILES entry in the shared objects, the result is an empty map.
        assertTrue(ReleaseUtility.getExportedIDsMap(new BoxReleaseExample.Context(Map.of(), null, shared)).isEmpty());
        LinkedHashMap<Long, ArrayList<String>> generated = new LinkedHashMap<>();
        // One relative name and one absolute path, to show how each is resolved.
        generated.put(7L, new ArrayList<>(List.of("7-1.tif", new File("/abs/7-2.tif").getPath())));
        shared.put(ImagesReleaseCommon.OUTPARAM_FILES, generated);
        shared.put(ImagesReleaseCommon.OUTPARAM_PATH, "/out");
        Map<Long, List<File>> map = ReleaseUtility.getExportedIDsMap(new BoxReleaseExample.Context(Map.of(), null, shared));
        // "7-1.tif" is joined under "/out" to give /out/7-1.tif, while the absolute /abs/7-2.tif
        // is kept as it is.
        assertEquals(List.of(new File("/out/7-1.tif"), new File("/abs/7-2.tif")), map.get(7L));
    }

    @Test
    void releasableNodesAreTheTreeWithoutPages() {
        Batch batch = new Batch();
        Folder folder = batch.createFolder();
        Document doc = batch.createDocument();
        batch.add(folder);
        folder.add(doc);
        doc.add(new Page());
        // Ids are given in tree order: batch 1, folder 2, document 3, page 4.
        long id = 1;
        for (scanclient.model.WNode n : new scanclient.model.WNode[] { batch, folder, doc, (Page) doc.getChildAt(0) })
            EntityPropertySetters.setId(n, id++);
        List<INode> nodes = new ArrayList<>();
        ReleaseUtility.collectReleasableNodes(new TCContext(RuntimeEnv.server, true).getTCNode(batch), nodes);
        // The page, with id 4, is left out, and the parents come before their children.
        assertEquals(List.of(1L, 2L, 3L), nodes.stream().map(INode::getId).toList());
    }
}
