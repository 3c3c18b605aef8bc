package com.miriria.tc.model.object;

/**
 * Script view of a document class.
 */
public interface IDocumentClass extends IIndexClass {
}
