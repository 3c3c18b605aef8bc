/*
 * Exposes a RegexValidation through the IRegexValidation interface, adding only pattern access to
 * the shared field-validation wrapper.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IRegexValidation;

import scanclient.model.index.RegexValidation;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class TCRegexValidation extends TCFieldValidation implements IRegexValidation {

	public TCRegexValidation(RegexValidation rv, TCContext ctx) {
		super(rv, ctx);
	}

    // Relies on the wrapped object being the RegexValidation handed to the constructor, so the
    // cast holds.
    @Override
    public String getPattern() { return ((RegexValidation) getWrappedObject()).getPattern(); }

}
