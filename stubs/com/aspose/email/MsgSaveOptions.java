// Stand-in for com.aspose.email.MsgSaveOptions (commercial): save options of Outlook MSG messages.
package com.aspose.email;

public class MsgSaveOptions extends SaveOptions {
}
