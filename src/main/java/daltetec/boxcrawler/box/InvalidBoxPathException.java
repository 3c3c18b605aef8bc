/*
 * Exception whose message names the Box path that could not be resolved.
 */
package daltetec.boxcrawler.box;

public class InvalidBoxPathException extends Exception {
	

	public InvalidBoxPathException(String path) {
		super(String.format("Invalid box path: %s", path));
	}
}
