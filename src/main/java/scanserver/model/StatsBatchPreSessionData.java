package scanserver.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The shape of a batch as stored before a work session starts: one record per node (identity,
 * position, classes, pages). Node statistics of the session are compared against it.
 */
public class StatsBatchPreSessionData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * One node as it was before the session.
	 */
	public static class NodeRec implements Serializable {
		private static final long serialVersionUID = 1L;

		public String uuid;
		public long id;
		public int index;
		public long parentId;
		public long indexClassId;
		public long formTypeId;
		public long parentIndexClassId;
		public Collection<String> pageUUIDs = new ArrayList<>();
		public String nodeType;
		public String parentNodeType;
	}

	private long batchId;
	private final Map<String, NodeRec> nodes = new HashMap<>();

	public StatsBatchPreSessionData() {
	}

	public StatsBatchPreSessionData(long batchId) {
		this.batchId = batchId;
	}

	public long getBatchId() {
		return batchId;
	}

	public void addNode(NodeRec rec) {
		nodes.put(rec.uuid, rec);
	}

	public NodeRec getNode(String uuid) {
		return nodes.get(uuid);
	}

	public Collection<NodeRec> getNodes() {
		return nodes.values();
	}
}
