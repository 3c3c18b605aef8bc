package scanclient.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeNode;

import scanclient.model.index.DefaultNodeStorage;
import scanclient.model.index.Field;
import scanclient.model.index.IndexClass;
import scanclient.model.index.TableField;

import scanserver.model.StatsBatchSession;
import scanserver.model.StatsNodeSession;

/**
 * A node of the batch tree (Job, Batch, Folder, Document, Page). Besides the tree structure a node
 * has an identity (id, uuid), an index class, free text properties and index data. Index data is
 * read and written through a DefaultNodeStorage, which keeps it in the node properties under keys
 * starting with "idx." and the field uuid, so it travels with the node when persisted.
 * <p>
 * clone() gives a new node (new uuid, id 0) without parent and children; backup() keeps the
 * identity. Neither copies the children: see cloneChildrenFrom and duplicate.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class WNode extends WNodeBase implements UuidEntity, Unique, Cloneable {
	private static final long serialVersionUID = 1L;

	static final String IDX_PREFIX = "idx.";

	/**
	 * Page classification properties, stored as node properties.
	 */
	public enum ClsfProp {
		CLSID;

		public String propName() {
			return "clsf_" + name().toLowerCase();
		}
	}

	/**
	 * The properties map (a distinct type so the persisted form has a short alias).
	 */
	public static class NodeProperties extends LinkedHashMap<String, String> {
		private static final long serialVersionUID = 1L;

		public NodeProperties() {
		}

		public NodeProperties(Map<String, String> m) {
			super(m);
		}
	}

	private long id = 0;
	private String uuid = UuidUtil.generateUuid();
	protected String description;
	protected Date createDate = new Date();
	private IndexClass indexClass;
	private Map<String, String> properties = new NodeProperties();
	private List<NodeMetaData> dataList;
	private int pageFileNameSeq = 0;
	private boolean rejected = false;
	private String rejectReason;
	private Integer savedVersion;

	private transient DefaultNodeStorage nodeStorage;
	private transient StatsNodeSession statsNodeSession;
	private transient PropertyChangeSupport changeSupport;

	public WNode() {
	}

	// ------------------------------------------------------------------ identity

	@Override
	public long getId() {
		return id;
	}

	protected void setId(long id) {
		this.id = id;
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	private void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Integer getSavedVersion() {
		return savedVersion;
	}

	public void setSavedVersion(Integer savedVersion) {
		this.savedVersion = savedVersion;
	}

	public String getName() {
		Job job = getJob();
		String custom = job != null ? job.getCustomNodeName(this) : null;
		if (custom != null)
			return custom;
		return getClass().getSimpleName() + " " + (getNodeIndex() + 1);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public boolean isRejected() {
		return rejected;
	}

	public void setRejected(boolean rejected) {
		this.rejected = rejected;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}

	/**
	 * Priority of the node: the priority of its batch (5 without a batch).
	 */
	public int getPriority() {
		Batch batch = getBatch();
		return batch != null && batch != this ? batch.getPriority() : 5;
	}

	/** Next number for a page file name; counted on the node that names the files (the batch). */
	protected int nextPageFileNameSeq() {
		return ++pageFileNameSeq;
	}

	// ------------------------------------------------------------------ tree helpers

	/**
	 * The nearest node of the given class, starting with this node itself; null if none.
	 */
	public WNode getParentOfClass(Class<? extends WNode> cls) {
		TreeNode n = this;
		while (n != null) {
			if (cls.isInstance(n))
				return (WNode) n;
			n = n.getParent();
		}
		return null;
	}

	public Job getJob() {
		return (Job) getParentOfClass(Job.class);
	}

	public Batch getBatch() {
		return (Batch) getParentOfClass(Batch.class);
	}

	/**
	 * Position of this node among the children of its parent (0-based), -1 without a parent.
	 */
	public int getNodeIndex() {
		return parent == null ? -1 : parent.getIndex(this);
	}

	/**
	 * All pages below this node (this node included when it is a page), in tree order.
	 */
	public List<Page> getPages() {
		List<Page> pages = new ArrayList<>();
		Enumeration e = preorderEnumeration();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if (o instanceof Page)
				pages.add((Page) o);
		}
		return pages;
	}

	public int getPageCount() {
		return getPages().size();
	}

	// ------------------------------------------------------------------ index class and data

	public IndexClass getIndexClass() {
		return indexClass;
	}

	/**
	 * Sets the index class. The index data stays (it is keyed by field uuid, so it still applies
	 * to the same fields in another version of the job); callers clear it where a change of class
	 * makes it void.
	 */
	public void changeIndexClass(IndexClass newIndexClass) {
		IndexClass old = indexClass;
		indexClass = newIndexClass;
		if (old != newIndexClass) {
			firePropertyChange("indexclass", old, newIndexClass);
			if (supportsStats())
				getOrCreateStatsNodeSession().updateStats(this);
		}
	}

	/**
	 * Drops the index class and all index data.
	 */
	public void clearIndexData() {
		properties.keySet().removeIf(k -> k.startsWith(IDX_PREFIX));
		indexClass = null;
	}

	/** Index data needs user input on this node. Overridden by the node types. */
	public boolean indexingRequired() {
		return getIndexClass() != null && isVisibleFieldsExist();
	}

	/** An index class (or form type) is assigned. */
	public boolean indexingDefined() {
		return getIndexClass() != null;
	}

	/**
	 * Assigns the only possible index class when there is exactly one; the base node has no
	 * choice to make and returns its current class.
	 */
	public IndexClass assignUniqueIndexClassOfFormTypeIfOne() {
		return getIndexClass();
	}

	public boolean isVisibleFieldsExist() {
		IndexClass ic = getIndexClass();
		if (ic == null)
			return false;
		for (Field f : ic.getNonDeletedFields())
			if (!isFieldHidden(f))
				return true;
		return false;
	}

	public boolean isFieldHidden(Field field) {
		return field.isHidden();
	}

	private static final DefaultNodeStorage DEFAULT_STORAGE = new DefaultNodeStorage();

	/** The storage index data is read and written through: the one set, else the default one. */
	private DefaultNodeStorage storage() {
		return nodeStorage != null ? nodeStorage : DEFAULT_STORAGE;
	}

	public String getFieldValue(Field field) {
		return storage().getFieldAttr(this, field, DefaultNodeStorage.FieldAttr.value, -1);
	}

	public void setFieldValue(Field field, String value) {
		String old = getFieldValue(field);
		storage().setFieldAttr(this, field, DefaultNodeStorage.FieldAttr.value, -1, value);
		firePropertyChange("field", old, value);
	}

	public String getFieldValueAt(Field field, int row) {
		return storage().getFieldAttr(this, field, DefaultNodeStorage.FieldAttr.value, row);
	}

	public void setFieldValueAt(Field field, int row, String value) {
		String old = getFieldValueAt(field, row);
		storage().setFieldAttr(this, field, DefaultNodeStorage.FieldAttr.value, row, value);
		firePropertyChange("field", old, value);
	}

	/**
	 * Number of rows stored for a multi-value field: the highest row index with a value or an
	 * attribute, plus one.
	 */
	public int getFieldValueCount(Field field) {
		String prefix = IDX_PREFIX + field.getUuid() + "[";
		int count = 0;
		for (String k : properties.keySet()) {
			if (k.startsWith(prefix)) {
				int end = k.indexOf(']', prefix.length());
				if (end > 0) {
					try {
						count = Math.max(count, Integer.parseInt(k.substring(prefix.length(), end)) + 1);
					} catch (NumberFormatException e) {
						// not a row key
					}
				}
			}
		}
		return count;
	}

	/**
	 * Rows of a table: the largest row count of its columns; 0 for a null table.
	 */
	public int getTableRowCount(TableField table) {
		if (table == null)
			return 0;
		int rows = 0;
		for (Field column : table.getColumns())
			rows = Math.max(rows, getFieldValueCount(column));
		return rows;
	}

	public String getFieldExtractionPageUuid(Field field) {
		return storage().getFieldAttr(this, field, DefaultNodeStorage.FieldAttr.extractionPageUuid, -1);
	}

	public void setFieldExtractionPageUuid(Field field, String pageUuid) {
		storage().setFieldAttr(this, field, DefaultNodeStorage.FieldAttr.extractionPageUuid, -1, pageUuid);
	}

	public String getFieldExtractionPageUuidAt(Field field, int row) {
		return storage().getFieldAttr(this, field, DefaultNodeStorage.FieldAttr.extractionPageUuid, row);
	}

	public void setFieldExtractionPageUuidAt(Field field, int row, String pageUuid) {
		storage().setFieldAttr(this, field, DefaultNodeStorage.FieldAttr.extractionPageUuid, row, pageUuid);
	}

	private void putOrRemove(String key, String value) {
		if (value == null)
			properties.remove(key);
		else
			properties.put(key, value);
	}

	/**
	 * Storage the index data is read and written through while set (null: the default storage).
	 */
	public void setNodeStorage(DefaultNodeStorage nodeStorage) {
		this.nodeStorage = nodeStorage;
	}

	public DefaultNodeStorage getNodeStorage() {
		return nodeStorage;
	}

	// ------------------------------------------------------------------ properties and metadata

	public Map<String, String> getProperties() {
		return properties;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		String old = value == null ? properties.remove(name) : properties.put(name, value);
		firePropertyChange("property", old, value);
	}

	public void addProperties(Map<String, String> props) {
		if (props == null)
			return;
		properties.putAll(props);
		firePropertyChange("properties", null, properties);
	}

	public Object getPageClassificationProperty(ClsfProp prop) {
		return properties.get(prop.propName());
	}

	public void setPageClassificationProperty(ClsfProp prop, String value) {
		putOrRemove(prop.propName(), value);
	}

	public List<NodeMetaData> getAllMetaData() {
		if (dataList == null)
			dataList = new ArrayList<>();
		return dataList;
	}

	public void addMetaData(NodeMetaData data) {
		getAllMetaData().add(data);
	}

	public NodeMetaData getMetaDataByTypeAndName(NodeMetaData.Type type, String name) {
		if (dataList == null)
			return null;
		for (NodeMetaData d : dataList)
			if (d.getType() == type && (name == null || name.equals(d.getName())))
				return d;
		return null;
	}

	// ------------------------------------------------------------------ statistics

	/** Whether the node keeps usage statistics. */
	public boolean supportsStats() {
		return false;
	}

	/**
	 * The statistics of this node in the session of its batch, found by uuid or created.
	 */
	public StatsNodeSession getOrCreateStatsNodeSession() {
		if (statsNodeSession == null) {
			Batch batch = getBatch();
			StatsBatchSession bs = batch != null ? batch.getOrCreateStatsBatchSession() : null;
			if (bs == null)
				return new StatsNodeSession(this, null); // not in a batch yet: nothing to record in
			statsNodeSession = bs.getNodeStatsMappedToNodeUuid().get(getUuid());
			if (statsNodeSession == null)
				statsNodeSession = new StatsNodeSession(this, bs);
		}
		return statsNodeSession;
	}

	protected void resetStatsNodeSession() {
		statsNodeSession = null;
	}

	// ------------------------------------------------------------------ events and persistence

	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		if (changeSupport == null)
			changeSupport = new PropertyChangeSupport(this);
		changeSupport.addPropertyChangeListener(l);
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
		if (changeSupport != null)
			changeSupport.removePropertyChangeListener(l);
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		PropertyChangeSupport cs = changeSupport;
		if (cs != null)
			cs.firePropertyChange(propertyName, oldValue, newValue);
	}

	/**
	 * Writes the changed state of this node into the local store of its batch.
	 */
	public void persist() {
		Batch batch = getBatch();
		if (batch != null) {
			batch.persistProperty(this, BatchPersistHelper.Property.WNode_indexClass, indexClass);
			batch.persistProperty(this, BatchPersistHelper.Property.WNode_properties, new NodeProperties(properties));
		}
	}

	/** Applies one persisted property (see BatchPersistHelper). */
	void applyPersistedProperty(BatchPersistHelper.Property property, Object value) {
		switch (property) {
			case WNode_indexClass:
				indexClass = (IndexClass) value;
				break;
			case WNode_properties:
				properties = value != null ? new NodeProperties((Map<String, String>) value) : new NodeProperties();
				break;
			default:
				throw new IllegalArgumentException("Property " + property + " does not apply to " + getClass().getSimpleName());
		}
	}

	/**
	 * Restores what deserialization leaves unset: the parent links of the children and the
	 * collections of older files.
	 */
	protected Object readResolve() throws ObjectStreamException {
		if (properties == null)
			properties = new NodeProperties();
		if (children != null)
			for (Object c : children)
				if (c instanceof WNodeBase) // JSON reading wraps list items until the whole graph is read
					((WNodeBase) c).parent = this;
		return this;
	}

	// ------------------------------------------------------------------ copies

	/**
	 * Throws when the node cannot be merged with another one; the base node has no restriction.
	 */
	protected void assertCanMerge() {
	}

	/**
	 * Copy with the same identity, without parent and children.
	 */
	public WNode backup() {
		try {
			WNode n = (WNode) super.clone();
			n.parent = null;
			n.children = null;
			n.properties = new NodeProperties(properties);
			n.dataList = dataList != null ? new ArrayList<>(dataList) : null;
			n.statsNodeSession = null;
			n.changeSupport = null;
			n.nodeStorage = null;
			return n;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A new node (new uuid, id 0, not saved) with the data of this one, without parent and
	 * children.
	 */
	@Override
	public WNode clone() {
		WNode n = backup();
		n.id = 0;
		n.uuid = UuidUtil.generateUuid();
		n.savedVersion = null;
		if (n.dataList != null) {
			List<NodeMetaData> l = new ArrayList<>(n.dataList.size());
			for (NodeMetaData d : n.dataList)
				l.add(d.clone());
			n.dataList = l;
		}
		return n;
	}

	/**
	 * Same as clone(): a flat copy without children.
	 */
	public WNode flatClone() {
		return clone();
	}

	/**
	 * A new node with copies of all nodes below; index data only when asked.
	 */
	public WNode duplicate(boolean duplicateIndexData) {
		WNode result = clone();
		if (!duplicateIndexData)
			result.clearIndexData();
		for (int i = 0; i < getChildCount(); i++)
			result.add(((WNode) getChildAt(i)).duplicate(duplicateIndexData));
		return result;
	}

	/**
	 * Appends clones of all nodes below other to this node, keeping the structure. Returns the map
	 * from each copied node to its clone.
	 */
	public Map<WNode, WNode> cloneChildrenFrom(WNode other) {
		Map<WNode, WNode> map = new HashMap<>();
		for (int i = 0; i < other.getChildCount(); i++) {
			WNode child = (WNode) other.getChildAt(i);
			WNode copy = child.clone();
			add(copy);
			map.put(child, copy);
			map.putAll(copy.cloneChildrenFrom(child));
		}
		return map;
	}

	@Override
	public String toString() {
		return getName();
	}
}
