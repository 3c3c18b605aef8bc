/*
 * Manages the JVM-wide default ImageIO registry. init rescans the classpath for plugins once, then
 * removes chosen reader and writer providers by class-name prefix so the remaining implementation
 * handles each format, and logs what is left. shutdown removes every provider whose class was
 * loaded by the current thread's context class loader. The volatile initialized flag, guarded by
 * the synchronized init, is the only shared state besides the registry itself.
 */
package scanclient.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.spi.ImageWriterSpi;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import com.diffplug.common.base.Errors;

public class IIOManager {
	static Logger logger = LogManager.getLogger(IIOManager.class);
	static volatile boolean initialized = false;
	
	/**
	 * Scan for ImageIO plugins and deregister the unwanted image reader and writer providers.
	 */
	public synchronized static void init() {
		if (initialized) {
			return;
		}
		ImageIO.scanForPlugins();
		// The flag is set before pruning, so a later call returns at once even when the pruning
		// below threw; shutdown never clears it.
		initialized = true;

		Errors.rethrow().run(() -> {
			// Providers are collected first and deregistered afterwards, so the registry is not
			// changed while its iterators are being walked.
			List<Object> toUnregister = new ArrayList<Object>();
			IIORegistry iioRegistry = IIORegistry.getDefaultInstance();
			Iterator<Class<?>> categories = iioRegistry.getCategories();
			categories.forEachRemaining((category) -> {
				Iterator<?> serviceProviders = iioRegistry.getServiceProviders(category, false);
				serviceProviders.forEachRemaining((provider) -> {
					String name = provider.getClass().getName();
					// Only reader and writer categories are pruned. From com.github, the tiff,
					// jpeg2000 and bmp providers stay and the others go. From com.sun, the tiff
					// and bmp providers go. From com.twelvemonkeys, providers go unless their name
					// contains jpeg in any case. Any other provider stays.
					if ((category == ImageWriterSpi.class) || (category == ImageReaderSpi.class)) {
						if (name.startsWith("com.github.")) {
							if (name.contains(".tiff.")) {
								//keep the github tiff providers
							} else
							if (!name.contains(".jpeg2000.") && !name.contains(".bmp.")) {
								toUnregister.add(provider);
							}
						} else 
						if (name.startsWith("com.sun.")) {
							if ((name.contains(".tiff.")) || name.contains(".bmp."))
								toUnregister.add(provider);//do it later
						} else 
						if (name.startsWith("com.twelvemonkeys.")) { 
							if (name.toLowerCase().contains("jpeg")) //keep the twelvemonkeys jpeg providers
								return;
							toUnregister.add(provider);
						}
					}
				});
			});
			toUnregister.stream().forEach((p) -> iioRegistry.deregisterServiceProvider(p));
			// Second pass only logs, at debug level, the reader and writer providers that survived
			// the pruning.
			iioRegistry.getCategories().forEachRemaining((category) -> {
				Iterator<?> serviceProviders = iioRegistry.getServiceProviders(category, false);
				serviceProviders.forEachRemaining((provider) -> {
					String name = provider.getClass().getName();
					if ((category == ImageWriterSpi.class) || (category == ImageReaderSpi.class)) {
						logger.debug("IIO using: "+name);
					}
				});
			});
		});
	}
	
	/**
	 * Shutdown the plugin registry for this webapp, deregister plugins from this webapp classloader
	 */
	public static void shutdown() {
		// Must run on a thread whose context class loader loaded the providers to remove;
		// providers from any other loader stay registered.
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		List<Object> toUnregister = new ArrayList<>();
		IIORegistry iioRegistry = IIORegistry.getDefaultInstance();
		iioRegistry.getCategories().forEachRemaining((category) -> {
			Iterator<?> serviceProviders = iioRegistry.getServiceProviders(category, false);
			serviceProviders.forEachRemaining((provider) -> {
				if (provider.getClass().getClassLoader() == contextClassLoader) {
					toUnregister.add(provider);
				}
			});
		});	
		toUnregister.stream().forEach((p) -> {
			// Each deregistration is caught on its own, so a failure is logged and the remaining
			// providers are still removed.
			try {
				iioRegistry.deregisterServiceProvider(p);
				logger.debug("IIO deregisterting webapp service provider: " + p.getClass().getName());
			} catch (Throwable e) {
				logger.error("Failed to deregister IIO service provider", e);
			}
		});
	}	
	
	public static void main(String[] args) {
		IIOManager.init();
	}

}
