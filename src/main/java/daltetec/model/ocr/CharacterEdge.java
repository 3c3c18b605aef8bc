package daltetec.model.ocr;

/**
 * Tells which side of a character a position refers to.
 */
public enum CharacterEdge
{
	/**
	 * Identifies the leading edge of a character; contrasted with {@link CharacterEdge#TRAINLING}
	 */
	LEADING,
	
	/**
	 * Identifies the trailing edge of a character; contrasted with {@link CharacterEdge#LEADING}
	 */
	TRAINLING
}
