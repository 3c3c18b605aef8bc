package daltetec.graphics;

/**
 * Something holding native or otherwise explicitly released memory.
 */
@FunctionalInterface
public interface IFreeable {
	void free();
}
