/*
 * Wraps an IndexClass as a read-only IIndexClass. The three nested subclasses add no behaviour of
 * their own. They only add the batch, folder or document class interface, so which constructor the
 * caller picks fixes the kind the wrapper reports.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IBatchClass;
import com.miriria.tc.model.object.IDocumentClass;
import com.miriria.tc.model.object.IFolderClass;
import com.miriria.tc.model.object.IIndexClass;

import scanclient.model.index.IndexClass;

/**
 * Read-only view of an index class; the nested classes mark its kind.
 */
public class TCIndexClass extends TCObject<IndexClass> implements IIndexClass {

    private final IndexClass indexClass;

    /**
     * The constructor is package-private, so wrappers are made only from this package. The index
     * class is stored as given, with no null check.
     */
    TCIndexClass(IndexClass indexClass, TCContext ctx) {
        super(ctx);
        this.indexClass = indexClass;
    }

    @Override
    public IndexClass getWrappedObject() {
        return indexClass;
    }

    public String getName() {
        return indexClass.getName();
    }

    public static class TCBatchClass extends TCIndexClass implements IBatchClass {
        TCBatchClass(IndexClass indexClass, TCContext ctx) {
            super(indexClass, ctx);
        }
    }

    public static class TCFolderClass extends TCIndexClass implements IFolderClass {
        TCFolderClass(IndexClass indexClass, TCContext ctx) {
            super(indexClass, ctx);
        }
    }

    public static class TCDocumentClass extends TCIndexClass implements IDocumentClass {
        TCDocumentClass(IndexClass indexClass, TCContext ctx) {
            super(indexClass, ctx);
        }
    }
}
