package daltetec.classloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The classpath of a {@link CustomClassLoader}: class folders and folders searched (with their
 * subfolders) for jars, both relative to the loader's base path.
 */
public class CustomClasspath {

	private final List<String> classesDirectories;
	private final List<String> jarsDirectories;

	public CustomClasspath(List<String> classesDirectories, List<String> jarsDirectories) {
		this.classesDirectories = new ArrayList<>(classesDirectories);
		this.jarsDirectories = new ArrayList<>(jarsDirectories);
	}

	public Iterable<String> getClassesDirectories() {
		return classesDirectories;
	}

	public Iterable<String> getJarsDirectories() {
		return jarsDirectories;
	}
}
