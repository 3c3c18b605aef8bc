/*
 * Adapts a Batch to IBatch for scripts; only TCContext.getTCNode creates it, keeping one per node.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IBatch;

import scanclient.model.Batch;

/**
 * Wraps a Batch as an IBatch.
 */
public class TCBatch extends TCNode<Batch> implements IBatch {

    TCBatch(Batch node, TCContext ctx) {
        super(node, ctx);
    }

    public String getTypeName() {
        return "Batch";
    }
}
