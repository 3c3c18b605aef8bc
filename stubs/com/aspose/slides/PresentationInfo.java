// Stand-in for com.aspose.slides.PresentationInfo (commercial): the detected load format (1 PPT,
// 3 PPTX, 0 anything else).
package com.aspose.slides;

public class PresentationInfo {
    private final int loadFormat;

    PresentationInfo(String kind) {
        loadFormat = "ppt".equals(kind) ? 1 : "pptx".equals(kind) ? 3 : 0;
    }

    public int getLoadFormat() {
        return loadFormat;
    }
}
