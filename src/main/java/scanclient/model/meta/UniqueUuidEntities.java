/*
 * Reads and restores identity and version state on UuidEntity objects found in an object graph.
 * Pickers decide which scanned objects count, Getter reads their state into maps with fixed key
 * names, and Setter writes such maps back by matching uuids. The keys Getter writes are the ones
 * Setter reads. doRemoteAndUpdate runs a round trip: it scans for picked objects, sends the whole
 * object as XML through an IDoRemote, parses the reply into state maps and applies them.
 */
package scanclient.model.meta;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import scanclient.comm.NodeUploadInfo;
import scanclient.model.Job;
import scanclient.model.Unique;
import scanclient.model.UuidEntity;
import scanclient.model.VersionedEntity;
import scanclient.model.WNode;
import scanclient.util.ObjUtils;

/**
 * STUFF FOR WORKING WITH UUID ENTITIES
 *
 */
public class UniqueUuidEntities
	{
	/**
	 * These hold no per-call data and are shared by every caller; Setter is built per call because
	 * it holds the reply data.
	 */
	private static final ObjectPicker pickerZeroIDs;
	private static final ObjectPicker pickerAllIDs;
	private static final ObjectStateGetter getter;

	static
		{
		pickerZeroIDs = new Picker(false);
		pickerAllIDs = new Picker(true);
		getter = new Getter();
		}

	private UniqueUuidEntities()
		{
		}

	public static ObjectPicker picker(boolean allids)
		{
		if (allids)
			return pickerAllIDs;
		return pickerZeroIDs;
		}

	public static ObjectPicker picker()
		{
		return picker(false);
		}

	public static ObjectStateGetter getter()
		{
		return getter;
		}

	public static ObjectStateSetter setter(Collection<Map<String, ?>> remdata)
		{
		return new Setter(remdata);
		}

	//---------------------------------------------------------------------------------------------------------------------
	// INTERNAL CLASS DEFINITIONS
	//---------------------------------------------------------------------------------------------------------------------
	private static class Picker implements ObjectPicker
		{
		boolean allIDs = false;

		public Picker(boolean allids)
			{
			this.allIDs = allids;
			}

		@Override
		public boolean pickObject(Object obj)
			{
			if (obj instanceof UuidEntity)
				{
				// THE VALUE IS NOT NEEDED, ONLY THE GETTER CALL
				((UuidEntity) obj).getUuid();

				// With allIDs false, only Unique entities whose id is still 0 are picked; a
				// UuidEntity that is not Unique is never picked in that mode.
				if (allIDs || ((obj instanceof Unique) && (((Unique) obj).getId() == 0)))
					return true;
				}

			return false;
			}
		}
	//---------------------------------------------------------------------------------------------------------------------

	private static class Getter implements ObjectStateGetter
		{
		@Override
		public Map<String, Object> getObjectState(Object obj)
			{
			// Only keys for the types obj implements are present; an object that is none of them
			// yields an empty map.
			Map<String, Object> state = new HashMap<>();

			if (obj instanceof UuidEntity)
				state.put("uuid", ((UuidEntity) obj).getUuid());

			if (obj instanceof Unique)
				state.put("uniqueId", ((Unique) obj).getId());

			if (obj instanceof VersionedEntity)
				state.put("version", ((VersionedEntity) obj).getVersion());

			if (obj instanceof WNode)
				state.put("savedVersion", ((WNode) obj).getSavedVersion());

			if (obj instanceof Job)
				{
				state.put("jobInstanceId", ((Job) obj).getInstanceId());
				state.put("jobLastModified", ((Job) obj).getLastModified());
				}

			if (obj instanceof NodeUploadInfo)
				{
				state.put("procVersion", ((NodeUploadInfo) obj).getProcessVersion());
				state.put("nodeId", ((NodeUploadInfo) obj).getNodeId());
				state.put("batchId", ((NodeUploadInfo) obj).getBatchId());
				}

			return state;
			}
		}
	//---------------------------------------------------------------------------------------------------------------------

	//---------------------------------------------------------------------------------------------------------------------
	private static class Setter implements ObjectStateSetter
		{
		private final Map<String, Map<String, ?>> uuidMap;

		private Setter(Collection<Map<String, ?>> remdata)
			{
			// Sized so a HashMap with its default 0.75 load factor holds every entry without
			// resizing: 6 maps give ceil(6 / 0.75) = 8 buckets, whose threshold is exactly 6.
			final int capacity = (int) Math.ceil(remdata.size() / 0.75);

			this.uuidMap = new HashMap<>(capacity);

			// Maps sharing a uuid overwrite each other, so the last one wins.
			for (Map<String, ?> m : remdata)
				uuidMap.put((String) m.get("uuid"), m);
			}

		@Override
		public void setObjectState(Object obj)
			{
			final Map<String, ?> rm;

			// obj must be a UuidEntity or the cast throws; an object whose uuid is absent from the
			// reply is left unchanged.
			rm = uuidMap.get(((UuidEntity) obj).getUuid());

			if (rm == null)
				return;

			// uniqueId may be any Number. The other values must already be the exact boxed types
			// cast below, because the casts do not convert: Integer for version, savedVersion and
			// procVersion, and Long for jobInstanceId, nodeId and batchId.
			if (obj instanceof Unique)
				EntityPropertySetters.setId((Unique) obj, ((Number) rm.get("uniqueId")).longValue());

			if (obj instanceof VersionedEntity)
				EntityPropertySetters.setVersion((VersionedEntity) obj, (Integer) rm.get("version"));

			if (obj instanceof WNode)
				((WNode) obj).setSavedVersion((Integer) rm.get("savedVersion"));

			if (obj instanceof Job)
				{
				((Job) obj).setInstanceId((Long) rm.get("jobInstanceId"));
				((Job) obj).setLastModified((Date) rm.get("jobLastModified"));
				}

			if (obj instanceof NodeUploadInfo)
				{
				((NodeUploadInfo) obj).setProcessVersion((Integer) rm.get("procVersion"));
				((NodeUploadInfo) obj).setNodeId((Long) rm.get("nodeId"));
				((NodeUploadInfo) obj).setBatchId((Long) rm.get("batchId"));
				}
			}
		}

	//---------------------------------------------------------------------------------------------------------------------

	public interface IDoRemote
		{
		/**
		 * Receives the request as XML text and returns the reply text, which must decode to a
		 * collection of state maps.
		 */
		public String doRemote(String requestData);
		}

	@SuppressWarnings("unchecked")
	public static void doRemoteAndUpdate(Object obj, IDoRemote remote)
		{
		// picker() selects only entities with a zero id, so only those can receive state from the
		// reply.
		ObjectScanner scanner = new ObjectScanner(obj, picker());
		scanner.scan();

		scanner.setStateOnPickedObjects(setter((Collection<Map<String, ?>>) ObjUtils.objFromXml(remote.doRemote(ObjUtils.objToXml(obj)))));
		}

	public static Collection<Map<String, Object>> getEntityStates(Object obj, boolean allids)
		{
		// A null object yields null, not an empty collection.
		if (obj == null)
			return null;

		ObjectScanner scanner = new ObjectScanner(obj, picker(allids));
		scanner.scan();
		return scanner.getPickedObjectsState(getter());
		}

	}
