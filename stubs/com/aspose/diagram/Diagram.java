// Stand-in for com.aspose.diagram.Diagram (commercial renderer, not on a public registry). Plain
// stand-in: the drawing is read and checked to be VSD or VSDX, but not laid out; it has one blank
// US Letter page. Saving as PDF writes that page (see com.aspose.StandIn).
package com.aspose.diagram;

import com.aspose.StandIn;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public class Diagram {

    public Diagram(String file) throws IOException {
        this(StandIn.read(file));
    }

    public Diagram(InputStream stream) throws IOException {
        this(StandIn.read(stream));
    }

    private Diagram(byte[] data) throws IOException {
        if (new FileFormatInfo(StandIn.kind(data)).getLoadFormat() == 0)
            throw new IOException("Not a VSD or VSDX drawing");
    }

    public void save(String file, int format) throws IOException {
        if (format != SaveFileFormat.PDF)
            throw new IllegalArgumentException("Save format not supported by the stand-in: " + format);
        StandIn.writeBlankPdf(file, Collections.singletonList(new float[] { 612, 792 }));
    }
}
