package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IDocument;
import com.miriria.tc.model.object.IIndexClass;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.ITable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreeNode;

import scanclient.model.Document;
import scanclient.model.Page;
import scanclient.model.WNode;
import scanclient.model.index.Field;
import scanclient.model.index.IndexClass;
import scanclient.model.index.TableField;

/**
 * Base of the wrappers of batch-tree nodes. Lists are built on each call from the wrapped node.
 */
public abstract class TCNode<E extends WNode> extends TCObject<E> implements INode {

    protected final E node;
    private final Map<String, TCField> fields = new HashMap<String, TCField>();

    public TCNode(E node, TCContext ctx) {
        super(ctx);
        this.node = node;
    }

    @Override
    public E getWrappedObject() {
        return node;
    }

    public long getId() {
        return node.getId();
    }

    public String getDescription() {
        return node.getDescription();
    }

    public String getProperty(String name) {
        String value = node.getProperty(name);
        return value != null ? value : "";
    }

    public IIndexClass getIndexClass() {
        return ctx.newTCIndexClass(node.getIndexClass());
    }

    public List<IIndexClass> getIndexClasses() {
        Set<IndexClass> ics = new LinkedHashSet<IndexClass>();
        for (Enumeration<TreeNode> e = node.breadthFirstEnumeration(); e.hasMoreElements();) {
            IndexClass ic = ((WNode) e.nextElement()).getIndexClass();
            if (ic != null)
                ics.add(ic);
        }
        List<IIndexClass> ret = new ArrayList<IIndexClass>(ics.size());
        for (IndexClass ic : ics)
            ret.add(ctx.newTCIndexClass(ic));
        return ret;
    }

    public List<IPage> getPages() {
        List<IPage> ret = new ArrayList<IPage>();
        for (Page p : node.getPages())
            ret.add((IPage) ctx.getTCNode(p));
        return ret;
    }

    public int getDocumentCount() {
        return getDocuments().size();
    }

    /**
     * The field of the node's index class with that name, or null. The same wrapper comes back for a
     * name, so table columns read through it see the node's values.
     */
    public TCField getField(String name) {
        TCField f = fields.get(name);
        if (f == null) {
            IndexClass ic = node.getIndexClass();
            Field field = (ic != null) ? ic.getFieldByName(name) : null;
            if (field == null)
                return null;
            f = ctx.newTCField(node, field);
            fields.put(name, f);
        }
        return f;
    }

    /** The table field of the node's index class with that name, or null. */
    public ITable getTable(String name) {
        IndexClass ic = node.getIndexClass();
        TableField table = (ic != null) ? ic.getTableFieldByName(name) : null;
        return (table != null) ? ctx.newTCTable(node, table) : null;
    }

    public List<INode> getChildren() {
        List<INode> ret = new ArrayList<INode>(node.getChildCount());
        for (int i = 0; i < node.getChildCount(); i++)
            ret.add(ctx.getTCNode((WNode) node.getChildAt(i)));
        return ret;
    }

    /** The documents in this node's subtree, the node itself included when it is one. */
    public List<IDocument> getDocuments() {
        List<IDocument> ret = new ArrayList<IDocument>();
        for (Enumeration<TreeNode> e = node.breadthFirstEnumeration(); e.hasMoreElements();) {
            TreeNode n = e.nextElement();
            if (n instanceof Document)
                ret.add((IDocument) ctx.getTCNode((WNode) n));
        }
        return ret;
    }
}
