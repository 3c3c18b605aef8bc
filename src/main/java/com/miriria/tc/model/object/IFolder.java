package com.miriria.tc.model.object;

/**
 * Script view of a folder.
 */
public interface IFolder extends INode {
}
