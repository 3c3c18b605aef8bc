/*
 * Holds one batch-list row as public mutable fields, read through the IBatchInfo getters and a few
 * extra accessors. The nested XStream converter reads and writes those fields by reflection. It
 * collects every non-static declared field once, writes each non-null value as a child element
 * named after its field, and on reading matches element names back to fields. Field names are
 * therefore the XML element names.
 */
package scanclient.comm;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.miriria.utils.batchfilter.IBatchInfo;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import scanclient.model.auth.perm.CustomPermission;

/**
 * One row of the batch list: a batch, or a folder/document worked on separately, with the state of
 * its workflow step. The public fields are read by name (batch filters evaluate them by
 * reflection).
 */
public class BatchInfo implements IBatchInfo, Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String uuid;
	/**
	 * Stored as the constant's name. getType turns it back with valueOf, which throws
	 * IllegalArgumentException for any text that is not an exact Type constant name.
	 */
	public String nodeType = Type.Batch.name();
	public long batchId;
	public String batchName;
	public String batchDescription;
	public Date batchCreated;
	public String description;
	public Date created;
	/**
	 * Also applies after unmarshal when the XML has no priority element, because unmarshal starts
	 * from a new BatchInfo.
	 */
	public int priority = 5;
	public String status;
	public long jobId;
	public long masterJobId;
	public long jobInstanceId;
	public String jobName;
	public String currentStepName;
	public String activity;
	public String stepState;
	public CustomPermission currentStepPermission;
	public long createUserId;
	public String createUserUsername;
	public boolean privat;
	public long lockUserId;
	public String lockUserUsername;
	public String customString1;
	public String customString2;
	public String customString3;
	public Long customInt1;
	public Long customInt2;
	public Long customInt3;
	public Double customDecimal1;
	public Double customDecimal2;
	public Double customDecimal3;
	public Date customDate1;
	public Date customDate2;
	public Date customDate3;

	/** A batch still being made on a client, not yet known to the server. */
	public boolean isNewBatch() {
		return batchId == 0;
	}

	/** Some user has the node open. */
	public boolean isLocked() {
		return lockUserId != 0;
	}

	public boolean isPrivat() {
		return privat;
	}

	public long getJobInstanceId() {
		return jobInstanceId;
	}

	public long getCreateUserId() {
		return createUserId;
	}

	public CustomPermission getCurrentStepPermission() {
		return currentStepPermission;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public Type getType() {
		// A null nodeType gives a null type, as after reading XML that has no nodeType element.
		return nodeType != null ? Type.valueOf(nodeType) : null;
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	@Override
	public long getBatchId() {
		return batchId;
	}

	@Override
	public Date getBatchCreateDate() {
		return batchCreated;
	}

	@Override
	public Date getCreateDate() {
		return created;
	}

	@Override
	public String getBatchName() {
		return batchName;
	}

	@Override
	public String getBatchDescription() {
		return batchDescription;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public long getJobId() {
		return jobId;
	}

	@Override
	public long getMasterJobId() {
		return masterJobId;
	}

	@Override
	public String getJobName() {
		return jobName;
	}

	@Override
	public String getCurrentStepName() {
		return currentStepName;
	}

	@Override
	public String getBatchStatus() {
		return status;
	}

	@Override
	public String getCustomString1() {
		return customString1;
	}

	@Override
	public String getCustomString2() {
		return customString2;
	}

	@Override
	public String getCustomString3() {
		return customString3;
	}

	@Override
	public Long getCustomInt1() {
		return customInt1;
	}

	@Override
	public Long getCustomInt2() {
		return customInt2;
	}

	@Override
	public Long getCustomInt3() {
		return customInt3;
	}

	@Override
	public Double getCustomDecimal1() {
		return customDecimal1;
	}

	@Override
	public Double getCustomDecimal2() {
		return customDecimal2;
	}

	@Override
	public Double getCustomDecimal3() {
		return customDecimal3;
	}

	@Override
	public Date getCustomDate1() {
		return customDate1;
	}

	@Override
	public Date getCustomDate2() {
		return customDate2;
	}

	@Override
	public Date getCustomDate3() {
		return customDate3;
	}

	@Override
	public String toString() {
		// A missing batchName prints as "null". The description is appended only when set, e.g.
		// "Scan1 / Invoices".
		return batchName + (description != null ? " / " + description : "");
	}

	/**
	 * Compact XML form for batch lists: one child element per field, null fields left out.
	 */
	public static class XStreamConverter implements Converter {
		/**
		 * The JDK does not specify the order of getDeclaredFields, so element order in the XML may
		 * vary. unmarshal matches by name, so order does not matter there.
		 */
		private static final List<Field> FIELDS = new ArrayList<>();

		static {
			// Every instance field here is public, so Field.get and set work without
			// setAccessible. The static serialVersionUID is skipped.
			for (Field f : BatchInfo.class.getDeclaredFields())
				if (!Modifier.isStatic(f.getModifiers()))
					FIELDS.add(f);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public boolean canConvert(Class type) {
			return type == BatchInfo.class;
		}

		@Override
		public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
			try {
				for (Field f : FIELDS) {
					Object v = f.get(source);
					// Field.get boxes primitives, so they are never null: long, int and boolean
					// fields are always written, zeros included.
					if (v == null)
						continue;
					writer.startNode(f.getName());
					context.convertAnother(v);
					writer.endNode();
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
			BatchInfo info = new BatchInfo();
			// Cleared so that a missing nodeType element reads back as null rather than Batch. The
			// other initial values, such as priority 5, are kept.
			info.nodeType = null;
			while (reader.hasMoreChildren()) {
				reader.moveDown();
				String name = reader.getNodeName();
				// An element name that matches no field is skipped, because moveUp runs either
				// way.
				for (Field f : FIELDS) {
					if (f.getName().equals(name)) {
						// convertAnother needs a class it can build, so primitive field types are
						// swapped for their wrappers. Field.set then unboxes the result into the
						// primitive field.
						Class<?> t = f.getType().isPrimitive() ? boxed(f.getType()) : f.getType();
						try {
							f.set(info, context.convertAnother(info, t));
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
						break;
					}
				}
				reader.moveUp();
			}
			return info;
		}

		/**
		 * Covers the primitives declared here (long, int, boolean). Any other primitive, a double
		 * for example, maps to Double.class.
		 */
		private static Class<?> boxed(Class<?> c) {
			if (c == long.class)
				return Long.class;
			if (c == int.class)
				return Integer.class;
			if (c == boolean.class)
				return Boolean.class;
			return Double.class;
		}
	}
}
