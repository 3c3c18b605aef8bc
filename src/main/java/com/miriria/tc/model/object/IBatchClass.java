package com.miriria.tc.model.object;

/**
 * Script view of a batch class.
 */
public interface IBatchClass extends IIndexClass {
}
