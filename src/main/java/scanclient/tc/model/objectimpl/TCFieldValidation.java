package scanclient.tc.model.objectimpl;

/**
 * Base of the read-only views of field validations.
 */
public class TCFieldValidation extends TCObject<Object> {

    private final Object validation;

    public TCFieldValidation(Object validation, TCContext ctx) {
        super(ctx);
        this.validation = validation;
    }

    @Override
    public Object getWrappedObject() {
        return validation;
    }
}
