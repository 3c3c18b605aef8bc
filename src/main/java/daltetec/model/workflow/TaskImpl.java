package daltetec.model.workflow;

import scanclient.model.AbstractUuidEntity;

/**
 * A unit of engine work queued for a process (see ProcessImpl.addTask), for example an OCR or a
 * document-split run. Tasks with a higher priority run first; tokenCount is the number of
 * licence tokens the task consumes.
 */
public abstract class TaskImpl extends AbstractUuidEntity {

	private static final long serialVersionUID = 1L;

	protected String taskId;

	protected String name;

	protected int priority;

	protected int tokenCount;

	protected TaskImpl() {
	}

	protected TaskImpl(String taskId, String name, int priority) {
		this.taskId = taskId;
		this.name = name;
		this.priority = priority;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getName() {
		return name;
	}

	public int getPriority() {
		return priority;
	}

	public int getTokenCount() {
		return tokenCount;
	}
}
