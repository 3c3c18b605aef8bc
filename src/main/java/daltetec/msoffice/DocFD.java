package daltetec.msoffice;

import java.io.File;

import scanclient.util.FileType;

/**
 * Cache key of an opened document: the file with the password and type to open it. Keys are equal
 * by file alone, so a document is cached once and can be invalidated by its file.
 */
class DocFD
{
    final File _f;
    final String _p;
    final FileType _t;

    DocFD(final File f, final String p, final FileType t)
    {
        _f = f;
        _p = p;
        _t = t;
    }

    @Override
    public boolean equals(final Object o)
    {
        return o instanceof DocFD && ((DocFD) o)._f.getAbsoluteFile().equals(_f.getAbsoluteFile());
    }

    @Override
    public int hashCode()
    {
        return _f.getAbsoluteFile().hashCode();
    }
}
