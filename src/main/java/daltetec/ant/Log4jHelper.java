/*
 * Bridges Log4j 2 output into Ant's logging. log4jInit registers this package for plugin lookup
 * and loads a Log4j configuration once per VM, records that in a system property, and then stores
 * the current Ant project and task in static fields. The AntAppender plugin reads those fields on
 * every event, maps the Log4j level through toAntLogLevel, and forwards the formatted message and
 * throwable to Project.log. Calling bypassAntLogging first sets the same property, so the
 * configuration step is skipped while project and task are still stored.
 */
package daltetec.ant;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderFactory;
import org.apache.logging.log4j.core.config.plugins.util.PluginManager;
import org.apache.logging.log4j.message.Message;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class Log4jHelper {

	// System property set to true once this VM instance has been initialized.
	private static String PROP_LOG4J_INITIALIZED = "Log4jHelper.initialized";
	
	private static Project project = null;
	private static Task task = null;

	/**
	 * Initialize the ant-log4j plugin configuration with a specific project and task. An initialization will only happen 
	 * the first time this method is called. 
	 * 
	 * @param p -  The project
	 * @param t - The task
	 */
	public static synchronized void log4jInit(Project p, Task t) {
		// The flag is a system property rather than a static field, so the check is VM-wide; an
		// unset property reads as false.
		boolean isInitialized = Boolean.getBoolean(PROP_LOG4J_INITIALIZED);
		if (!isInitialized) {
			// The package must be registered before initialize so the configuration can resolve
			// the AntAppender plugin declared in this package.
			PluginManager.addPackage("daltetec.ant");
			Configurator.initialize("ant-log4j", null, "daltetec/ant/log4j2-ant.properties");
			System.setProperty(PROP_LOG4J_INITIALIZED, "true");
		}
		
		// These are replaced on every call, even after initialization, so each later task becomes
		// the target that AntAppender logs to.
		project = p;
		task = t;
	}
	
	/**
	 * This method is used to prevent log4j-ant from being used: it marks the VM as initialized,
	 * so later calls to {@link #log4jInit(Project, Task)} skip the log4j configuration.
	 */
	public static synchronized void bypassAntLogging() {
		System.setProperty(PROP_LOG4J_INITIALIZED, "true");
	}
	
	/**
	 * Maps a Log4J level to an Ant message level.
	 * 
	 * @param level - The Log4J log level
	 * @return The ant log level
	 */
	public static int toAntLogLevel(Level level) {
		// Values follow Ant's MSG_ERR (0) through MSG_DEBUG (4). INFO and any custom level
		// fall through to 2; for example ERROR and FATAL give 0 and TRACE gives 4.
		int magicLevel = 2;
		if (level == Level.ERROR || level == Level.FATAL) {
			magicLevel = 0;
		} else if (level == Level.WARN) {
			magicLevel = 1;
		} else if (level == Level.DEBUG) {
			magicLevel = 3;	
		} else if (level == Level.TRACE) {
			magicLevel = 4;	
		}
		
		return magicLevel;
	}

    /**
     * Log4J2 Appender to delegate log4j2 logging to ant. 
     */
    @Plugin(name = "AntAppender", category = "Core", elementType = "appender", printObject = true)
    public static class AntAppender extends AbstractAppender {

    	public static class Builder<B extends Builder<B>> extends AbstractAppender.Builder<B>
    			implements org.apache.logging.log4j.core.util.Builder<AntAppender> {

			@Override
			public AntAppender build() {
				return new AntAppender(getName());
			}
        	
        }
    	
	    private AntAppender(String name) {
	        super(name, null, null, true, null);
	    }

	    /**
	     * Log4J2 framework entry point to emit a log message  
	     */
		@Override
	    public void append(LogEvent event) {
	    	// Events that arrive before log4jInit has stored both a project and a task are dropped
	    	// silently.
	    	if ((project != null) && (task != null)) {
	    		Message msg = event.getMessage();
	    		int level = Log4jHelper.toAntLogLevel(event.getLevel());
	    		project.log(task, msg.getFormattedMessage(), event.getThrown(),level);
	    	}
	    }
		
	    @PluginBuilderFactory
	    public static <B extends AntAppender.Builder<B>> B newBuilder() {
	        return (B) (Object) new AntAppender.Builder<>().asBuilder();
	    }

    }
	
}
