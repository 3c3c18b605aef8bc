// Stand-in for com.aspose.slides.exceptions.ArgumentOutOfRangeException (commercial): an argument is
// outside its allowed range.
package com.aspose.slides.exceptions;

public class ArgumentOutOfRangeException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    public ArgumentOutOfRangeException(String paramName, String message) {
        super(message + " (" + paramName + ")");
    }
}
