/*
 * Presents a batch-tree Folder node as an IFolder; its ids, fields, pages and children all come
 * from TCNode.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IFolder;

import scanclient.model.Folder;

/**
 * Wraps a Folder as an IFolder.
 */
public class TCFolder extends TCNode<Folder> implements IFolder {

    TCFolder(Folder node, TCContext ctx) {
        super(node, ctx);
    }

    public String getTypeName() {
        return "Folder";
    }
}
