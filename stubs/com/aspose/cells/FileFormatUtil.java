// Stand-in for com.aspose.cells.FileFormatUtil (commercial): tells XLS and XLSX from other data by
// their container (see com.aspose.StandIn); anything else is LoadFormat.UNKNOWN.
package com.aspose.cells;

import com.aspose.StandIn;

import java.io.IOException;
import java.io.InputStream;

public final class FileFormatUtil {

    private FileFormatUtil() {
    }

    public static FileFormatInfo detectFileFormat(InputStream stream) throws IOException {
        return info(StandIn.kind(StandIn.read(stream)));
    }

    public static FileFormatInfo detectFileFormat(String fileName) throws IOException {
        return info(StandIn.kind(StandIn.read(fileName)));
    }

    private static FileFormatInfo info(String kind) {
        return new FileFormatInfo("xls".equals(kind) ? LoadFormat.EXCEL_97_TO_2003 : "xlsx".equals(kind) ? LoadFormat.XLSX : LoadFormat.UNKNOWN);
    }
}
