package daltetec.model.cognition;

/**
 * What separation does with a page whose class belongs to no document definition.
 */
public enum UnknownClassSeparationStrategy {
	/** The page stays with the document before it. */
	ATTACH_TO_PREVIOUS,
	/** Each such page starts a document of its own. */
	START_NEW_DOCUMENT,
	/** A run of such pages after a known page starts one new document. */
	ATTACH_TO_PREVIOUS_IF_UNKNOWN
}
