/*
 * Holds a scan step's settings: a flag for forcing indexing on the same workstation, plus a nested
 * review configuration that the constructor creates. backup and duplicateInJob first take the
 * inherited copy, then swap in the review configuration's own clone or per-job duplicate. Equality
 * first applies the base class check, then compares the flag and the review configurations.
 * Emptiness means being equal to a freshly built instance.
 */
package daltetec.model.workflow;

import scanclient.model.Job;
import scanclient.model.index.IndexClass;

public class ScanStepConfiguration extends StepConfigurationImpl {

	private boolean forceIndexingOnSameWorkstation = false;
	private ReviewStepConfiguration reviewConfiguration = null;
	
	public ScanStepConfiguration() {
		// Every new instance starts with a non-null review configuration, and isEmptyConfiguration
		// compares against exactly this default.
		reviewConfiguration = new ReviewStepConfiguration();
	}
	
	public boolean isForceIndexingOnSameWorkstation() {
		return forceIndexingOnSameWorkstation;
	}

	public void setForceIndexingOnSameWorkstation(boolean forceIndexingOnSameWorkstation) {
		this.forceIndexingOnSameWorkstation = forceIndexingOnSameWorkstation;
	}

	public ReviewStepConfiguration getReviewConfiguration() {
		return reviewConfiguration;
	}
	
	public void setReviewConfiguration(ReviewStepConfiguration reviewConfiguration) {
		this.reviewConfiguration = reviewConfiguration;
	}
	
	@Override
	public ScanStepConfiguration backup() {
		ScanStepConfiguration c = (ScanStepConfiguration)super.backup();
		// The setter accepts null, so only a present review configuration is cloned into the copy.
		if(reviewConfiguration != null) {
			c.reviewConfiguration = reviewConfiguration.clone();
		}
		return c;
	}
	
	@Override
	public StepConfigurationImpl duplicateInJob(Job job) {
		
		// Unlike backup, this starts from clone, and then replaces the review configuration with
		// one duplicated for the given job.
		ScanStepConfiguration c = (ScanStepConfiguration)super.clone();
		
		if(reviewConfiguration != null) {
			c.reviewConfiguration = reviewConfiguration.duplicateInJob(job);
		}		
		
		return c;
	}
	
	@Override
	public boolean equalsWithStepConfiguration(StepConfigurationImpl o) {
		if(super.equalsWithStepConfiguration(o) == false)
			return false;
		
		// The cast cannot fail because the base method has already required the exact same class.
		ScanStepConfiguration sc = (ScanStepConfiguration)o;
		if(forceIndexingOnSameWorkstation != sc.forceIndexingOnSameWorkstation) {
			return false;
		}
		// This also covers both review configurations being null.
		if(this.reviewConfiguration == sc.reviewConfiguration) {
			return true;
		}
		if(this.reviewConfiguration == null || sc.reviewConfiguration == null) {
			return false;
		}
		if(this.reviewConfiguration.equalsWithReviewStepConfiguration(sc.reviewConfiguration) == false) {
			return false;
		}
		
		return true;
	}

	@Override
	public boolean isEmptyConfiguration() {
		// The script must match "" exactly, so a script of "  " makes this false, even though
		// isScriptEmpty would be true.
		return equalsWithStepConfiguration(new ScanStepConfiguration());
	}

	@Override
	public boolean usesIndexClass(IndexClass ic) {
		return false;
	}

	@Override
	public void removeIndexClass(IndexClass ic) {
	}
	
}
