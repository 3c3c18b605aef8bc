/*
 * Collects the stats recorded for one node during an import session: its identity and position
 * under its parent, index class and form type ids, page count, child add, delete and replace
 * counters, keystrokes and the number of distinct fields the user modified. Identity fields are
 * filled either from a live WNode or from a StatsBatchPreSessionData.NodeRec through the two
 * updateStats overloads. The WNode constructor fills these fields and then registers the instance
 * with its StatsBatchSession, which keys node stats by nodeUuid. Modified fields are tracked in a
 * transient set whose size drives userModifiedFieldCount, and readResolve rebuilds that set after
 * Java deserialization.
 */
package scanserver.model;

import java.io.ObjectStreamException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.Document;
import scanclient.model.WNode;
import scanclient.model.index.Field;

/**
 * Represents the set of stats which accumulate for a single node over the
 * course of an ImportSession.
 */
public class StatsNodeSession extends AbstractUuidEntity {

	private static Logger logger = Logger.getLogger(StatsNodeSession.class);

	/**
	 * Batch session this instance is a member of.
	 */
	private StatsBatchSession batchSession = null;

	/**
	 * This node's index relative to siblings
	 */
	public int nodeIndex = -1;

	/**
	 * Database ID for the WNode and Document models
	 */
	public long nodeId = 0;

	/**
	 * Internal UUID field for the WNode and Document models
	 */
	public String nodeUuid = null;

	public long parentNodeId = 0;

	public long indexClassId = 0;
	public long formTypeId = 0;

	public long parentIndexClassId = 0;

	public int childrenAdded = 0;
	public int childrenDeleted = 0;
	public int childrenReplaced = 0;

	public boolean nodeDeleted = false;

	public int pageCount = 0;

	/**
	 * Number of distinct fields modified by the user on this node.
	 */
	public int userModifiedFieldCount = 0;

	/**
	 * quantity of manual keyboard or paste inserts
	 */
	public int keyStrokes = 0;

	public int invalidFieldCount = 0;

	public String nodeType;

	public String parentNodeType;
	/*
	 * Imported items attached to this node
	 */
	private Set<StatsImportedItem> importedItems = new HashSet<>();

	/*
	 * Fields modified in this session; only the number of distinct fields is
	 * recorded, not the number of changes per field. Not serialized.
	 */
	private transient Set<Field> modifiedFields = new HashSet<>();

	/**
	 * The count is recomputed as the set's size, not incremented, so modifying the same field
	 * twice leaves it unchanged and logs nothing; any value given through
	 * setUserModifiedFieldCount is overwritten on the next call.
	 */
	public void addModifiedField(Field field) {
		// user made a modification to a single field
		boolean added = modifiedFields.add(field);
		this.userModifiedFieldCount = modifiedFields.size();
		if (added && logger.isDebugEnabled()) {
			logger.debug(String.format("Field modified: '%s', modifiedFieldCount=%d", //
					field.getName(), userModifiedFieldCount));
		}
	}

	/* ******************************* KEY STROKES *****************************************************
	 * Counts characters inserted into fields, whether typed or pasted.
	 */

	/**
	 * protect the field -- use the methods for getting to the value
	 */
	@SuppressWarnings("unused")
	private int getKeyStrokes() {
		return keyStrokes;
	}

	@SuppressWarnings("unused")
	private void setKeyStrokes(int keyStrokes) {
		this.keyStrokes = keyStrokes;
	}

	/**
	 * Adds the given number of characters as is; the trace message is built only when trace
	 * logging is on, so String.format costs nothing otherwise.
	 */
	public void incrementKeyStrokes(int strokeCount) {
		keyStrokes += strokeCount;
		if (logger.isTraceEnabled()) {
			logger.trace(String.format("incrementKeyStrokes: count=%d, keyStrokes=%d", strokeCount, keyStrokes));
		}
	}

	/* ******************************* END KEY STROKES *****************************************************/

	@SuppressWarnings("unused")
	public StatsNodeSession() {
	}

	/**
	 * Java deserialization leaves this transient set null and skips field initializers, so an
	 * empty set is put back before addModifiedField can be used. The restored
	 * userModifiedFieldCount is kept, but the next addModifiedField resets it to the new set's
	 * size: a restored count of 3 becomes 1 after one field is added.
	 */
	protected Object readResolve() throws ObjectStreamException {
		modifiedFields = new HashSet<>();
		return this;
	}

	/**
	 * Fills the stats from the node before joining the batch session, so the instance enters the
	 * session's set already carrying the node's UUID; with a null session it stays unattached.
	 */
	public StatsNodeSession(WNode node, StatsBatchSession session) {
		batchSession = session;
		updateStats(node);
		if (null != batchSession) {
			batchSession.addNodeStats(this);
		}
	}

	public StatsBatchSession getStatsBatchSession() {
		return batchSession;
	}

	/**
	 * Only changes this back-reference; the instance is neither added to nor removed from either
	 * session's node stats.
	 */
	public void setStatsBatchSession(StatsBatchSession batchSession) {
		this.batchSession = batchSession;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public int getNodeIndex() {
		return nodeIndex;
	}

	public void setNodeIndex(int nodeIndex) {
		this.nodeIndex = nodeIndex;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public long getParentNodeId() {
		return parentNodeId;
	}

	public void setParentNodeId(long parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	public String getParentNodeType() {
		return parentNodeType;
	}

	public void setParentNodeType(String parentNodeType) {
		this.parentNodeType = parentNodeType;
	}

	public long getIndexClassId() {
		return indexClassId;
	}

	public void setIndexClassId(long indexClassId) {
		this.indexClassId = indexClassId;
	}

	public long getFormTypeId() {
		return formTypeId;
	}

	public void setFormTypeId(long formTypeId) {
		this.formTypeId = formTypeId;
	}

	public long getParentIndexClassId() {
		return parentIndexClassId;
	}

	public void setParentIndexClassId(long parentIndexClassId) {
		this.parentIndexClassId = parentIndexClassId;
	}

	public int getChildrenAdded() {
		return childrenAdded;
	}

	public void setChildrenAdded(int childrenAdded) {
		this.childrenAdded = childrenAdded;
	}

	public int getChildrenDeleted() {
		return childrenDeleted;
	}

	public void setChildrenDeleted(int childrenDeleted) {
		this.childrenDeleted = childrenDeleted;
	}

	public int getChildrenReplaced() {
		return childrenReplaced;
	}

	public void setChildrenReplaced(int childrenReplaced) {
		this.childrenReplaced = childrenReplaced;
	}

	public void incrementChildrenAdded(int childrenAdded) {
		this.childrenAdded += childrenAdded;
	}

	public void incrementChildrenDeleted(int childrenDeleted) {
		this.childrenDeleted += childrenDeleted;
	}

	public void incrementChildrenReplaced(int childrenReplaced) {
		this.childrenReplaced += childrenReplaced;
	}

	public boolean isNodeDeleted() {
		return nodeDeleted;
	}

	public void setNodeDeleted(boolean nodeDeleted) {
		this.nodeDeleted = nodeDeleted;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getUserModifiedFieldCount() {
		return userModifiedFieldCount;
	}

	public void setUserModifiedFieldCount(int modifiedFieldCount) {
		this.userModifiedFieldCount = modifiedFieldCount;
	}

	public int getInvalidFieldCount() {
		return invalidFieldCount;
	}

	public void setInvalidFieldCount(int invalidFieldCount) {
		this.invalidFieldCount = invalidFieldCount;
	}

	private Set<StatsImportedItem> getImportedItems() {
		return importedItems;
	}

	private void setImportedItems(Set<StatsImportedItem> importedItems) {
		this.importedItems = importedItems;
	}

	/**
	 * Null items are ignored, and duplicates follow HashSet equality.
	 */
	public void addImportedItem(StatsImportedItem importedItem) {
		if (null != importedItem)
			importedItems.add(importedItem);
	}

	/**
	 * Copies the record's values straight in, with pageCount taken as the number of page UUIDs;
	 * unlike the WNode overload it does not check that nodeUuid matches an earlier one.
	 */
	public void updateStats(StatsBatchPreSessionData.NodeRec nodeRec) {
		nodeUuid = nodeRec.uuid;
		nodeId = nodeRec.id;
		nodeIndex = nodeRec.index;
		parentNodeId = nodeRec.parentId;
		indexClassId = nodeRec.indexClassId;
		formTypeId = nodeRec.formTypeId;
		parentIndexClassId = nodeRec.parentIndexClassId;
		pageCount = nodeRec.pageUUIDs.size();
		nodeType = nodeRec.nodeType;
		parentNodeType = nodeRec.parentNodeType;
	}

	public void updateStats(WNode node) {
		// Once bound, an instance only accepts the same node again: a node with another UUID
		// throws RuntimeException, while the same node simply refreshes every field.
		if (nodeUuid != null && !nodeUuid.equals(node.getUuid())) {
			throw new RuntimeException("instance has been associated with a different wnode");
		}
		nodeUuid = (null != node) ? node.getUuid() : null;
		nodeId = (null != node) ? node.getId() : 0;
		// A parent counts only when getParent() returns a WNode; otherwise nodeIndex is -1,
		// parentNodeId and parentIndexClassId are 0 and parentNodeType is null.
		WNode parentNode = (null != node && node.getParent() instanceof WNode) ? (WNode) node.getParent() : null;
		nodeIndex = (null != parentNode) ? node.getNodeIndex() : -1;
		parentNodeId = (null != parentNode) ? parentNode.getId() : 0;
	
		indexClassId = (null != node && null != node.getIndexClass()) ? node.getIndexClass().getId() : 0;
		// Only a Document carries a form type; any other node, or a Document without one, gets 0.
		formTypeId = (node instanceof Document && null != ((Document)node).getFormType()) 
				? ((Document)node).getFormType().getId() : 0;

		parentIndexClassId = (null != parentNode && null != parentNode.getIndexClass())
				? parentNode.getIndexClass().getId() : 0;
		pageCount = (null != node) ? node.getPageCount() : 0;
		// Uses the runtime class's simple name, so a node whose class is Document yields
		// "Document".
		nodeType = (null != node) ? node.getClass().getSimpleName() : null;
		parentNodeType = (null != parentNode) ? parentNode.getClass().getSimpleName() : null;
	}
}
