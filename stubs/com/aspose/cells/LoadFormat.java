// Stand-in for com.aspose.cells.LoadFormat (commercial): the load-format codes the code uses.
package com.aspose.cells;

public final class LoadFormat {
    public static final int EXCEL_97_TO_2003 = 5;
    public static final int XLSX = 6;
    public static final int UNKNOWN = 255;

    private LoadFormat() {
    }
}
