// Stand-in for com.aspose.words.LoadFormat (commercial): the load-format codes the code uses.
package com.aspose.words;

public final class LoadFormat {
    public static final int DOC = 10;
    public static final int DOCX = 20;
    public static final int MHTML = 51;
    public static final int UNKNOWN = 255;

    private LoadFormat() {
    }
}
