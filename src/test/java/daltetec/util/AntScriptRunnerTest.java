/*
 * Runs the example Ant build file through AntScriptRunner with properties where one refers to
 * another, and checks that the reference resolves both when a target runs and with the older
 * setter setPropertiesOld.
 */
package daltetec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AntScriptRunnerTest {

    /**
     * Resolved against the working directory, so the tests expect to run from the project root.
     */
    static final File SCRIPT = new File("examples/ant/antscriptrunner.xml");

    @TempDir
    Path dir;

    private Properties props() {
        Properties props = new Properties();
        props.setProperty("out.dir", dir.resolve("out").toString());
        props.setProperty("greeting.name", "World");
        props.setProperty("greeting.text", "Hello ${greeting.name}");
        return props;
    }

    @Test
    void runsATargetWithReferencingProperties() throws Exception {
        AntScriptRunner runner = new AntScriptRunner(SCRIPT, dir.resolve("ant.log").toString(), Project.MSG_INFO);
        runner.setProperties(props());
        runner.runTarget("greet");
        // The greet target writes greeting.txt under out.dir and sets greeting.file; both are
        // checked only after finish.
        runner.finish();

        Path greeting = dir.resolve("out/greeting.txt");
        assertEquals("Hello World", Files.readString(greeting));
        assertEquals(greeting.toString(), runner.getProperty("greeting.file"));
    }

    @Test
    void oldPropertySetterResolvesReferencesToo() throws Exception {
        AntScriptRunner runner = new AntScriptRunner(SCRIPT, null, Project.MSG_INFO);
        runner.setPropertiesOld(props());
        assertEquals("Hello World", runner.getProperty("greeting.text"));
    }
}
