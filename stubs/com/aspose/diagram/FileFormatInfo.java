// Stand-in for com.aspose.diagram.FileFormatInfo (commercial): the detected load format (1 VSD,
// 7 VSDX, 0 anything else).
package com.aspose.diagram;

public class FileFormatInfo {
    private final int loadFormat;

    FileFormatInfo(String kind) {
        loadFormat = "vsd".equals(kind) ? 1 : "vsdx".equals(kind) ? 7 : 0;
    }

    public int getLoadFormat() {
        return loadFormat;
    }
}
