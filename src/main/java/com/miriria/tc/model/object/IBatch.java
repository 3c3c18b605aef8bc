package com.miriria.tc.model.object;

/**
 * Script view of a batch.
 */
public interface IBatch extends INode {
}
