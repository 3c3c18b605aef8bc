package daltetec.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

import scanclient.util.EncryptUtils;

/**
 * An instance of this class has a single Ant project running throughout its lifetime.
 * After the instance is created, the setProperty method can be called repeatedly to
 * define and/or modify the properties defined for the ant project.  Then, at any time, the
 * runTarget method may be used to run the various build "targets" in the Ant script.  The
 * runTarget method returns immediately after the Ant script has FINISHED [successfully]
 * executing the specified target.
 *
 */
public class AntScriptRunner {
	
	private final File scriptFile;
	
	/**
	 * One Ant project serves every runTarget call, so properties set between targets carry over to
	 * later targets.
	 */
	private final Project antProject;
	
	private DefaultLogger antLogger = null;
	
	private PrintStream logFileStream = null;
	
	private Logger log4jLogger = LogManager.getLogger(AntScriptRunner.class);
	
	/**
	 * Set only after the script parses successfully; if parsing throws, the next runTarget call
	 * parses again.
	 */
	private volatile boolean parsed = false;
	
	static public class AntException extends Exception {
		public AntException(Throwable cause) {
			super(cause);
		}
		public AntException(String msg, Throwable cause) {
			super(msg, cause);
		}
	}
	
	@SuppressWarnings("serial")
	public AntScriptRunner(File scriptFile, String logFilePath, int logLevel) throws AntException {
		if (scriptFile == null) {
			throw new NullPointerException("null scriptFile");
		}
		if (!scriptFile.exists()) {
			throw new AntException(
					new FileNotFoundException("Cannot find script " + scriptFile));
		}
		
		this.scriptFile = scriptFile;
		
		try {
		    Project project = new Project();
		    // As a user property, ant.file cannot be overridden by property definitions inside the
		    // script.
		    project.setUserProperty("ant.file" , scriptFile.getAbsolutePath());
		    if (logFilePath != null) {
		    	logFileStream = new PrintStream(new File(logFilePath));
		        antLogger = new DefaultLogger() {
		        	// Each line of an Ant message goes to log4j at trace level; when trace is off,
		        	// the message is dropped here.
		        	protected void log(String message) {
		        		if (log4jLogger.isTraceEnabled() && message != null) {
		        			for (String line : message.split("\n")) {
		        				log4jLogger.trace("<ANT>: {}", line);
		        			}
		        		}
		        	}
		        };
		        antLogger.setOutputPrintStream(logFileStream);
		        antLogger.setErrorPrintStream(logFileStream);
		        antLogger.setMessageOutputLevel(logLevel);
		        project.addBuildListener(antLogger);
		    }
		    // Started before init so listeners see the whole build; finish() fires the matching
		    // buildFinished event.
		    project.fireBuildStarted();
		    project.init();
		    this.antProject = project;
		} catch(Exception e) {
			if (logFileStream != null) {
				logFileStream.close();
			}
			throw new AntException("Error while initializing Ant for script " + scriptFile, e);
		}
	}
	
	public String getProperty(String prop) {
		return antProject.getProperty(prop);
	}
	
	public Hashtable<String, String> getProperties() {
		return antProject.getProperties();
	}
	
	public void setProperty(String name, String value) {
		// References resolve only against properties already defined. A reference to a property
		// set later stays as the literal "${name}".
		String expanded_value = antProject.replaceProperties(value);
		// User properties cannot be reassigned by property tasks in the script.
		antProject.setUserProperty(name, expanded_value);
	}
	
	/**
	 * Matches a reference such as "${db.host}": word characters, '-' and '.' between the braces.
	 * "${a b}" does not match.
	 */
	private static final Pattern PROPERTY_REF_REGEX =
			Pattern.compile("\\$\\{([\\w\\-.]+)\\}");	// property references contain "${" and "}"; to
	
	// match the smallest possible substring between those
	// two custom delimiters, there must be no "}" inside
	
	/**
	 * Takes a Properties object and sets the corresponding 
	 * properties for the Ant Project being controlled by 
	 * an AntScriptRunner.
	 * 
	 * This method makes sure that properties not containing any
	 * references to other properties are set before property-valued
	 * properties are set to be equal to the expanded value of those
	 * (referenced) properties.  Simply looping through a Properties
	 * object does not guarantee this and naively and mistakenly sets
	 * those expanded-value properties to contain the property-inclusive
	 * expression.
	 * 
	 * @param props The properties object to be read for setting the
	 *  corresponding properties in the AntScriptRunner's ant Project.
	 */
	@Deprecated
	public void setPropertiesOld(Properties props) {
		// A copy: the first loop removes the names it has set.
		Set<String> propNames = new HashSet<String>(props.stringPropertyNames());
		String propName, rawValue, cookedValue = null;
		Matcher matcher = PROPERTY_REF_REGEX.matcher("");
		for (Iterator<String> propNameItr = propNames.iterator() ; propNameItr.hasNext() ; ) {
			propName = propNameItr.next();
			rawValue = props.getProperty(propName);
			// Values containing a reference are left for the second loop.
			if (matcher.reset(rawValue).find()) {
				continue;
			}
			cookedValue = rawValue;
			// These two properties are stored encrypted rather than as given.
			if (propName.equals("scanapp.db.admin_pwd")) {
				cookedValue = EncryptUtils.encryptString(rawValue);
			}
			else if (propName.equals("scanapp.db.userpwd.cleartext")) {
				cookedValue = EncryptUtils.encryptString(rawValue);
			}
			antProject.setProperty(propName, cookedValue);
			propNameItr.remove();
		}
		for (String pname : propNames) {
			cookedValue = antProject.replaceProperties(props.getProperty(pname));
			antProject.setProperty(pname, cookedValue);
		}
	}
	
	public void setProperties(Properties props) {
		Set<String> propNames = props.stringPropertyNames();
		String propName, rawValue;
		Matcher matcher = PROPERTY_REF_REGEX.matcher("");
		// Names of values with no reference, set in the first pass, so the second pass can skip
		// them.
		HashSet<String> noRefsPropNames = new HashSet<String>(props.size());
		for (Iterator<String> propNameItr = propNames.iterator() ; propNameItr.hasNext() ; ) {
			propName = propNameItr.next();
			rawValue = props.getProperty(propName);
			// stringPropertyNames yields only String values, so rawValue is never null. Literal
			// values are set first so that references in the second pass can resolve to them.
			if (!matcher.reset(rawValue).find()) {
				antProject.setProperty(propName, rawValue);
				noRefsPropNames.add(propName);
			}
		}
		// Only one level of references is resolved per value. For a=x, b=${a}/y and c=${b}/z, c
		// becomes x/y/z only if b happens to be set before c; otherwise c keeps "${b}/z".
		for (String pname : propNames) {
			if (!noRefsPropNames.contains(pname)) {
				// Project.setProperty does not overwrite a property already set as a user property
				// through setProperty(String, String).
				antProject.setProperty(pname, antProject.replaceProperties(props.getProperty(pname)));
			}
		}
	}
	
	public void runTarget(String targetName) throws AntException {
		
		// The script is parsed on the first runTarget call, not in the constructor, so properties
		// set beforehand are visible while it is parsed.
		if (!parsed) {
			try {
				ProjectHelper.configureProject(antProject, this.scriptFile);
				log4jLogger.debug("Configured Ant project from script {}",
						scriptFile.getAbsolutePath());
				parsed = true;
			} catch (Exception e) {
				throw new AntException("Error while parsing Ant script " + this.scriptFile, e);
			}
		}
		
		try {
			// Inside the try, so hook failures are wrapped too. postExecuteTarget runs even when
			// the target fails, but not when parsing fails.
			preExecuteTarget();
			log4jLogger.debug("AntScriptRunner: executing target {}", targetName);
			antProject.executeTarget(targetName);
		} catch (Exception e) {
			throw new AntException("Error while executing target " + 
						targetName + " of script " + this.scriptFile, e);
		}
		finally {
			postExecuteTarget();
		}
	}
	
	/**
	 * Hooks for subclasses; both do nothing by default.
	 */
	protected void preExecuteTarget() {
		
	}
	
	protected void postExecuteTarget() {
		
	}
	
	public void finish() {
		finish(null);
	}
	
	/**
	 * A null exception reports the build as successful to the listeners.
	 */
	public void finish(Throwable exception) {
		try {
			antProject.fireBuildFinished(exception);
		} finally {
			if (logFileStream != null) {
				logFileStream.close();
			}
		}
	}
	
	public void setLogLevel(int newLogLevel) {
		// Has no effect when the runner was created without a log file path.
		if (antLogger != null) {
			antLogger.setMessageOutputLevel(newLogLevel);
		}
	}
	
	
	
}
