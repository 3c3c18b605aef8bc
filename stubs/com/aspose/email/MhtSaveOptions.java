// Stand-in for com.aspose.email.MhtSaveOptions (commercial): MHTML output of a message.
package com.aspose.email;

public class MhtSaveOptions extends SaveOptions {
    boolean saveAttachments = true;

    public void setSaveAttachments(boolean saveAttachments) {
        this.saveAttachments = saveAttachments;
    }
}
