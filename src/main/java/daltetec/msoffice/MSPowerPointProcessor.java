/*
 * Opens a PowerPoint presentation from a file or a stream, with an optional password, and converts
 * it to PDF for PdfBackedProcessor, which does all page work on that PDF.
 */
package daltetec.msoffice;

import com.aspose.slides.LoadOptions;
import com.aspose.slides.Presentation;
import com.aspose.slides.SaveFormat;

import java.io.File;
import java.io.InputStream;

import scanclient.util.FileType;

/**
 * PowerPoint presentations (PPT, PPTX), converted to PDF with Aspose.Slides.
 */
class MSPowerPointProcessor extends PdfBackedProcessor
{
    private final File _file;
    private final String _password;
    private Presentation _pres;

    MSPowerPointProcessor(final File file, final String password, final FileType ft)
    {
        super(ft);
        _file = file;
        _password = password;
    }

    /**
     * Reads the presentation at construction, so the stream is consumed here and convert never
     * needs a file; load errors surface as DocumentProcessingException.
     */
    MSPowerPointProcessor(final InputStream src, final String password, final FileType ft)
            throws DocumentProcessingException
    {
        super(ft);
        _file = null;
        _password = password;
        try
        {
            _pres = new Presentation(src, loadOptions());
        }
        catch (final Exception ex)
        {
            throw new DocumentProcessingException("Cannot load the presentation", ex);
        }
    }

    /**
     * A fresh LoadOptions on each load, carrying the password.
     */
    private LoadOptions loadOptions()
    {
        final LoadOptions lo = new LoadOptions();
        lo.setPassword(_password);
        return lo;
    }

    @Override
    protected void convert(final File pdf) throws Exception
    {
        // The file-based constructor leaves the presentation unloaded until the first conversion.
        if (_pres == null)
            _pres = new Presentation(_file.getAbsolutePath(), loadOptions());
        _pres.save(pdf.getAbsolutePath(), SaveFormat.Pdf);
    }
}
