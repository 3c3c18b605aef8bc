package scanclient.model.index;

import scanclient.model.Job;

/**
 * The index class of the batches of one job; it belongs to that job alone.
 */
public class BatchClass extends IndexClass {

	private static final long serialVersionUID = -2961283564931059593L;

	/** set again by Job after loading */
	private transient Job job = null;

	public Job getJob() {
		return job;
	}

	public void setJob(Job job) {
		this.job = job;
	}

	/**
	 * New identity (fields included), belonging to job.
	 */
	public BatchClass cloneInJob(Job job) {
		BatchClass clone = (BatchClass) clone();
		clone.job = job;
		return clone;
	}

	/**
	 * Same identity (fields included), belonging to job.
	 */
	public BatchClass backupInJob(Job job) {
		BatchClass backup = (BatchClass) backup();
		backup.job = job;
		return backup;
	}
}
