// Stand-in for com.aspose.slides.exceptions.ArgumentNullException (commercial): a required argument
// is null.
package com.aspose.slides.exceptions;

public class ArgumentNullException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    public ArgumentNullException(String paramName) {
        super(paramName);
    }
}
