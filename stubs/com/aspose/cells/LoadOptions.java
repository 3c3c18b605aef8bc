// Stand-in for com.aspose.cells.LoadOptions (commercial): the opening password of a workbook.
package com.aspose.cells;

public class LoadOptions {
    String password;

    public void setPassword(String password) {
        this.password = password;
    }
}
