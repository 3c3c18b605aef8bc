// Stand-in for com.aspose.email.MailMessage (commercial, not on a public registry). Plain stand-in:
// an EML file is already a MIME message, so saving it as MHTML writes the message as read
// (attachments included).
package com.aspose.email;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MailMessage {
    private final byte[] mime;

    private MailMessage(byte[] mime) {
        this.mime = mime;
    }

    public static MailMessage load(String file) {
        try {
            return new MailMessage(Files.readAllBytes(Paths.get(file)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save(OutputStream out, SaveOptions options) {
        try {
            out.write(mime);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
