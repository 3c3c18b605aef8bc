// Stand-in for com.aspose.email.EmlSaveOptions (commercial): save options of EML messages.
package com.aspose.email;

public class EmlSaveOptions extends SaveOptions {
}
