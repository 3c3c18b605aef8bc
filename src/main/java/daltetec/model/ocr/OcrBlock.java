package daltetec.model.ocr;

/**
 * A block of recognized text kept as a plain string. A block has no children.
 * @see OcrLine
 * @see OcrWord
 * @see OcrChar
 */
public class OcrBlock extends OcrUnit{
	@Override
	protected Class[] getAllowedChildrenTypes() {
		// Empty array, so a block accepts no child units of any type.
		return new Class[0];
	}

	private String text;
	
	public OcrBlock(String text){
		this.text=text;
	}
	
	@Override
	public String getAsString(boolean documentLevel){
		// Ignores documentLevel and returns the text exactly as it was passed in.
		return(text);
	}
}
