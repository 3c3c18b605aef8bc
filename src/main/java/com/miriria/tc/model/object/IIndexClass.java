package com.miriria.tc.model.object;

/**
 * Script view of an index class (batch, folder or document class).
 */
public interface IIndexClass {

	String getName();
}
