package daltetec.model.cognition;

import com.miriria.tc.model.object.PagePosition;

/**
 * A page of a document definition: the page class it must have and where it may stand.
 */
public interface ICPage {

	PagePosition getPos();

	String getClsId();

	/**
	 * An optional page need not be present for the document to be identified.
	 */
	boolean isOptionalForIdentification();
}
