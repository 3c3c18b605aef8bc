/*
 * Checks the lookup order of `CustomClassLoader`. Two folders each get a class named demo.Greeter,
 * built by `CustomClassLoaderDemo`, whose `greet` results differ ("host" and "plugin"). A plain
 * `URLClassLoader` over the host classes is the parent of each loader under test. Child-first and
 * parent-first loaders over the plugin folder then return different greetings. A child-first
 * loader with parent search switched off, over a folder with no classes, must fail to find the
 * class at all.
 */
package daltetec.classloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import classloader.CustomClassLoaderDemo;

class CustomClassLoaderTest {

    @TempDir
    Path dir;

    @Test
    void childFirstTakesThePluginClassParentFirstTheParentOne() throws Exception {
        Path host = CustomClassLoaderDemo.makeClassFolder(dir.resolve("host"), "host");
        Path plugin = CustomClassLoaderDemo.makeClassFolder(dir.resolve("plugin"), "plugin");
        // Names the sub-folders that the loader searches inside its root folder: "classes" for
        // class files and "lib" for libraries.
        CustomClasspath cp = new CustomClasspath(Collections.singletonList("classes"), Collections.singletonList("lib"));
        // The try-with-resources closes every loader, including the parent, when the block ends.
        try (URLClassLoader parent = new URLClassLoader(new URL[] { host.resolve("classes").toUri().toURL() });
                CustomClassLoader childFirst = new CustomClassLoader(parent, plugin, cp, true);
                CustomClassLoader parentFirst = new CustomClassLoader(parent, plugin, cp, false)) {
            assertEquals("plugin", greet(childFirst));
            assertEquals("host", greet(parentFirst));

        }
        // with the parent search switched off, a class only the parent holds is not found
        try (URLClassLoader parent = new URLClassLoader(new URL[] { host.resolve("classes").toUri().toURL() });
                CustomClassLoader isolated = new CustomClassLoader(parent, dir.resolve("none"), cp, true)) {
            isolated.setSearchParentIfChildFirst(false);
            // dir/none is never created, so neither the child nor the parent can supply
            // demo.Greeter.
            assertThrows(ClassNotFoundException.class, () -> isolated.loadClass("demo.Greeter"));
        }
    }

    private static Object greet(ClassLoader loader) throws Exception {
        // Invokes with a null target, so `greet` must be a static, no-argument method of
        // demo.Greeter.
        return loader.loadClass("demo.Greeter").getMethod("greet").invoke(null);
    }
}
