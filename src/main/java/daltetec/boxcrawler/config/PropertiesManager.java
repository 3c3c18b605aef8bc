/*
 * Reads crawler settings from "config/boxcrawler.properties" and exposes each one through a static
 * getter with a default. The static initializer runs once, when the class is first used: it
 * configures log4j, then loads the file into the shared Properties object that every getter reads.
 * A missing or unreadable file is only reported on standard error. The Properties then stay empty,
 * so each getter falls back to its default.
 */
package daltetec.boxcrawler.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

class PropertiesManager {

	private static final String PROPERTIES_FILENAME = "config/boxcrawler.properties";

	private static final Properties properties = new Properties();
	private static final Logger logger = LogManager.getLogger(PropertiesManager.class.getName());
	
	private static final String KEY_BOX_USER = "box-userid";
	private static final String KEY_DB_URL = "dburl";
	private static final String KEY_BOX_ROOT_DIR = "boxroot";
	private static final String KEY_ALLOWED_FILES = "allowed-files";
	private static final String KEY_DL_DIR = "download-directory";
	private static final String KEY_JOB_NAME = "jobname";
	private static final String KEY_SKIP_TEXT_PDF = "skip-text-pdf";
	private static final String KEY_PROCESSED = "processedKey";
	private static final String KEY_SKIP_PROCESSED = "skip-processed-files";
	private static final String KEY_ADD_PROCESSED = "add-processed-metadata";
	private static final String KEY_FORCE_FILENAME = "force-set-original-filename";
	
	static {
		initLog4j();
		loadProperties();
	}
	
	/**
	 * Every exception is caught so a bad file never breaks class initialization; the stream is
	 * closed in finally whether or not loading worked.
	 */
	private static void loadProperties() {
		InputStream is = null;

	    try {            
	        is = new FileInputStream(new File(PROPERTIES_FILENAME));
	      
	        properties.load(is);
	        
	    } catch(IOException e) {
	    	System.err.println(String.format("Cannot load Properties file %s", PROPERTIES_FILENAME));
	    	System.err.println(e.getMessage());
	    } catch(IllegalArgumentException e) {
	    	System.err.println(String.format("Cannot load Properties file %s(IllegalArgumentException)", PROPERTIES_FILENAME));
	    	System.err.println(e.getMessage());
	    } catch(Exception e) {
	    	System.err.println(String.format("Cannot load Properties file %s(Exception)", PROPERTIES_FILENAME));
	    	System.err.println(e.getMessage());
	    } finally {
	    	if (is != null) {
	    		try {
					is.close();
				} catch (IOException e) {
					System.err.println(e.getMessage());
				}
	    	}
	    }
	}
	
	/**
	 * A key that is present with an empty value returns "" rather than the default.
	 */
	private static String getProp(String key, String defaultValue) {
		String val = properties.getProperty(key);
		return (val != null) ? val : defaultValue;
	}
	
	/**
	 * Missing keys become "", so string settings are never null.
	 */
	private static String getProp(String key) {
		return getProp(key, "");
	}
	
	public static String getBoxUserId() {
		return getProp(KEY_BOX_USER);
	}
	
	public static String getDbUrl() {
		return getProp(KEY_DB_URL);
	}
	
	public static String getBoxRoot() {
		return getProp(KEY_BOX_ROOT_DIR);
	}
	
	public static String getDlDir() {
		return getProp(KEY_DL_DIR);
	}
	
	public static String getJobName() {
		return getProp(KEY_JOB_NAME);
	}
	
	public static String getProcessedKey() {
		return getProp(KEY_PROCESSED);
	}
	
	public static boolean getSkipTextPdf() {
		// Only "true", in any letter case, gives true; "yes" or "1" give false. When the key is
		// absent, skip-text-pdf defaults to false and the other three boolean settings to true.
		return getProp(KEY_SKIP_TEXT_PDF, "false").equalsIgnoreCase("true");
	}
	
	public static boolean getSkipProcessed() {
		return getProp(KEY_SKIP_PROCESSED, "true").equalsIgnoreCase("true");
	}
	
	public static boolean getAddProcessed() {
		return getProp(KEY_ADD_PROCESSED, "true").equalsIgnoreCase("true");
	}
	
	public static boolean getForceFilename() {
		return getProp(KEY_FORCE_FILENAME, "true").equalsIgnoreCase("true");
	}

	public static List<String> getAllowedFiles() {
		String allowedFiles = getProp(KEY_ALLOWED_FILES);
		
		// There is no trimming: "pdf, tif" yields "pdf" and " tif". A missing or empty key yields
		// an empty list, so all files are allowed. The list has a fixed size.
		return allowedFiles.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(allowedFiles.split(","));
	}
	
	private static void initLog4j() {
		System.out.println("Initializing log4j");
		String log4jConf = "config/log4j2.properties";
		
		PropertyConfigurator.configure(log4jConf);
		
		// These levels are set after configure, so the two loggers stay at INFO whatever the file
		// says.
		Logger.getLogger("com.box.sdk").setLevel(Level.INFO);
		Logger.getLogger("org.jose4j.jwa").setLevel(Level.INFO);
	}
}
