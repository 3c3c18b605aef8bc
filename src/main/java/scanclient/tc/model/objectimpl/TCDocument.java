/*
 * Adapts a Document to IDocument for scripts; TCContext.getTCNode creates it and reuses one
 * wrapper per node.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IDocument;

import scanclient.model.Document;

/**
 * Wraps a Document as an IDocument.
 */
public class TCDocument extends TCNode<Document> implements IDocument {

    TCDocument(Document node, TCContext ctx) {
        super(node, ctx);
    }

    public String getTypeName() {
        return "Document";
    }
}
