// Stand-in for com.aspose.email.MapiMessage (commercial, not on a public registry). Plain stand-in:
// the Outlook MSG file is read with Apache POI (HSMF); saving as MHTML writes a MIME message with
// its sender, recipients, subject and plain-text body (attachments are not carried over).
package com.aspose.email;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.poi.hsmf.MAPIMessage;
import org.apache.poi.hsmf.exceptions.ChunkNotFoundException;

public class MapiMessage {
    private final String from, to, subject, body;

    private interface Field {
        String get() throws ChunkNotFoundException;
    }

    private MapiMessage(MAPIMessage msg) {
        from = text(msg::getDisplayFrom);
        to = text(msg::getDisplayTo);
        subject = text(msg::getSubject);
        body = text(msg::getTextBody);
    }

    private static String text(Field field) {
        try {
            return field.get();
        } catch (ChunkNotFoundException e) {
            return "";
        }
    }

    public static MapiMessage fromFile(String file) {
        try (MAPIMessage msg = new MAPIMessage(file)) {
            return new MapiMessage(msg);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save(OutputStream out, SaveOptions options) {
        String mime = "MIME-Version: 1.0\r\nFrom: " + from + "\r\nTo: " + to + "\r\nSubject: " + subject
                + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + body;
        try {
            out.write(mime.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
