/*
 * Reports on every signature dictionary of the loaded document as one line of text: getInfo
 * numbers the signatures, adds the signer name and signing time when present, asks verify for a
 * CMS result, and notes byte ranges that stop before the end of the file. verify rereads the
 * signed byte ranges from _file on each call, so _file must hold the bytes _doc was loaded from.
 * The same file also gives the length used for the coverage note.
 */
package daltetec.pdf.pdfbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.util.Store;

/**
 * Checks the signatures of a loaded PDF against the bytes of its file: the CMS signature over the
 * signed byte ranges, and whether the last signature covers the whole file.
 */
public class PdfSig {
    private static final Logger LOG = LogManager.getLogger(PdfSig.class);

    private final PDDocument _doc;
    private final File _file;

    public PdfSig(PDDocument doc, File file) {
        _doc = doc;
        _file = file;
    }

    /**
     * With no signatures the message is empty. Parts are joined by "; ", as in "Signature 1:
     * valid; Signature 2: INVALID, does not cover the whole document".
     */
    public PdfSigInfo getInfo() throws IOException {
        List<PDSignature> sigs = _doc.getSignatureDictionaries();
        StringBuilder sb = new StringBuilder();
        long fileLength = _file.length();
        int n = 0;
        for (PDSignature sig : sigs) {
            n++;
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append("Signature ").append(n);
            if (sig.getName() != null) {
                sb.append(" by ").append(sig.getName());
            }
            if (sig.getSignDate() != null) {
                sb.append(" on ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(sig.getSignDate().getTime()));
            }
            String result;
            try {
                result = verify(sig) ? "valid" : "INVALID";
            } catch (CMSException | RuntimeException | NoSuchAlgorithmException e) {
                LOG.debug("Signature {} could not be checked", n, e);
                result = "not verifiable (" + e.getMessage() + ")";
            }
            sb.append(": ").append(result);
            int[] br = sig.getByteRange();
            // The byte range holds the offset and length of the parts before and after the
            // signature, so the second part ends at br[2] + br[3], summed as long. With {0, 1000,
            // 9000, 500} a 9500-byte file passes, while a file that has grown past 9500 bytes gets
            // the note.
            if (br.length == 4 && br[2] + (long) br[3] != fileLength) {
                sb.append(", does not cover the whole document");
            }
        }
        return new PdfSigInfo(sb.toString());
    }

    private boolean verify(PDSignature sig) throws IOException, CMSException, NoSuchAlgorithmException {
        byte[] contents = sig.getContents();
        byte[] signed;
        try (InputStream in = new FileInputStream(_file)) {
            // The signed bytes are the byte-range parts cut from the file, without the signature
            // value between them.
            signed = sig.getSignedContent(in);
        }
        String subFilter = sig.getSubFilter();
        CMSSignedData cms;
        // For this sub filter the CMS carries the SHA-1 digest of the signed bytes as its content,
        // so the digest is compared before the signers are checked.
        if ("adbe.pkcs7.sha1".equals(subFilter)) {
            cms = new CMSSignedData(contents);
            byte[] digest = (byte[]) cms.getSignedContent().getContent();
            if (!Arrays.equals(digest, MessageDigest.getInstance("SHA-1").digest(signed))) {
                return false;
            }
        } else if ("adbe.pkcs7.detached".equals(subFilter) || "ETSI.CAdES.detached".equals(subFilter)) {
            // Detached signatures carry no content, so the signed bytes are supplied for the
            // signers' digests to be checked against.
            cms = new CMSSignedData(new CMSProcessableByteArray(signed), contents);
        } else {
            throw new CMSException("unsupported sub filter " + subFilter);
        }
        Store<X509CertificateHolder> certs = cms.getCertificates();
        Collection<SignerInformation> signers = cms.getSignerInfos().getSigners();
        // Without this a CMS with no signer would pass the loop and count as valid.
        if (signers.isEmpty()) {
            return false;
        }
        for (SignerInformation si : signers) {
            @SuppressWarnings("unchecked")
            Collection<X509CertificateHolder> match = certs.getMatches(si.getSID());
            // Each signer must find its certificate among those embedded in the CMS; the first
            // match is the one verified against.
            if (match.isEmpty()) {
                return false;
            }
            try {
                if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(match.iterator().next()))) {
                    return false;
                }
            } catch (Exception e) {
                // Rewrapped as CMSException so that getInfo reports the signature as not
                // verifiable instead of failing.
                throw new CMSException("signer check failed: " + e.getMessage(), e);
            }
        }
        return true;
    }
}
