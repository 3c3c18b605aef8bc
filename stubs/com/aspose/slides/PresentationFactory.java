// Stand-in for com.aspose.slides.PresentationFactory (commercial): detects presentations by their
// container (see com.aspose.StandIn); unreadable data counts as not a presentation.
package com.aspose.slides;

import com.aspose.StandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class PresentationFactory {
    private static final PresentationFactory INSTANCE = new PresentationFactory();

    public static PresentationFactory getInstance() {
        return INSTANCE;
    }

    public PresentationInfo getPresentationInfo(InputStream stream) {
        try {
            return new PresentationInfo(StandIn.kind(StandIn.read(stream)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public PresentationInfo getPresentationInfo(String file) {
        try {
            return new PresentationInfo(StandIn.kind(StandIn.read(file)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
