/*
 * Provides static helpers for page rendering: one computes a resolution from a page's point
 * dimensions and a target pixel width, and the others turn page size and page orientation enum
 * values into integer codes. The static initializer fills STRINGS once, at class load, with the
 * three message texts that these helpers put into their exceptions.
 */
package daltetec.msoffice;

import com.aspose.words.Document;
import com.aspose.words.PageInfo;
import com.miriria.tc.model.object.PageOrientation;
import com.miriria.tc.model.object.PageSize;

class WordsUtils {
    /**
     * Holds exactly three texts: index 0 is the page-info failure message, and indexes 1 and 2 are
     * the prefixes for an unmapped size or orientation.
     */
    private static final String[] STRINGS;

    // Decodes the message texts: each chunk is XOR-ed with a 7-byte repeating key
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // After the first chunk, each chunk's length is read from the single character just before
        // it.
        char chunkLength = ',';
        int pos = -1;
        while (true) {
            // Starting at -1 and stepping forward first skips that length character before every
            // chunk after the first.
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 19;
                        break;
                    case 1:
                        key = 123;
                        break;
                    case 2:
                        key = 101;
                        break;
                    case 3:
                        key = 100;
                        break;
                    case 4:
                        key = 17;
                        break;
                    case 5:
                        key = 96;
                        break;
                    default:
                        key = 45;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= encodedLength) {
                // The final field is assigned only after the position reaches the end of the
                // encoded text.
                STRINGS = decoded;
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
    }

    @Deprecated
    static float getResForSize(Document document, int page, int widthInPx) throws DocumentProcessingException {
        final PageInfo pi;
        try {
            // Any exception from the page lookup is wrapped together with STRINGS[0].
            pi = document.getPageInfo(page);
        } catch (final Exception ex) {
            throw new DocumentProcessingException(STRINGS[0], ex);
        }
        return getResForSize(pi, widthInPx);
    }

    static float getResForSize(final PageInfo pi, final int widthInPx) {
        final float ptWidth = pi.getWidthInPoints();
        final float ptHeight = pi.getHeightInPoints();
        // Taking the longer side makes the result independent of orientation: a 612 by 792 pt page
        // uses 792 either way.
        final float ptBigger = (ptHeight > ptWidth) ? ptHeight : ptWidth;
        return ConvUtils.ptToDpi(ptBigger, widthInPx);
    }

    // Maps to Aspose.Words paper size codes
    static int toPaperSize(final PageSize ps) {
        // Any value not listed here, including null, reaches the throw, and its text is appended
        // to STRINGS[1].
        if (ps == PageSize.A4) {
            return 1;
        }
        if (ps == PageSize.LETTER) {
            return 9;
        }
        if (ps == PageSize.LEGAL) {
            return 8;
        }
        if (ps == PageSize.LEDGER) {
            return 7;
        }
        throw new RuntimeException(STRINGS[1] + ps);
    }

    // Maps to Aspose.Words orientation codes
    static int toOrientation(final PageOrientation ps) {
        // As with page sizes, null or any other value throws with STRINGS[2].
        if (ps == PageOrientation.PORTRAIT) {
            return 1;
        }
        if (ps == PageOrientation.LANDSCAPE) {
            return 2;
        }
        throw new RuntimeException(STRINGS[2] + ps);
    }

}
