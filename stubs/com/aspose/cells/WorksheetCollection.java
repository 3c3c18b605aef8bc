// Stand-in for com.aspose.cells.WorksheetCollection (commercial): the sheets of a workbook.
package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

public class WorksheetCollection {
    final List<Worksheet> sheets = new ArrayList<>();

    public int getCount() {
        return sheets.size();
    }

    public Worksheet get(int index) {
        return sheets.get(index);
    }
}
