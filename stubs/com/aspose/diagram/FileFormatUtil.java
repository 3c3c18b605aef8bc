// Stand-in for com.aspose.diagram.FileFormatUtil (commercial): tells VSD and VSDX from other data by
// their container (see com.aspose.StandIn).
package com.aspose.diagram;

import com.aspose.StandIn;

import java.io.IOException;
import java.io.InputStream;

public final class FileFormatUtil {

    private FileFormatUtil() {
    }

    public static FileFormatInfo detectFileFormat(InputStream stream) throws IOException {
        return new FileFormatInfo(StandIn.kind(StandIn.read(stream)));
    }

    public static FileFormatInfo detectFileFormat(String fileName) throws IOException {
        return new FileFormatInfo(StandIn.kind(StandIn.read(fileName)));
    }
}
