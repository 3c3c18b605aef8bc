/*
 * Keeps the fields of an index class and what depends on them. Fields carry a deleted flag, and
 * getFieldByName, usesFieldType and getNonDeletedFields skip flagged fields.
 * getActiveReleaseConfigurations merges the class's own active configurations with the overrides
 * and step configurations an export step holds for this class. clone and backup follow the same
 * order: copy the fields while mapping each original to its copy, rebuild the table fields from
 * that map and attach them to the copy, then copy the remaining lists and check the table fields
 * in copyListsFrom.
 */
package scanclient.model.index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import scanclient.model.AbstractUuidEntity;

import daltetec.model.release.ExportStepReleaseConfiguration;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseConfigurationOverride;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.workflow.ExportStepConfiguration;

/**
 * Set of index fields of a batch, folder or document, with its table fields, database actions,
 * release configurations, script and custom indexing form. clone gives a copy with new fields
 * (new identities), backup a copy whose fields are backups (same identities); table fields are
 * re-pointed at the copied fields in both cases.
 */
public abstract class IndexClass extends AbstractUuidEntity {

	private static final long serialVersionUID = 6606815567223342216L;

	/**
	 * Protected so subclasses can set it directly, as FolderClass does in its constructor.
	 */
	protected String name = "";
	protected String description = "";
	protected List<Field> fields = new ArrayList<Field>();
	protected List<TableField> tableFields = new ArrayList<TableField>();
	protected List<DbAction> dbActions = new ArrayList<DbAction>();
	protected List<ReleaseConfiguration> releaseConfigs = new ArrayList<ReleaseConfiguration>();
	protected String script = "";
	protected String customIndexingForm = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Field> getFields() {
		return fields;
	}

	public void setFields(List<Field> fields) {
		this.fields = fields;
	}

	public void addField(Field field) {
		fields.add(field);
	}

	public List<Field> getNonDeletedFields() {
		// A new list, so removing entries from it leaves the class's fields unchanged.
		List<Field> res = new ArrayList<Field>(fields.size());
		for (Field f : fields) {
			if (!f.isDeleted())
				res.add(f);
		}
		return res;
	}

	/**
	 * First non-deleted field with the name, or null.
	 */
	public Field getFieldByName(String fieldName) {
		for (Field f : fields) {
			// Deleted fields are skipped, so when a deleted "Date" field and a live "Date" field
			// both exist, the live one is returned.
			if (!f.isDeleted() && f.getName().equals(fieldName))
				return f;
		}
		return null;
	}

	public List<TableField> getTableFields() {
		return tableFields;
	}

	/**
	 * The table and its columns must already be fields of this class.
	 */
	public void addTableField(TableField tableField) {
		// The back-reference is set before adding, so the table field points to the class whose
		// list holds it.
		tableField.setIndexClass(this);
		tableFields.add(tableField);
	}

	public TableField getTableFieldByName(String tableName) {
		for (TableField tf : tableFields) {
			if (tf.getName().equals(tableName))
				return tf;
		}
		return null;
	}

	public List<DbAction> getDbActions() {
		return dbActions;
	}

	public void setDbActions(List<DbAction> dbActions) {
		this.dbActions = dbActions;
	}

	public List<ReleaseConfiguration> getAllReleaseConfigurations() {
		return releaseConfigs;
	}

	public void addReleaseConfiguration(ReleaseConfiguration config) {
		releaseConfigs.add(config);
	}

	public List<ReleaseConfiguration> getNonDeletedReleaseConfigurations() {
		List<ReleaseConfiguration> res = new ArrayList<ReleaseConfiguration>();
		for (ReleaseConfiguration rc : releaseConfigs) {
			if (!rc.isDeleted())
				res.add(rc);
		}
		return res;
	}

	/**
	 * The active, non-deleted release configurations of this class as the export step changes
	 * them: an override with active TRUE adds its configuration, FALSE removes it, and the step's
	 * own non-deleted configurations for this class are added.
	 */
	public List<ReleaseConfiguration> getActiveReleaseConfigurations(ExportStepConfiguration esc) {
		List<ReleaseConfiguration> res = new ArrayList<ReleaseConfiguration>();
		// Only non-deleted configurations flagged active start the result.
		for (ReleaseConfiguration rc : getNonDeletedReleaseConfigurations()) {
			if (rc.isActive())
				res.add(rc);
		}
		IndexClassReleaseConf icrc = esc != null ? esc.getIndexClassReleaseConf(this) : null;
		if (icrc != null) {
			for (ReleaseConfigurationOverride override : icrc.getIndexClassOverriddenConfs()) {
				// Comparing with the Boolean constants means a null active value leaves the
				// configuration untouched. The contains check keeps a TRUE override from adding a
				// duplicate.
				if (override.getActive() == Boolean.TRUE) {
					if (!res.contains(override.getReleaseConfiguration()))
						res.add(override.getReleaseConfiguration());
				} else if (override.getActive() == Boolean.FALSE)
					res.remove(override.getReleaseConfiguration());
			}
			// Step configurations are appended after the overrides, without a contains check.
			// Example: own A is active and B inactive, overrides are B TRUE then A FALSE, and the
			// step has configuration C. The result goes from [A] to [A, B], then [B], then [B, C].
			for (ExportStepReleaseConfiguration stepConf : icrc.getStepConfs()) {
				ReleaseConfiguration rc = stepConf.getReleaseConfiguration();
				if (!rc.isDeleted())
					res.add(rc);
			}
		}
		return res;
	}

	public boolean usesFieldType(FieldType fieldType) {
		for (Field f : getNonDeletedFields()) {
			// Only non-deleted fields count, so a type used only by deleted fields is reported as
			// unused.
			if (Objects.equals(f.getType(), fieldType))
				return true;
		}
		return false;
	}

	public boolean usesReleaseDestination(ReleaseDestination destination) {
		for (ReleaseConfiguration rc : getNonDeletedReleaseConfigurations()) {
			if (Objects.equals(rc.getDestination(), destination))
				return true;
		}
		return false;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getCustomIndexingForm() {
		return customIndexingForm;
	}

	public void setCustomIndexingForm(String customIndexingForm) {
		this.customIndexingForm = customIndexingForm;
	}

	@Override
	public IndexClass clone() {
		IndexClass clone = (IndexClass) super.clone();
		// Keyed by the original field. It must be complete before the table-field loop, because
		// each table field's clone uses it to find the copies of its fields.
		Map<Field, Field> fmap = new HashMap<Field, Field>();
		clone.fields = new ArrayList<Field>(fields.size());
		for (Field f : fields) {
			Field fc = f.clone();
			fmap.put(f, fc);
			clone.fields.add(fc);
		}
		clone.tableFields = new ArrayList<TableField>(tableFields.size());
		for (TableField tf : tableFields) {
			TableField tfc = tf.clone(fmap);
			// The copy is attached to the cloned class rather than to this one.
			tfc.setIndexClass(clone);
			clone.tableFields.add(tfc);
		}
		// Runs last on the clone, with this class as source, because it checks the table fields
		// built above.
		clone.copyListsFrom(this);
		return clone;
	}

	@Override
	public IndexClass backup() {
		IndexClass backup = (IndexClass) super.backup();
		Map<Field, Field> fmap = new HashMap<Field, Field>();
		backup.fields = new ArrayList<Field>(fields.size());
		for (Field f : fields) {
			Field fb = f.backup();
			fmap.put(f, fb);
			backup.fields.add(fb);
		}
		backup.tableFields = new ArrayList<TableField>(tableFields.size());
		for (TableField tf : tableFields) {
			TableField tfb = tf.backup(fmap);
			tfb.setIndexClass(backup);
			backup.tableFields.add(tfb);
		}
		backup.copyListsFrom(this);
		return backup;
	}

	private void copyListsFrom(IndexClass ic) {
		// New lists holding the same DbAction and ReleaseConfiguration objects, so adding or
		// removing entries in the copy leaves the source's lists alone.
		dbActions = new ArrayList<DbAction>(ic.dbActions);
		releaseConfigs = new ArrayList<ReleaseConfiguration>(ic.releaseConfigs);
		// Each table field is checked against the class it now belongs to.
		for (TableField tf : tableFields)
			tf.assertAllReferences(this);
	}

	/**
	 * Compares the content; fields, table fields and database actions pairwise in order.
	 */
	public boolean equalsWithIndexClass(IndexClass ic) {
		if (ic == null)
			return false;
		// The runtime classes must match, so a FolderClass never equals an index class of another
		// subclass with the same content.
		if (getClass() != ic.getClass())
			return false;
		if (!Objects.equals(name, ic.name) || !Objects.equals(description, ic.description)
				|| !Objects.equals(script, ic.script) || !Objects.equals(customIndexingForm, ic.customIndexingForm))
			return false;
		if (fields.size() != ic.fields.size() || tableFields.size() != ic.tableFields.size()
				|| dbActions.size() != ic.dbActions.size())
			return false;
		for (int i = 0; i < fields.size(); i++) {
			if (!fields.get(i).equalsWithField(ic.fields.get(i)))
				return false;
		}
		for (int i = 0; i < tableFields.size(); i++) {
			TableField t1 = tableFields.get(i);
			TableField t2 = ic.tableFields.get(i);
			// Table fields are compared only by name, label, row limits and column count, not by
			// which fields form the columns.
			if (!Objects.equals(t1.getName(), t2.getName()) || !Objects.equals(t1.getDisplayLabel(), t2.getDisplayLabel())
					|| t1.getMinRows() != t2.getMinRows() || t1.getMaxRows() != t2.getMaxRows()
					|| t1.getColumns().size() != t2.getColumns().size())
				return false;
		}
		for (int i = 0; i < dbActions.size(); i++) {
			if (!dbActions.get(i).equalsWithDbAction(ic.dbActions.get(i)))
				return false;
		}
		// Release configurations are compared with List.equals, so order matters and each element
		// is compared through its own equals.
		return Objects.equals(releaseConfigs, ic.releaseConfigs);
	}

	@Override
	public String toString() {
		return name;
	}
}
