package com.miriria.tc.model.object;

/**
 * Script view of a folder class.
 */
public interface IFolderClass extends IIndexClass {
}
