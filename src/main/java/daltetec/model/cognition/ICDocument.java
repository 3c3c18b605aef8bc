package daltetec.model.cognition;

import java.util.List;

/**
 * A document definition used for identification and separation: its pages and its page count
 * limits.
 */
public interface ICDocument {

	/**
	 * Minimum page count; a negative value means no limit.
	 */
	int getMinPgCnt();

	/**
	 * Maximum page count; a negative value means no limit.
	 */
	int getMaxPgCnt();

	List<ICPage> getPages();
}
