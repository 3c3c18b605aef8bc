// Stand-in for com.aspose.words.FileFormatUtil (commercial): tells DOC and DOCX from other data by
// their container (see com.aspose.StandIn); anything else is LoadFormat.UNKNOWN.
package com.aspose.words;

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
        return new FileFormatInfo("doc".equals(kind) ? LoadFormat.DOC : "docx".equals(kind) ? LoadFormat.DOCX : LoadFormat.UNKNOWN);
    }
}
