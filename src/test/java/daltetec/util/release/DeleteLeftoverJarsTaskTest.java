/*
 * Runs the leftover-jar deletion task through a real Ant project against a temporary folder tree
 * and checks which jars it removes. The zip lists one jar under client/dynalib. The test expects
 * the task to delete the copy of that jar one folder higher, client/plugin-a.jar, and also the jar
 * under released/extlib. The jar the zip names and an unrelated jar must stay.
 */
package daltetec.util.release;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.IntrospectionHelper;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeleteLeftoverJarsTaskTest {

    @TempDir
    Path root;

    @Test
    void deletesTheLeftoverOneLevelAboveEachZippedJarAndKeepsTheRest() throws Exception {
        // The zip is placed two folders below root, while all the jars it is checked against are
        // created directly under root.
        Path zip = root.resolve("psg/temp-plugin-folder/plugin.zip");
        Files.createDirectories(zip.getParent());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
            out.putNextEntry(new ZipEntry("client/dynalib/plugin-a.jar"));
            out.write('a');
            // This second entry is not a jar and has no file on disk, so the run must get past it
            // without deleting or failing anything.
            out.putNextEntry(new ZipEntry("README.txt"));
        }
        Path installed = touch("client/dynalib/plugin-a.jar");
        Path leftover = touch("client/plugin-a.jar");
        Path other = touch("client/other.jar");
        Path extra = touch("released/extlib/jdom.jar");

        // declared and run as a build file would: taskdef, then the configured element
        Project project = new Project();
        project.init();
        project.addTaskDefinition("deleteleftoverjars", DeleteLeftoverJarsTask.class);
        Task task = project.createTask("deleteleftoverjars");
        // IntrospectionHelper sets the attribute through the same reflective path Ant uses for an
        // XML attribute, so "zipdistfilename" has to match a setter on the task.
        IntrospectionHelper.getHelper(project, task.getClass()).setAttribute(project, task, "zipdistfilename", zip.toString());
        // perform() fires Ant's task events around execute(), as happens for a task inside a
        // target.
        task.perform();

        assertFalse(Files.exists(leftover));
        assertFalse(Files.exists(extra));
        assertTrue(Files.exists(installed));
        assertTrue(Files.exists(other));
    }

    /**
     * Creates any missing parent folders, writes a one-byte file and returns its path for the
     * existence checks.
     */
    private Path touch(String name) throws Exception {
        Path p = root.resolve(name);
        Files.createDirectories(p.getParent());
        return Files.write(p, new byte[] { 1 });
    }
}
