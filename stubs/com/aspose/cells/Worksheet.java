// Stand-in for com.aspose.cells.Worksheet (commercial): a named sheet of a workbook.
package com.aspose.cells;

public class Worksheet {
    private final String name;

    Worksheet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
