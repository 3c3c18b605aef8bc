/*
 * Opens a Visio drawing from a file or a stream and converts it to PDF for PdfBackedProcessor;
 * unlike the presentation processor, it takes no password.
 */
package daltetec.msoffice;

import com.aspose.diagram.Diagram;
import com.aspose.diagram.SaveFileFormat;

import java.io.File;
import java.io.InputStream;

import scanclient.util.FileType;

/**
 * Visio drawings (VSD, VSDX), converted to PDF with Aspose.Diagram.
 */
class MSVisioProcessor extends PdfBackedProcessor
{
    private final File _file;
    private Diagram _diagram;

    MSVisioProcessor(final File file, final FileType ft)
    {
        super(ft);
        _file = file;
    }

    /**
     * Loads the drawing at once and consumes the stream; a failure becomes a
     * DocumentProcessingException.
     */
    MSVisioProcessor(final InputStream src, final FileType ft) throws DocumentProcessingException
    {
        super(ft);
        _file = null;
        try
        {
            _diagram = new Diagram(src);
        }
        catch (final Exception ex)
        {
            throw new DocumentProcessingException("Cannot load the drawing", ex);
        }
    }

    @Override
    protected void convert(final File pdf) throws Exception
    {
        // A drawing opened from a file is loaded only on the first conversion.
        if (_diagram == null)
            _diagram = new Diagram(_file.getAbsolutePath());
        _diagram.save(pdf.getAbsolutePath(), SaveFileFormat.PDF);
    }
}
