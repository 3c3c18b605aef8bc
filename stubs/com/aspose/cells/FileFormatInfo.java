// Stand-in for com.aspose.cells.FileFormatInfo (commercial): the detected load format.
package com.aspose.cells;

public class FileFormatInfo {
    private final int loadFormat;

    FileFormatInfo(int loadFormat) {
        this.loadFormat = loadFormat;
    }

    public int getLoadFormat() {
        return loadFormat;
    }
}
