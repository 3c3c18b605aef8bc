package com.miriria.tc.model.object;

/**
 * Script view of a document.
 */
public interface IDocument extends INode {
}
