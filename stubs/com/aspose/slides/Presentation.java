// Stand-in for com.aspose.slides.Presentation (commercial renderer, not on a public registry). Plain
// stand-in: the presentation is opened with Apache POI (which also decrypts it with the password)
// to learn its slide count and slide size; slides are not drawn. Saving as PDF writes one blank page
// of the slide size per slide (see com.aspose.StandIn).
package com.aspose.slides;

import com.aspose.StandIn;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;

public class Presentation {
    private int slideCount;
    private Dimension slideSize;

    public Presentation(String file, LoadOptions options) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            load(in, options);
        }
    }

    public Presentation(InputStream stream, LoadOptions options) throws IOException {
        load(new ByteArrayInputStream(StandIn.read(stream)), options);
    }

    private void load(InputStream in, LoadOptions options) throws IOException {
        try (SlideShow<?, ?> show = SlideShowFactory.create(in, options.password)) {
            slideCount = show.getSlides().size();
            slideSize = show.getPageSize();
        }
    }

    public void save(String file, int format) throws IOException {
        if (format != SaveFormat.Pdf)
            throw new IllegalArgumentException("Save format not supported by the stand-in: " + format);
        StandIn.writeBlankPdf(file, Collections.nCopies(slideCount, new float[] { slideSize.width, slideSize.height }));
    }
}
