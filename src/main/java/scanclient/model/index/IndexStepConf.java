/*
 * Configures an index step as a map from each index class to its index-class configuration, plus a
 * flag blocking index-class changes and a review configuration. Factories build the map from a
 * job's index classes or from those found on a batch's nodes, with one fresh configuration per
 * class. duplicateInJob and backup rebuild the map from per-class copies and copy the review
 * configuration. equalsWithStepConfiguration compares all three parts, and isEmptyConfiguration
 * reports whether everything is still at defaults.
 */
package scanclient.model.index;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.WNode;

import daltetec.model.workflow.ReviewStepConfiguration;
import daltetec.model.workflow.StepConfigurationImpl;

public class IndexStepConf extends StepConfigurationImpl {

	/**
	 * Keyed by the index class each IndexClassConf reports. The field is package-visible, so code
	 * in this package can read and replace it directly.
	 */
	Map<IndexClass, IndexClassConf> icConfs;
	
	private boolean indexClassChangeDisabled = false;
	
	private ReviewStepConfiguration reviewConfiguration = null;
	
	/**
	 * Starts with an empty map and a default review configuration, which isEmptyConfiguration
	 * treats as empty.
	 */
	public IndexStepConf() {
		super();
		icConfs = new HashMap<>();
		
		reviewConfiguration = new ReviewStepConfiguration();
	}
	
	public Map<IndexClass, IndexClassConf> getIndexClassConfMap() {
		return icConfs;
	}
	
	private void setIndexClassConfMap(Map<IndexClass, IndexClassConf> icConfs) {
		this.icConfs = icConfs;
	}
	
	public IndexClassConf getIndexClassConf(IndexClass ic) {
		return icConfs.get(ic);
	}
	
	/**
	 * Null is ignored, and a second conf for the same index class replaces the first.
	 */
	public void addIndexClassConf(IndexClassConf ic) {
		if (ic != null)
			icConfs.put(ic.getIndexClass(), ic);
	}
	
	@Override
	public void removeIndexClass(IndexClass ic) {
		this.icConfs.remove(ic);
	}
	
	public boolean isIndexClassChangeDisabled() {
		return indexClassChangeDisabled;
	}

	public void setIndexClassChangeDisabled(boolean indexClassChangeDisabled) {
		this.indexClassChangeDisabled = indexClassChangeDisabled;
	}

	public ReviewStepConfiguration getReviewConfiguration() {
		return reviewConfiguration;
	}

	public void setReviewConfiguration(ReviewStepConfiguration revConf) {
		this.reviewConfiguration = revConf;
	}

	/**
	 * The map is rebuilt through addIndexClassConf, so entries are keyed by the index class of
	 * each duplicated conf rather than by the original keys.
	 */
	@Override
	public StepConfigurationImpl duplicateInJob(Job job) {
		IndexStepConf dup = (IndexStepConf) super.clone();
		
		dup.icConfs = new HashMap<>(this.icConfs.size());
		for (IndexClassConf ico : this.icConfs.values()) {
			dup.addIndexClassConf(ico.duplicateInJob(job));
		}
		
		if (this.reviewConfiguration != null) {
			dup.reviewConfiguration = this.reviewConfiguration.duplicateInJob(job);
		}
		
		return dup;
	}
	
	/**
	 * Per-class confs are copied with backup() and re-keyed as in duplicateInJob, while the review
	 * configuration is copied with clone().
	 */
	@Override
	public IndexStepConf backup() {
		IndexStepConf copy = (IndexStepConf) super.backup();
		copy.icConfs = new HashMap<>(this.icConfs.size());
		for (IndexClassConf ico : this.icConfs.values()) {
			copy.addIndexClassConf(ico.backup());
		}
		
		if (this.reviewConfiguration != null) {
			copy.reviewConfiguration = this.reviewConfiguration.clone();
		}
		
		return copy;
	}
	
	@Override
	public boolean equalsWithStepConfiguration(StepConfigurationImpl other) {
		if( ! super.equalsWithStepConfiguration(other)) {
			return false;
		}

		// Requires other to be an IndexStepConf. A different StepConfigurationImpl type that
		// passes the superclass check throws ClassCastException here.
		IndexStepConf isc = (IndexStepConf) other;
		
		if (this.icConfs != isc.icConfs) {
			if (this.icConfs == null || isc.icConfs == null) {
				return false;
			}
			if (this.icConfs.size() != isc.icConfs.size()) {
				return false;
			}
			// Each key is looked up in both maps. With equal sizes, a key missing from the other
			// map yields null there and fails unless this side's value is also null.
			for (IndexClass oic : this.icConfs.keySet()) {
				IndexClassConf o1 = this.icConfs.get(oic);
				IndexClassConf o2 = isc.icConfs.get(oic);
				
				if (o1 == o2) {
					continue;
				}
				
				if (o1 == null || o2 == null) {
					return false;
				}
				
				if ( ! o1.equalsWithIndexClassConf(o2)) {
					return false;
				}
			}
		}
		
		if (this.indexClassChangeDisabled != isc.indexClassChangeDisabled) {
			return false;
		}

		if (this.reviewConfiguration != isc.reviewConfiguration) {
			if (this.reviewConfiguration == null) {
				return false;
			}
			if (isc.reviewConfiguration == null) {
				return false;
			}
			if ( ! this.reviewConfiguration.equalsWithReviewStepConfiguration(isc.reviewConfiguration)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Read-only view of the keys; it reflects later additions and removals on the map.
	 */
	public Set<IndexClass> getAllIndexClasses() {
		return Collections.unmodifiableSet(this.icConfs.keySet());
	}
	
	/**
	 * Removes all field configurations of indexFields that have been deleted.
	 */
	public void removeDeletedIndexFields() {
		for(IndexClassConf icc : this.icConfs.values()) {
			icc.removeDeletedFieldConfigurations();
		}
	}
	
	/**
	 * Removes all form type configurations that have been deleted.
	 */
	public void removeDeletedFormTypes() {
		for(IndexClassConf icc : this.icConfs.values()) {
			icc.removeDeletedFormTypeConfigurations();
		}		
	}

	/**
	 * Creates one fresh IndexClassConf for each index class returned by the job and puts it
	 * straight into the map under that class.
	 */
	public static IndexStepConf createFromJob(Job job) {
		IndexStepConf stepConf = new IndexStepConf();
		for (IndexClass ic : job.getAllIndexClasses()) {
			IndexClassConf icc = IndexClassConf.createFromIndexClass(ic);
			stepConf.icConfs.put(ic, icc);
		}
		return stepConf;
	}

	public static IndexStepConf createFromBatch(Batch batch) {
		IndexStepConf stepConf = new IndexStepConf();
		
		// Walks the batch's nodes in postorder. Nodes without an index class and classes already
		// seen are skipped, so each distinct class gets exactly one conf.
		Enumeration<?> enumer = batch.postorderEnumeration();
		while (enumer.hasMoreElements()) {
			WNode wn = (WNode) enumer.nextElement();
			IndexClass ic = wn.getIndexClass();
			if (ic == null || stepConf.icConfs.containsKey(ic)) {
				continue;
			}
			
			IndexClassConf icc = IndexClassConf.createFromIndexClass(ic);
			stepConf.icConfs.put(ic, icc);
		}
		return stepConf;
	}

	/**
	 * Empty only when all of these hold: the scripts are empty, every per-class conf is empty,
	 * index-class change is allowed, and the review configuration is null or equal to a freshly
	 * constructed one. Example: with empty scripts and one empty class conf the result is true,
	 * and setting indexClassChangeDisabled to true turns it false.
	 */
	@Override
	public boolean isEmptyConfiguration() {
		if ( ! super.isScriptEmpty()) {
			return false;
		}
		
		if (icConfs != null) {
			for (IndexClassConf icc : icConfs.values()) {
				if ( ! icc.isEmptyConfiguration()) {
					return false;
				}
			}
		}
		
		if (indexClassChangeDisabled) {
			return false;
		}
		
		if (reviewConfiguration == null) {
			return true;
		}
		if (reviewConfiguration.equalsWithReviewStepConfiguration(new ReviewStepConfiguration())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * True exactly when the class is a key of the map, whether or not its conf holds any settings.
	 */
	@Override
	public boolean usesIndexClass(IndexClass ic) {
		if (icConfs == null) {
			return false;
		}
			
		if ( ! icConfs.containsKey(ic)) {
			return false;
		}
		
		return true;
	}
}
