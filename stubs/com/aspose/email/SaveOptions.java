// Stand-in for com.aspose.email.SaveOptions (commercial): base of the message save options.
package com.aspose.email;

public class SaveOptions {

    /** Options to save a message as MHTML. */
    public static MhtSaveOptions getDefaultMhtml() {
        return new MhtSaveOptions();
    }
}
