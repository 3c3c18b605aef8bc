/*
 * Plugs MS Office decryption into the generic file decrypter interface. supportsFile decides from
 * the detected content type and the file name's extension, while the encryption checks and the
 * decryption itself are handed to MSOfficeUtils_POI unchanged.
 */
package daltetec.msoffice;

import java.io.File;
import java.io.IOException;

import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.UnsupportedEncryptionException;
import scanclient.util.WrongPasswordException;

import daltetec.util.MSOfficeUtils;

public class FileDecrypterImpl implements FileUtils.FileDecrypter
{
    @Override
    public boolean supportsFile(final File file) throws IOException
    {
        // A null file is reported as unsupported instead of causing an exception.
        if (file == null)
        {
            return false;
        }

        // only supported MS Office documents other than e-mails, which must
        // also carry an MS Office file extension
        final FileType ft = FileType.detect(file);
        // EML is excluded even when it counts as a supported MS Office document, since messages
        // are not decrypted here.
        final boolean checkMSO = FileType.isSupportedMSODocument(ft)
                && ft != FileType.EML;
        if (!checkMSO)
        {
            return false;
        }

        // Content and name must agree: a detected Office type with a non-Office extension still
        // returns false.
        return MSOfficeUtils.isMSOfficeFileExtension(FileUtils
                .extractFileExtension(file.getName()));
    }

    @Override
    public boolean isEncrypted(final File file, final String password) throws IOException
    {
        return MSOfficeUtils_POI.isEncryptedFile(file, password);
    }

    @Override
    public boolean canFileBeDecrypted(File file, String password)
    {
        return MSOfficeUtils_POI.canFileBeDecrypted(file, password);
    }

    @Override
    public void decrypt(final File file, final String password, final File output, final byte[] data,
            FileType type) throws IOException, WrongPasswordException, UnsupportedEncryptionException
    {
        MSOfficeUtils_POI.decryptMSOfficeFile(file, password, output, data, type);
    }
}
