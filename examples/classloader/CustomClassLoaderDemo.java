package classloader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import daltetec.classloader.CustomClassLoader;
import daltetec.classloader.CustomClasspath;

/**
 * Does the host's part for daltetec.classloader.CustomClassLoader: makes a plugin folder
 * (&lt;dir&gt;/plugin/classes) and a host folder (&lt;dir&gt;/host/classes), each holding its own
 * compiled demo.Greeter, then loads demo.Greeter through a CustomClassLoader over the plugin folder
 * whose parent sees the host folder, child-first and parent-first, and prints which one answered.
 *
 * java -cp target/classes:$(cat cp.txt) classloader.CustomClassLoaderDemo /tmp/ccl-demo
 */
public class CustomClassLoaderDemo {

	public static void main(String[] args) throws Exception {
		Path dir = Paths.get(args.length > 0 ? args[0] : "ccl-demo");
		Path host = makeClassFolder(dir.resolve("host"), "host");
		Path plugin = makeClassFolder(dir.resolve("plugin"), "plugin");

		try (URLClassLoader parent = new URLClassLoader(new URL[] { host.resolve("classes").toUri().toURL() },
				ClassLoader.getSystemClassLoader())) {
			for (boolean childFirst : new boolean[] { true, false }) {
				try (CustomClassLoader loader = new CustomClassLoader(parent, plugin,
						new CustomClasspath(Collections.singletonList("classes"), Collections.singletonList("lib")), childFirst)) {
					Class<?> c = loader.loadClass("demo.Greeter");
					System.out.println((childFirst ? "child-first:  " : "parent-first: ") + c.getMethod("greet").invoke(null)
							+ " (loaded by " + (c.getClassLoader() == loader ? "CustomClassLoader" : "parent") + ")");
				}
			}
		}
	}

	/**
	 * Compiles a demo.Greeter whose greet() returns the given word into folder/classes.
	 */
	public static Path makeClassFolder(Path folder, String word) throws IOException {
		Path src = folder.resolve("src/demo/Greeter.java");
		Path classes = folder.resolve("classes");
		Files.createDirectories(src.getParent());
		Files.createDirectories(classes);
		Files.createDirectories(folder.resolve("lib"));
		Files.write(src, ("package demo; public class Greeter { public static String greet() { return \"" + word + "\"; } }")
				.getBytes(StandardCharsets.UTF_8));
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		int rc = javac.run(null, null, null, "-proc:none", "-d", classes.toString(), src.toString());
		if (rc != 0)
			throw new IOException("javac failed for " + src);
		return folder;
	}
}
