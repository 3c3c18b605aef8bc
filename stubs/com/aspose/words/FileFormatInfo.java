// Stand-in for com.aspose.words.FileFormatInfo (commercial): the detected load format.
package com.aspose.words;

public class FileFormatInfo {
    private final int loadFormat;

    FileFormatInfo(int loadFormat) {
        this.loadFormat = loadFormat;
    }

    public int getLoadFormat() {
        return loadFormat;
    }
}
