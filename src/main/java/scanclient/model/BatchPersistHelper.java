package scanclient.model;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import scanclient.model.index.DocumentClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.util.ObjUtils;

/**
 * Keeps single node properties of a locally stored batch up to date without rewriting the whole
 * batch file: each change is written as a small numbered file ("prop-000001.xml", ...) holding
 * the node uuid, the property and its value. Loading a batch replays them in order; saving the
 * whole batch clears them.
 */
public class BatchPersistHelper {

    static final String PREFIX = "prop-";
    static final String SUFFIX = ".xml";

    /**
     * The node properties that can be persisted on their own, named after the node type they
     * belong to.
     */
    public enum Property {
        WNode_indexClass,
        WNode_properties,
        Document_formType
    }

    /**
     * One persisted property change.
     */
    @XStreamAlias("PropertyHolder")
    public static class PropertyHolder {
        @XStreamAsAttribute
        private String nodeUuid;
        @XStreamAsAttribute
        private Property property;
        private Object value;

        public PropertyHolder() {
        }

        public PropertyHolder(String nodeUuid, Property property, Object value) {
            this.nodeUuid = nodeUuid;
            this.property = property;
            this.value = value;
        }

        public String getNodeUuid() {
            return nodeUuid;
        }

        public Property getProperty() {
            return property;
        }

        public Object getValue() {
            return value;
        }
    }

    private final File dir;
    private int seq = -1;

    public BatchPersistHelper(File dir) {
        this.dir = dir;
    }

    private File[] propertyFiles() {
        File[] files = dir.listFiles((d, n) -> n.startsWith(PREFIX) && n.endsWith(SUFFIX));
        if (files == null)
            return new File[0];
        Arrays.sort(files);
        return files;
    }

    /**
     * Writes one property of node as the next numbered file.
     */
    public synchronized void persistProperty(WNode node, Property property, Object value) {
        if (seq < 0) {
            File[] files = propertyFiles();
            seq = files.length == 0 ? 0 : Integer.parseInt(
                    files[files.length - 1].getName().substring(PREFIX.length(), files[files.length - 1].getName().length() - SUFFIX.length()));
        }
        seq++;
        File f = new File(dir, String.format("%s%06d%s", PREFIX, seq, SUFFIX));
        try {
            ObjUtils.objToXml(new PropertyHolder(node.getUuid(), property, value), f);
        } catch (IOException e) {
            throw new RuntimeException("Cannot persist " + property + " of node " + node.getUuid(), e);
        }
    }

    /**
     * Applies all persisted property changes, in the order written, to the nodes of batch. Changes
     * of nodes no longer in the batch are skipped. A file holds a copy of an index class or form
     * type: the node gets the batch job's own object of that uuid.
     */
    public void applyTo(Batch batch) throws IOException {
        Map<String, WNode> nodes = new HashMap<>();
        Enumeration<?> e = batch.preorderEnumeration();
        while (e.hasMoreElements()) {
            WNode n = (WNode) e.nextElement();
            nodes.put(n.getUuid(), n);
        }
        for (File f : propertyFiles()) {
            PropertyHolder h = (PropertyHolder) ObjUtils.objFromXml(f);
            WNode node = nodes.get(h.getNodeUuid());
            if (node == null)
                continue;
            Object value = jobsOwn(batch.getJob(), h.getValue());
            if (h.getProperty() == Property.Document_formType)
                ((Document) node).setFormType((FormType) value);
            else
                node.applyPersistedProperty(h.getProperty(), value);
        }
    }

    /** The job's index class or form type with the uuid of value; other values as they are. */
    private static Object jobsOwn(Job job, Object value) {
        if (job == null || !(value instanceof IndexClass || value instanceof FormType))
            return value;
        String uuid = ((AbstractUuidEntity) value).getUuid();
        for (IndexClass ic : job.getAllIndexClasses()) {
            if (uuid.equals(ic.getUuid()))
                return ic;
            if (ic instanceof DocumentClass)
                for (FormType ft : ((DocumentClass) ic).getFormTypes())
                    if (uuid.equals(ft.getUuid()))
                        return ft;
        }
        return value;
    }

    /**
     * Deletes the property files (after the whole batch has been written).
     */
    public synchronized void clear() {
        for (File f : propertyFiles())
            f.delete();
        seq = 0;
    }
}
