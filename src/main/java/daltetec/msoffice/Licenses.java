package daltetec.msoffice;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Supplies the licence of the document-conversion libraries as a stream read from the class path
 * (resources/Aspose.Total.Java.lic beside this class). No licence is shipped: without one,
 * {@link #get()} fails and the libraries run unlicensed.
 */
final class Licenses
{
    private static final String LICENSE_RESOURCE = "resources/Aspose.Total.Java.lic";

    private Licenses()
    {
    }

    /**
     * @return a new stream on the licence; each library consumes its own.
     * @throws IOException
     *             if no licence is on the class path.
     */
    static InputStream get() throws IOException
    {
        final InputStream is = Licenses.class.getResourceAsStream(LICENSE_RESOURCE);
        if (is == null)
        {
            throw new FileNotFoundException("No licence on the class path: " + LICENSE_RESOURCE);
        }
        return is;
    }
}
