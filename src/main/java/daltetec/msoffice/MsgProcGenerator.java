/*
 * Turns an Outlook message file into Aspose.Words documents, one for each set of pagination
 * options it is asked for. The constructor loads the message once. Each request saves the message
 * to MHTML in memory without attachments, loads that into a Word document, and then sets the paper
 * size and orientation on every section. Documents are cached by PaginationOptions, so requests
 * with equal options reuse one Document, and every processor returned for those options shares it.
 */
package daltetec.msoffice;

import com.aspose.email.MapiMessage;
import com.aspose.email.MhtSaveOptions;
import com.aspose.email.MsgSaveOptions;
import com.aspose.words.Document;
import com.aspose.words.LoadOptions;
import com.aspose.words.Section;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class MsgProcGenerator implements ContentGenerator {
    private static final Logger LOG = LogManager.getLogger(MsgProcGenerator.class);
    private static final String[] messages;

    // Decodes the message table: length-prefixed chunks, each XOR-ed with a 7-value key.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int chunkLength = ' ';
        int pos = 0;
        while (true) {
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength));
            pos += chunkLength;
            if (pos >= packed.length())
                break;
            chunkLength = packed.charAt(pos);
            pos++;
        }
        messages = decoded;
    }

    private static String decode(String chunk) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 45;
                    break;
                case 4:
                    key = 107;
                    break;
                case 5:
                    key = 20;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private File _file;
    private MapiMessage _msg;
    /**
     * Keyed by PaginationOptions, whose equals compares page size and orientation, so equal option
     * objects find the same cached document.
     */
    Map<PaginationOptions, Document> _paginations = new HashMap<>();

    public MsgProcGenerator(File file) throws DocumentProcessingException {
        _file = file;

        // The message is parsed here, so a bad file fails at construction rather than when a
        // document is first requested.
        _msg = MapiMessage.fromFile(_file.getAbsolutePath());
    }

    @Override
    public DocumentProcessor getDocumentProcessor(PaginationOptions pagination) throws DocumentProcessingException {
        Document doc = getDocument(pagination);
        // A new processor on each call, but it wraps the cached Document for these options.
        return new MSWordProcessor(doc);
    }

    private Document getDocument(PaginationOptions pagination) throws DocumentProcessingException {
        // Null is rejected because the options are needed both as the cache key and to set each
        // section's page layout.
        if (pagination == null)
            throw new DocumentProcessingException(messages[0]);

        Document doc = _paginations.get(pagination);
        if (doc == null) {
            doc = toDoc(_msg, pagination);
            _paginations.put(pagination, doc);
        }

        return doc;
    }

    private static Document toDoc(MapiMessage msg, PaginationOptions pagination) throws DocumentProcessingException {
        MhtSaveOptions mhtOpt = MsgSaveOptions.getDefaultMhtml();
        // Attachments are left out, so only the message body and headers reach the Word document.
        mhtOpt.setSaveAttachments(false);

        // Save .MSG file as .MHTML and Load .MHTML into Aspose.Words
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // Kept in memory as a byte array and read back through a stream, so no temporary file is
        // written.
        msg.save(bo, mhtOpt);
        LoadOptions lo = new LoadOptions();
        lo.setLoadFormat(51);
        Document doc = null;
        try {
            doc = new Document(new ByteArrayInputStream(bo.toByteArray()), lo);
        } catch (Exception e) {
            throw new DocumentProcessingException(messages[1], e);
        }
        applyOptions(doc, pagination);
        return doc;
    }

    private static void applyOptions(Document doc, PaginationOptions pagination) {
        // Every section gets the same paper size and orientation, so mixed layouts in the MHTML
        // are replaced.
        for (Iterator<?> iterator = doc.getSections().iterator(); iterator.hasNext();) {
            Section section = (Section) iterator.next();
            section.getPageSetup().setPaperSize(WordsUtils.toPaperSize(pagination.getPageSize()));
            section.getPageSetup().setOrientation(WordsUtils.toOrientation(pagination.getOrientation()));
        }
    }
}
