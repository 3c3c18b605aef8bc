// Stand-in for com.aspose.email.License (commercial, not on a public registry). No licence is
// accepted: setting one always fails, so the library runs unlicensed.
package com.aspose.email;

import java.io.InputStream;

public class License {

    public void setLicense(InputStream stream) throws Exception {
        throw new IllegalStateException("Unlicensed: this stand-in accepts no licence");
    }
}
