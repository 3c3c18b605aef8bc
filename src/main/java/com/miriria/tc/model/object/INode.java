package com.miriria.tc.model.object;

import java.util.List;

/**
 * Script view of a node of the batch tree (job, batch, folder, document, page).
 */
public interface INode {

	long getId();

	/** "Job", "Batch", "Folder", "Document" or "Page". */
	String getTypeName();

	String getDescription();

	/** The node property with that name; "" when the node has none. */
	String getProperty(String name);

	/** The index class of this node, or null when it has none. */
	IIndexClass getIndexClass();

	/** The distinct index classes of this node and the nodes below it. */
	List<IIndexClass> getIndexClasses();

	List<IPage> getPages();

	int getDocumentCount();

	/** The index field with that name of this node's index class, or null. */
	IField getField(String name);

	/** The table field with that name of this node's index class, or null. */
	ITable getTable(String name);

	List<INode> getChildren();

	List<IDocument> getDocuments();
}
