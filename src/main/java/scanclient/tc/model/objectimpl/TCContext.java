package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IIndexClass;
import com.miriria.tc.model.object.IPageAnnotation;
import com.miriria.tc.model.object.IScanProfile;
import com.miriria.tc.model.object.IUser;
import com.miriria.tc.model.object.UnmodifiableException;
import com.miriria.tc.model.object.UnsupportedEnvironmentException;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.ScanProfile;
import scanclient.model.WNode;
import scanclient.model.annotations.Annotation;
import scanclient.model.auth.User;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.Field;
import scanclient.model.index.FolderClass;
import scanclient.model.index.IndexClass;
import scanclient.model.index.TableField;

import daltetec.model.PageFileProvider;
import daltetec.model.PageImageProvider;
import daltetec.model.RuntimeEnv;

/**
 * The context a user script runs in: the environment (client, server or import daemon), whether the
 * script may change the batch, the image and file providers, and the factory of the script wrappers.
 * Each model node gets one wrapper per context.
 */
public class TCContext {

    private final RuntimeEnv scriptEnvironment;
    private final boolean readOnly;
    private PageImageProvider pageImageProvider;
    private PageFileProvider pageFileProvider;
    private final Map<WNode, TCNode<?>> nodes = new IdentityHashMap<WNode, TCNode<?>>();

    public TCContext(RuntimeEnv scriptEnvironment, boolean readOnly) {
        this.scriptEnvironment = scriptEnvironment;
        this.readOnly = readOnly;
    }

    public RuntimeEnv getScriptEnvironment() {
        return scriptEnvironment;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Throws UnmodifiableException with the message when the context is read-only, or when the node
     * lies in a document treated as read-only.
     */
    public void modifyCheck(WNode node, String message) {
        if (readOnly)
            throw new UnmodifiableException(message);
        WNode doc = (node instanceof Document) ? node : (node != null ? node.getParentOfClass(Document.class) : null);
        if (doc != null && ((Document) doc).treatedAsReadOnly())
            throw new UnmodifiableException(message);
    }

    /**
     * Throws UnsupportedEnvironmentException with the message unless the script runs in one of the
     * allowed environments.
     */
    public void environmentCheck(String message, RuntimeEnv... allowed) {
        if (!Arrays.asList(allowed).contains(scriptEnvironment))
            throw new UnsupportedEnvironmentException(message);
    }

    public PageImageProvider getPageImageProvider() {
        return pageImageProvider;
    }

    public void setPageImageProvider(PageImageProvider pageImageProvider) {
        this.pageImageProvider = pageImageProvider;
    }

    public PageFileProvider getPageFileProvider() {
        return pageFileProvider;
    }

    public void setPageFileProvider(PageFileProvider pageFileProvider) {
        this.pageFileProvider = pageFileProvider;
    }

    /**
     * The wrapper of the node (a TCJob, TCBatch, TCFolder, TCDocument or TCPage); null for null.
     */
    public TCNode<?> getTCNode(WNode node) {
        if (node == null)
            return null;
        TCNode<?> tc = nodes.get(node);
        if (tc == null) {
            if (node instanceof Page)
                tc = new TCPage((Page) node, this);
            else if (node instanceof Document)
                tc = new TCDocument((Document) node, this);
            else if (node instanceof Folder)
                tc = new TCFolder((Folder) node, this);
            else if (node instanceof Batch)
                tc = new TCBatch((Batch) node, this);
            else if (node instanceof Job)
                tc = new TCJob((Job) node, this);
            else
                throw new IllegalArgumentException("Unsupported node type: " + node.getClass().getName());
            nodes.put(node, tc);
        }
        return tc;
    }

    public IScanProfile newTCScanProfile(ScanProfile scanProfile) {
        return scanProfile != null ? new TCScanProfile(scanProfile, this) : null;
    }

    /**
     * A TCBatchClass, TCFolderClass or TCDocumentClass after the kind of index class; null for null.
     */
    public IIndexClass newTCIndexClass(IndexClass indexClass) {
        if (indexClass instanceof BatchClass)
            return new TCIndexClass.TCBatchClass(indexClass, this);
        if (indexClass instanceof FolderClass)
            return new TCIndexClass.TCFolderClass(indexClass, this);
        if (indexClass instanceof DocumentClass)
            return new TCIndexClass.TCDocumentClass(indexClass, this);
        return indexClass != null ? new TCIndexClass(indexClass, this) : null;
    }

    public IUser newTCUser(User user) {
        return user != null ? new TCUser(user, this) : null;
    }

    public TCField newTCField(WNode node, Field field) {
        return new TCField(node, field, this);
    }

    public TCTable newTCTable(WNode node, TableField table) {
        return new TCTable(node, table, this);
    }

    /**
     * Pixel conversions use the page's image size and its horizontal resolution (pixels per point =
     * dpi / 72).
     */
    public IPageAnnotation newTCPageAnnotation(Annotation annotation, Page page) {
        return new TCPageAnnotation(annotation, page.getImageWidth(), page.getImageHeight(), page.getDpiX() / 72.0, this);
    }
}
