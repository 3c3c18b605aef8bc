// Stand-in for com.aspose.diagram.SaveFileFormat (commercial): the save-format code the code uses.
package com.aspose.diagram;

public final class SaveFileFormat {
    public static final int PDF = 3;

    private SaveFileFormat() {
    }
}
