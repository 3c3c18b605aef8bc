package daltetec.ant.examples;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import daltetec.ant.Log4jHelper;

/**
 * An Ant task as the project's own tasks use {@link Log4jHelper}: it routes Log4j 2 output into
 * Ant's log, then logs its message through Log4j 2 at the given level (default info).
 * Example: &lt;log4jecho message="hello" level="warn"/&gt;
 */
public class Log4jEchoTask extends Task {

	private static final Logger LOG = LogManager.getLogger(Log4jEchoTask.class);

	private String message = "";
	private String level = "info";

	public void setMessage(String message) {
		this.message = message;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	@Override
	public void execute() throws BuildException {
		Log4jHelper.log4jInit(getProject(), this);
		LOG.log(org.apache.logging.log4j.Level.toLevel(level), message);
	}
}
