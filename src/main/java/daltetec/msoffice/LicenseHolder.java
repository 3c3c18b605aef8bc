package daltetec.msoffice;

import java.io.IOException;
import java.io.InputStream;

/**
 * Licence supplier of the e-mail conversion (words and e-mail libraries); the same licence as
 * {@link Licenses}.
 */
final class LicenseHolder
{
    private LicenseHolder()
    {
    }

    static InputStream get() throws IOException
    {
        return Licenses.get();
    }
}
