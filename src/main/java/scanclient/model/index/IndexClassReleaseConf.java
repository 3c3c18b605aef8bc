/*
 * Holds the release-configuration overrides and export-step release configurations attached to one
 * index class, kept as two ordered lists. Entries come in through the add methods, which drop null
 * arguments and reject entries without a release configuration. duplicateInJob and backup rebuild
 * both lists from per-entry copies, so a copy never shares a list object with its source.
 * equalsWithIndexClassReleaseConf compares the lists position by position, and
 * isEmptyConfiguration decides whether anything beyond defaults is set.
 */
package scanclient.model.index;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.Job;

import daltetec.model.release.ExportStepReleaseConfiguration;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseConfigurationOverride;

/**
 * Contains IndexClass-level overrides of release configurations and export step release configurations.
 * @see ExportStepReleaseConfiguration
 * @see ReleaseConfiguration 
 */
public class IndexClassReleaseConf extends AbstractUuidEntity {

	/**
	 * The owning index class; it stays null after the private no-argument constructor until
	 * setIndexClass is called.
	 */
	private IndexClass indexClass = null;
	
	private List<ReleaseConfigurationOverride> icOverriddenConfs = new ArrayList<>();
	
	private List<ExportStepReleaseConfiguration> stepConfs = new ArrayList<>();
	
	private IndexClassReleaseConf() {
	}
	
	public IndexClassReleaseConf(IndexClass ic) {
		indexClass = ic;
	}
	
	public IndexClass getIndexClass() {
		return indexClass;
	}

	public void setIndexClass(IndexClass indexClass) {
		this.indexClass = indexClass;
	}

	/**
	 * Returns the live list, so changes made by callers act directly on this object's state.
	 */
	public List<ReleaseConfigurationOverride> getIndexClassOverriddenConfs() {
		return icOverriddenConfs;
	}
	
	private void setIndexClassOverriddenConfs(List<ReleaseConfigurationOverride> indexClassOverConfs) {
		this.icOverriddenConfs = indexClassOverConfs;
	}

	public void clearIndexClassOverriddenConfs() {
		icOverriddenConfs.clear();
	}

	public List<ExportStepReleaseConfiguration> getStepConfs() {
		return stepConfs;
	}
	
	private void setStepConfs(List<ExportStepReleaseConfiguration> stepConfs) {
		this.stepConfs = stepConfs;
	}
	
	public void clearStepConfs() {
		this.stepConfs.clear();
	}

	/**
	 * A null argument is silently ignored, while an override whose release configuration is null
	 * fails with IllegalArgumentException. Duplicates are not checked, so the same override can be
	 * added twice.
	 */
	public void addIndexClassOverriddenConf(ReleaseConfigurationOverride ro) {
		if (ro == null) {
			return;
		}
		ReleaseConfiguration rc = ro.getReleaseConfiguration();
		if (rc == null) {
			throw new IllegalArgumentException("IndexClassExportStepConf cannot have null ReleaseConfiguration");
		}
		icOverriddenConfs.add(ro);
	}
		
	public void addStepConf(ExportStepReleaseConfiguration escp) {
		if (escp == null) {
			return;
		}
		ReleaseConfiguration rc = escp.getReleaseConfiguration();
		if (rc == null) {
			throw new IllegalArgumentException("ExportStepReleaseConfiguration cannot have null ReleaseConfiguration");
		}
		stepConfs.add(escp);
	}

	/**
	 * Starts from super.clone(), then gives the copy its own lists. Each override is re-created
	 * against the copy's index class, which is the target job's batch class when this conf belongs
	 * to a batch class and the same index class otherwise. Each step configuration is cloned.
	 */
	public IndexClassReleaseConf duplicateInJob(Job job) {
		IndexClassReleaseConf duplicate = (IndexClassReleaseConf) super.clone();
		
		// a batch class is replaced by the batch class of the target job
		if (indexClass instanceof BatchClass) {
			duplicate.indexClass = job.getBatchIndexClass();
		}
		
		duplicate.icOverriddenConfs = new ArrayList<>(this.icOverriddenConfs.size());
		for (ReleaseConfigurationOverride ro : this.icOverriddenConfs) {
			duplicate.icOverriddenConfs.add(ro.duplicateInIndexClass(duplicate.indexClass));
		}
		
		duplicate.stepConfs = new ArrayList<>(this.stepConfs.size());
		for (ExportStepReleaseConfiguration rcesc : this.stepConfs) {
			duplicate.stepConfs.add(rcesc.clone());
		}

		return duplicate;
	}
	
	/**
	 * Builds a copy whose two lists are new and hold the backup() of each entry. Unlike
	 * duplicateInJob, the index class reference is left as super.backup() produced it.
	 */
	@Override
	public IndexClassReleaseConf backup() {
		IndexClassReleaseConf copy = (IndexClassReleaseConf) super.backup();
		
		copy.icOverriddenConfs = new ArrayList<>(this.icOverriddenConfs.size());
		for (ReleaseConfigurationOverride ro : this.icOverriddenConfs) {
			copy.icOverriddenConfs.add(ro.backup());
		}
		
		copy.stepConfs = new ArrayList<>(this.stepConfs.size());
		for (ExportStepReleaseConfiguration escp : this.stepConfs) {
			copy.stepConfs.add(escp.backup());
		}
		
		return copy;
	}
	
	/**
	 * Compares content of the instances with each other.
	 * @return true if instances are equal
	 */
	public boolean equalsWithIndexClassReleaseConf(IndexClassReleaseConf other) {
		// The index class itself is not compared, only the two lists. They must match in size and,
		// position by position, in content, so the same entries in a different order compare
		// unequal.
		if (other == null) {
			return false;
		}
		
		// Identical list references, including both being null, skip the element loop entirely.
		if (this.icOverriddenConfs != other.icOverriddenConfs) {
			if (this.icOverriddenConfs == null || other.icOverriddenConfs == null) {
				return false;
			}
			if (this.icOverriddenConfs.size() != other.icOverriddenConfs.size()) {
				return false;
			}
			for (int i = 0; i < this.icOverriddenConfs.size(); i++) {
				ReleaseConfigurationOverride o1 = this.icOverriddenConfs.get(i);
				ReleaseConfigurationOverride o2 = other.icOverriddenConfs.get(i);
				
				// Two null entries at the same position count as equal.
				if (o1 == o2) {
					continue;
				}
				
				if (o1 == null || o2 == null) {
					return false;
				}
				
				if (!o1.equalsWithReleaseConfigurationOverride(o2)) {
					return false;
				}
			}
		}
		
		if (this.stepConfs != other.stepConfs) {
			if (this.stepConfs == null || other.stepConfs == null) {
				return false;
			}
			if (this.stepConfs.size() != other.stepConfs.size()) {
				return false;
			}
			for (int i = 0; i < this.stepConfs.size(); i++) {
				ExportStepReleaseConfiguration o1 = this.stepConfs.get(i);
				ExportStepReleaseConfiguration o2 = other.stepConfs.get(i);
				
				if (o1 == o2) {
					continue;
				}
				
				if (o1 == null || o2 == null) {
					return false;
				}
				
				if (!o1.equalsWithExportStepReleaseConfiguration(o2)) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Drops overrides whose release configuration reports itself deleted and leaves step
	 * configurations untouched. Removal goes through the iterator so the list can shrink during
	 * the loop.
	 */
	public void removeDeletedReleaseConfigurations() {
		Iterator<ReleaseConfigurationOverride> iter = this.icOverriddenConfs.iterator();
		while (iter.hasNext()) {
			ReleaseConfigurationOverride rco = iter.next();
			ReleaseConfiguration rc = rco.getReleaseConfiguration();
			if (rc.isDeleted()) {
				iter.remove();
			}
		}
	}
	
	/**
	 * Counts as empty when no override has a non-null active flag and there are no step
	 * configurations. Example: two overrides with active null and an empty step list give true.
	 * The same overrides plus one step configuration give false. A single override with active
	 * false gives false even with no step configurations.
	 */
	public boolean isEmptyConfiguration() {
		if (icOverriddenConfs != null) {
			for (ReleaseConfigurationOverride rco : icOverriddenConfs) {
				Boolean active = rco.getActive();
				if (active != null) {
					return false;
				}
			}
		}
		
		if (stepConfs == null) {
			return true;
		}
		if (stepConfs.isEmpty()) {
			return true;
		}
		
		return false;
	}
}
