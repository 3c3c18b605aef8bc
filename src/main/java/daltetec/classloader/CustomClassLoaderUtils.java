package daltetec.classloader;

import java.util.function.Supplier;

public class CustomClassLoaderUtils {

	/**
	 * Runs the supplier with the given loader as the thread's context class loader and restores the
	 * previous one afterwards, also when the supplier throws.
	 */
	public static <T> T executeWithContextClassLoader(ClassLoader classLoader, Supplier<T> supplier) {
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(classLoader);
		try {
			return supplier.get();
		} finally {
			thread.setContextClassLoader(previous);
		}
	}
}
