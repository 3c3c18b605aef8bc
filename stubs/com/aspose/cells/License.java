// Stand-in for com.aspose.cells.License (commercial, not on a public registry). No licence is
// accepted: setting one always fails, so the library runs unlicensed.
package com.aspose.cells;

import java.io.InputStream;

public class License {

    public void setLicense(InputStream stream) throws Exception {
        throw new IllegalStateException("Unlicensed: this stand-in accepts no licence");
    }
}
