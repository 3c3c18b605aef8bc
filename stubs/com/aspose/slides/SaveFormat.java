// Stand-in for com.aspose.slides.SaveFormat (commercial): the save-format code the code uses.
package com.aspose.slides;

public final class SaveFormat {
    public static final int Pdf = 1;

    private SaveFormat() {
    }
}
