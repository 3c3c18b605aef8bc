/*
 * Turns an e-mail message into a Words document that can be paginated and rendered. The
 * constructor parses the message once and keeps it. Each request with a set of pagination options
 * saves the message to in-memory MHTML without attachments, loads that as a Words document, and
 * applies the paper size and orientation to every section. The result is stored per options, so
 * repeated requests with equal options reuse one document.
 */
package daltetec.msoffice;

import com.aspose.email.EmlSaveOptions;
import com.aspose.email.MailMessage;
import com.aspose.email.MhtSaveOptions;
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

class EmlProcGenerator implements ContentGenerator
{
    private static final Logger LOG = LogManager.getLogger(EmlProcGenerator.class);

    /**
     * Constructor.
     *
     *
     * @param eml
     *            EML file
     * @throws DocumentProcessingException
     */
    public EmlProcGenerator(final File eml) throws DocumentProcessingException
    {
        this._file = eml;
        // The message is parsed only here; every later conversion works from this in-memory copy,
        // not from the file.
        this._msg = MailMessage.load(_file.getAbsolutePath());
    }

    @Override
    public DocumentProcessor getDocumentProcessor(final PaginationOptions p)
            throws DocumentProcessingException
    {
        final com.aspose.words.Document doc = getDocument(p);
        // Each call returns a new processor, but it wraps the stored document, so processors for
        // equal options share one document instance.
        return new MSWordProcessor(doc);
    }

    /**
     * Gets a document from EML taking into account as its overall pagination.
     *
     * @param p
     *            pagination options.
     * @return Document.
     * @throws DocumentProcessingException
     *             if error occurred while converting message to document.
     */
    private com.aspose.words.Document getDocument(final PaginationOptions p)
            throws DocumentProcessingException
    {
        // Rejected up front because applyOptions reads page size and orientation from the options
        // and would otherwise fail deep inside the conversion.
        if (p == null)
        {
            throw new DocumentProcessingException(STRINGS[0]);
        }

        // documents are built once per pagination and reused
        com.aspose.words.Document rc = _paginations.get(p);
        // The lookup uses equals and hashCode of PaginationOptions, so distinct but equal option
        // objects hit the same entry.
        if (rc == null)
        {
            rc = toDoc(_msg, p);
            _paginations.put(p, rc);
        }

        return rc;
    }

    private static com.aspose.words.Document toDoc(final MailMessage message,
            final PaginationOptions options) throws DocumentProcessingException
    {
        final MhtSaveOptions msgOpts = EmlSaveOptions
                .getDefaultMhtml();

        // Attachments are not written into the MHTML, so they never reach the Words document.
        msgOpts.setSaveAttachments(false);

        com.aspose.words.Document wdoc;
        final ByteArrayOutputStream mhtml = new ByteArrayOutputStream();
        message.save(mhtml, msgOpts);

        final LoadOptions loadOpts = new LoadOptions();
        // The format is set explicitly so the bytes are read as MHTML instead of relying on format
        // detection.
        loadOpts.setLoadFormat(com.aspose.words.LoadFormat.MHTML);
        try
        {
            wdoc = new com.aspose.words.Document(
                    new ByteArrayInputStream(mhtml.toByteArray()), loadOpts);
        }
        catch (final Exception e)
        {
            // Only the load step is wrapped here; failures while saving the message propagate
            // unchanged.
            throw new DocumentProcessingException(STRINGS[1]
                    , e);
        }

        applyOptions(wdoc, options);

        return wdoc;
    }

    private static void applyOptions(final com.aspose.words.Document doc,
            final PaginationOptions options)
    {
        // Every section gets the same paper size and orientation, replacing whatever the MHTML
        // import produced.
        for (Iterator<?> it = doc.getSections().iterator(); it.hasNext();)
        {
            final Section s = (Section) it.next();
            s.getPageSetup().setPaperSize(WordsUtils.toPaperSize(options.getPageSize()));
            s.getPageSetup().setOrientation(WordsUtils.toOrientation(options
                    .getOrientation()));
        }
    }

    /**
     * Holds one converted document per distinct pagination options for the life of this generator.
     */
    Map<PaginationOptions, Document> _paginations = new HashMap<>();
    private File                             _file;
    private MailMessage                              _msg;

    private final static String STRINGS[];
    static {
        // entries are a length char followed by that many XOR-scrambled chars;
        // the first entry's length is given separately
        final char[] xorKey = { 112, 127, 10, 108, 99, 70, 116 };
        final String data = "";
        int chunkLen = 32;
        int pos = -1;
        String[] strings = new String[2];
        int index = 0;
        do {
            char[] chars = data.substring(pos + 1, pos + 1 + chunkLen).toCharArray();
            for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                chars[charIndex] ^= xorKey[charIndex % xorKey.length];
            }
            strings[index++] = new String(chars).intern();
            // pos moves past the length char and the entry just read, landing on the next entry's
            // length char; the loop stops once pos reaches the end of the data.
            pos += 1 + chunkLen;
            if (pos < data.length()) {
                chunkLen = data.charAt(pos);
            }
        } while (pos < data.length());
        STRINGS = strings;
    }
}
