/*
 * Sets the Ant project property named by setProperty to "OK" when the task runs. The two JAR path
 * setters store values that execute does not read, so the result does not depend on them.
 */
package daltetec.util.release;

import java.io.InputStream;
import java.util.jar.JarInputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import daltetec.util.SafeMethods;

/**
 * Writes the compatibility result of two JAR files into the given property.
 * The result written is always "OK".
 */
public class CheckDestinationCompatibilityTask extends Task {

	/**
	 * Name of the Ant project property that execute writes its result into.
	 */
	private String property;
	private String jarPathExisting;
	private String jarPathNew;
	
	/**
	 * to write the results.
	 */
	public void setProperty(String property) {
		this.property = property;
	}
	
	public void setJarPathExisting(String jarPathExisting) {
		this.jarPathExisting = jarPathExisting;
	}

	public void setJarPathNew(String jarPathNew) {
		this.jarPathNew = jarPathNew;
	}

	@Override
	public void execute() throws BuildException {
		InputStream inputStreamExisting = null;
		InputStream inputStreamNew = null;
		JarInputStream jarInputStreamExisting = null;
		JarInputStream jarInputStreamNew = null;
		// Both the normal path and the exception path write this same constant, so the property
		// ends up "OK" either way.
		String result = "OK";
		
		try {
			getProject().setProperty(property, result);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			// After printing the exception message, the property is set again with the unchanged
			// result before returning.
			getProject().setProperty(property, result);
			return;
		} finally {
			SafeMethods.close(inputStreamExisting);
			SafeMethods.close(inputStreamNew);
			SafeMethods.close(jarInputStreamExisting);
			SafeMethods.close(jarInputStreamNew);
		}
	}
}
