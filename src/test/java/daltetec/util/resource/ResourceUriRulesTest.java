/*
 * Checks how itfs: and file: URIs map to resource classes and files, and that itfs resources
 * refuse any name that resolves outside their root folder. ITFSLocalResource and
 * ITFSLocalDirResource hold their root as static state, so each test calls setRootDir before it
 * builds resources, and the result depends on that order. The first test writes through one
 * instance and reads the same file back through ResourceFactory by URI alone.
 */
package daltetec.util.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miriria.resources.Resource;
import com.miriria.resources.ResourceFactory;

class ResourceUriRulesTest {

    @TempDir
    Path tmp;

    @Test
    void itfsResourceWrittenBelowTheRootIsFoundAgainByItsUri() throws Exception {
        File root = tmp.resolve("itfs").toFile();
        new File(root, "12").mkdirs();
        ITFSLocalResource.setRootDir(root);

        // The int becomes the first path segment: id 12 and name scan.tif give itfs:/12/scan.tif,
        // which is the file 12/scan.tif below the root.
        Resource written = new ITFSLocalResource(12, "scan.tif");
        assertEquals(URI.create("itfs:/12/scan.tif"), written.getURI());
        try (OutputStream os = written.getOutputStream()) {
            os.write("page".getBytes(StandardCharsets.UTF_8));
        }

        // the way NodeMetaData reads it back: a static call on the stored URI
        Resource read = ResourceFactory.getResourceForURI(URI.create("itfs:/12/scan.tif"));
        assertInstanceOf(ITFSLocalResource.class, read);
        assertEquals(new File(root, "12/scan.tif"), read.getAsFile());
        assertEquals(4, read.length());

        // A file: URI, made here from the temp folder URI plus a name, yields a FileSystemResource
        // even though no such file exists.
        Resource local = new ResourceFactory().getResourceForURI(tmp.toUri().toString() + "x.json");
        assertInstanceOf(FileSystemResource.class, local);
    }

    @Test
    void unsupportedAndMissingSchemesAreRejectedAsIllegalArguments() {
        ResourceFactory factory = new ResourceFactory();
        // Both an unhandled scheme and a relative string with no scheme at all end in
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> factory.getResourceForURI("http://host/x"));
        assertThrows(IllegalArgumentException.class, () -> factory.getResourceForURI("data/x"));
    }

    @Test
    void namesAndPathsLeavingTheRootAreRefused() throws Exception {
        File root = tmp.resolve("root").toFile();
        root.mkdirs();
        File sibling = tmp.resolve("rootX").toFile();
        sibling.mkdirs();
        Files.writeString(new File(sibling, "secret").toPath(), "s");
        ITFSLocalResource.setRootDir(root);

        // The (int, name) constructor refuses an escaping name at once. The (URI, name) form below
        // is accepted when it is built and refused only when getAsFile resolves it.
        assertThrows(IllegalArgumentException.class, () -> new ITFSLocalResource(7, "../secret"));

        Resource up = new ITFSLocalResource(URI.create("itfs:/7"), "../../etc/passwd");
        RuntimeException ex = assertThrows(RuntimeException.class, up::getAsFile);
        assertTrue(ex.getMessage().startsWith("Illegal attempt"));

        // a sibling folder whose name starts with the root's name is outside the root as well
        Resource beside = new ITFSLocalResource(URI.create("itfs:/7"), "../../rootX/secret");
        assertThrows(RuntimeException.class, beside::getAsFile);

        ITFSLocalDirResource.setRootDir(root);
        // The directory resource refuses the escaping path with IllegalArgumentException before
        // delete removes anything, which the existence check that follows confirms.
        assertThrows(IllegalArgumentException.class, () -> new ITFSLocalDirResource(7, "/../../rootX").delete());
        assertTrue(new File(sibling, "secret").exists());
    }

    @Test
    void namesWithSpacesOrPercentSignsNameThatVeryFile() throws Exception {
        File root = tmp.resolve("itfs").toFile();
        ITFSLocalResource.setRootDir(root);
        // Names are taken literally: a space stays a space and "%20" is not decoded, so each call
        // names a file with exactly that text.
        assertEquals(new File(root, "12/my scan.tif"), new ITFSLocalResource(12, "my scan.tif").getAsFile());
        assertEquals(new File(root, "12/a%20b.tif"), new ITFSLocalResource(12, "a%20b.tif").getAsFile());
        assertEquals(new File(root, "12/my scan.tif"), new ITFSLocalDirResource(12).getResource("my scan.tif").getAsFile());
    }
}
