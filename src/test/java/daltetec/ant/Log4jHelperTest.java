/*
 * After Log4jHelper.log4jInit, Log4j events must reach the Ant project's log as messages of the
 * given task, in order and with their parameters filled in. Log4j levels map to Ant priorities:
 * warn to MSG_WARN and debug to MSG_VERBOSE.
 */
package daltetec.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.junit.jupiter.api.Test;

class Log4jHelperTest {

    @Test
    void log4jOutputGoesToTheAntLogOfTheTask() {
        Project project = new Project();
        project.init();
        List<String> logged = new ArrayList<String>();
        // other threads of the JVM (left over from other test classes) log into the task too
        Thread self = Thread.currentThread();
        project.addBuildListener(new DefaultLogger() {
            @Override
            public void messageLogged(BuildEvent event) {
                // Only events tied to a task and raised on the test thread are kept; each is
                // recorded as "priority message" so the level mapping can be compared.
                if (event.getTask() != null && Thread.currentThread() == self) {
                    logged.add(event.getPriority() + " " + event.getMessage());
                }
            }
        });
        // Task is abstract, so an empty anonymous subclass serves as the bare task the log is
        // attached to.
        Task task = new Task() {
        };
        task.setProject(project);

        Log4jHelper.log4jInit(project, task);
        LogManager.getLogger("some.component").warn("disk {} is full", "C:");
        LogManager.getLogger("some.component").debug("details");

        // The debug line arriving shows debug output is not filtered out once init has run.
        assertEquals(List.of(Project.MSG_WARN + " disk C: is full", Project.MSG_VERBOSE + " details"), logged);
    }
}
