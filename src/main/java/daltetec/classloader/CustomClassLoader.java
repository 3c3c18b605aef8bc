/*
 * A URLClassLoader whose search path is built from class directories and jar files under a base
 * directory, with a configurable lookup order. The constructor resolves each classes directory and
 * jar directory from the CustomClasspath against basePath, and passes existing folders and matched
 * jars to addFile. addFile records each path and registers its canonical URL. loadClass,
 * getResource and getResources read the flags childFirst, searchParentIfChildFirst and systemFirst
 * on every call, so changing a flag after construction affects later lookups.
 */
package daltetec.classloader;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileUtils;

import com.diffplug.common.base.Errors;

public class CustomClassLoader extends URLClassLoader {

	private static final Logger log = LogManager.getLogger(CustomClassLoader.class);

	private final String[] SYSTEM_PREFIXES = new String[] { "java.", "javax.", "jdk.", "com.sun.", "sun.", "org.xml.",
			"netscape.security", "netscape.javascript.", "javafx." };
	private final String[] PROJECT_PREFIXES = new String[] { "com.miriria.", "scanclient.", "scanserver.",
			"daltetec." };

	private String name = null;

	private boolean childFirst = true;

	/**
	 * Despite its name, this flag also applies when childFirst is false: with both flags false,
	 * the parent is never consulted for classes or resources.
	 */
	private boolean searchParentIfChildFirst = true;

	private boolean systemFirst = true;

	private List<Path> classPathPaths = new ArrayList<>();

	/**
	 * A null, missing or non-directory basePath returns early with no URLs added, so lookups then
	 * rely on the parent and the system loader. Otherwise projectClasspath must be non-null.
	 */
	public CustomClassLoader(ClassLoader parent, Path basePath, CustomClasspath projectClasspath, boolean childFirst) {
		super(new URL[0], parent);

		this.childFirst = childFirst;

		if (basePath == null) {
			return;
		}

		if (!Files.exists(basePath) || !Files.isDirectory(basePath)) {
			return;
		}

		for (String classpath : projectClasspath.getClassesDirectories()) {
			File folder = basePath.resolve(classpath).toFile();

			if (!folder.exists()) {
				continue;
			}

			// Entries that exist but are plain files are skipped; jars are only picked up through
			// the jar directories.
			if (!folder.isDirectory()) {
				continue;
			}

			addFile(folder);
		}

		// The match ignores case, so both "lib.jar" and "LIB.JAR" are accepted.
		FilenameFilter jarFilter = (dir, filename) -> filename.toLowerCase().endsWith(".jar");

		for (String libPath : projectClasspath.getJarsDirectories()) {
			Arrays.stream(FileUtils.listFilesInAllSubdirs(basePath.resolve(libPath).toFile(), jarFilter))
					.forEach(jar -> addFile(jar));
		}
	}

	public boolean isSearchParentIfChildFirst() {
		return searchParentIfChildFirst;
	}

	public void setSearchParentIfChildFirst(boolean searchParentIfChildFirst) {
		this.searchParentIfChildFirst = searchParentIfChildFirst;
	}

	public boolean isChildFirst() {
		return childFirst;
	}

	public void setChildFirst(boolean childFirst) {
		this.childFirst = childFirst;
	}
	
	public boolean isSystemFirst() {
		return systemFirst;
	}
	
	public void setSystemFirst(boolean systemFirst) {
		this.systemFirst = systemFirst;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public List<Path> getClassPathPaths() {
		return classPathPaths;
	}

	@Override
	public void addURL(URL url) {
		log.debug("Add '{}'", url);
		super.addURL(url);
	}

	/**
	 * The path is recorded before the URL is built. If getCanonicalFile throws, the path stays in
	 * classPathPaths without a URL, and the error is only logged.
	 */
	public void addFile(File file) {
		try {
			classPathPaths.add(file.toPath());
			addURL(file.getCanonicalFile().toURI().toURL());
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		// Locking per class name keeps two threads from defining the same class at once; an
		// already loaded class is returned before any search.
		synchronized (getClassLoadingLock(name)) {
			log.trace("Received request to load class '{}'", name);

			Class<?> c = findLoadedClass(name);

			if (c != null) {
				log.trace("Found loaded class '{}'", name);
				return c;
			}

			if (systemFirst) {
				log.trace("Attempting to load class '{}' using system class loader", name);
				// Any failure from findSystemClass becomes null, so the search moves on instead of
				// throwing.
				c = Errors.suppress().getWithDefault(() -> findSystemClass(name), null);
	
				if (c != null) {
					return c;
				}				
			}

			// First lookup; a miss here falls through to the second lookup
			try {
				// For example, with childFirst true, findClass searches only this loader's URLs. A
				// miss throws and is swallowed here, leaving c null. The second step then asks the
				// parent, or yields null when searchParentIfChildFirst is false.
				c = childFirst ? findClass(name) : isSearchParentIfChildFirst() ? super.loadClass(name) : null;
				log.trace("Found class '{}' in parent classpath", name);
			} catch (ClassNotFoundException ignore) {
				// Ignore
			}

			if (c == null) {
				// Unlike the first step, a ClassNotFoundException thrown here propagates to the
				// caller.
				c = childFirst ? isSearchParentIfChildFirst() ? super.loadClass(name) : null : findClass(name);
				log.trace("Found class '{}' in child classpath", name);
			}

			// When systemFirst is false, the system loader is only a last fallback after both
			// earlier steps return null.
			if (c == null && !systemFirst) {
				log.trace("Attempting to load class '{}' using system class loader", name);
				c = Errors.suppress().getWithDefault(() -> findSystemClass(name), null);
			}

			if (c == null) {
				throw new ClassNotFoundException(name);
			}

			return c;
		}
	}

	@Override
	public URL getResource(String name) {
		log.trace("Received request to load resource '{}'", name);

		// Resources follow the same two-step order as classes, but there is no system-loader step.
		// Null is returned when neither source finds the name.
		URL url = childFirst ? findResource(name) : isSearchParentIfChildFirst() ? super.getResource(name) : null;

		if (url != null) {
			log.trace("Found resource '{}' in parent classpath", name);
			return url;
		}

		url = childFirst ? isSearchParentIfChildFirst() ? super.getResource(name) : null : findResource(name);

		if (url != null) {
			log.trace("Found resource '{}' in child classpath", name);
			return url;
		}

		return null;
	}

	@Override
	public Enumeration<URL> getResources(String name) throws IOException {
		// Own and parent results are concatenated in lookup order without removing duplicates; a
		// null parent contributes nothing.
		List<URL> resources = new ArrayList<>();

		log.trace("Received request to load resources '{}'", name);

		if (childFirst) {
			resources.addAll(Collections.list(findResources(name)));

			if (getParent() != null && isSearchParentIfChildFirst()) {
				resources.addAll(Collections.list(getParent().getResources(name)));
			}
		} else {
			if (getParent() != null && isSearchParentIfChildFirst()) {
				resources.addAll(Collections.list(getParent().getResources(name)));
			}

			resources.addAll(Collections.list(findResources(name)));
		}

		return Collections.enumeration(resources);
	}

	@Override
	public String toString() {
		// Without a name, the inherited URLClassLoader representation is used.
		if (name == null) {
			return super.toString();
		}

		return "CustomClassLoader{name=" + name + "}";
	}
}
