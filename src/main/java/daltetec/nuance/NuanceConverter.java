/*
 * Turns the flat letter array of a RecData into an OcrPage tree of zones, paragraphs, lines, words
 * and characters, or into plain text. getPage calls ingestRecData. It builds a placeholder page
 * with initPage and converts each letter with getCharFromLETTER and getFontType. It links each
 * character into the tree by the letter's end-of-line and end-of-zone flags, then runs the page's
 * box, confidence and attribute passes. _dpiY is state shared between methods: ingestRecData sets
 * it before any letter is converted, because point sizes are computed from it.
 */
package daltetec.nuance;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigInteger;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.model.ocr.OcrChar;
import daltetec.model.ocr.OcrLine;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;
import daltetec.model.ocr.OcrParagraph;
import daltetec.model.ocr.OcrUnit;
import daltetec.model.ocr.OcrUnit.FontType;
import daltetec.model.ocr.OcrWord;
import daltetec.model.ocr.OcrZone;
import daltetec.model.ocr.OcrZone.ZoneOrientation;
import daltetec.nuance.NuanceKernelLib.LETTER;

public class NuanceConverter {

    // --------------------------------------------------------------------------------
    // Constants.
    
    private static final Logger LOG = LogManager.getLogger(NuanceConverter.class);

    // --------------------------------------------------------------------------------
    // Members.

    private final RecData _data;
    /**
     * Vertical resolution of the OCR image, copied in ingestRecData and read by getCharFromLETTER
     * to size fonts; it stays 0 until a non-empty letter array has been ingested.
     */
    private double _dpiY;

    // --------------------------------------------------------------------------------
    // Constructors.

    public NuanceConverter( final RecData data ) {
        _data = data;
    }

    // --------------------------------------------------------------------------------
    // Methods.

    public OcrPageInfo getPage() throws NuanceException {
        // Builds a new page on each call from the same RecData, so repeated calls run the whole
        // conversion again.
        return ingestRecData( _data );
    }

    /**
     * Text comes straight from the letter codes, with no point-size filtering as in getPage; EOL
     * space letters are dropped but still end the line, and every EOL letter is followed by the
     * first strings entry.
     */
    public String getAsString() {
        StringBuilder sb = new StringBuilder( _data.letters.length );
        for ( LETTER letter : _data.letters ) {
            if ( ! letter.isEOLSpace() ) {
                sb.append( (char) letter.code );
            }
            if ( letter.isEOL() ) {
                sb.append( strings[0] );
            }
        }

        return sb.toString();
    }

    // --------------------------------------------------------------------------------
    // Internal.

    private OcrPageInfo ingestRecData( RecData data ) throws NuanceException {
        OcrPage page = initPage( data );

        if ( data.letters.length == 0 ) {
            // With no letters the page keeps only initPage's settings, the rotation is reported as
            // 0.0 and _dpiY is left unchanged.
            return new OcrPageInfo( () -> page, 0.0 );
        }

        int pxOcrImageX = data.pxOcrImageX;
        int pxOcrImageY = data.pxOcrImageY;
        _dpiY = data.dpiOcrImageY;

        // The slope is taken as a rise over 1000 units of run, so a slope of 1000 gives 45 degrees
        // and 0 gives 0; the result is added to the preprocessing rotation.
        double slopeAngle = Math.toDegrees( Math.atan2( data.ppinfo.getSlope(), 1000.0 ) );
        double rotationAngle = data.ppinfo.getRotation() + slopeAngle;

        OcrZone zone = null;
        OcrParagraph paragraph = null;
        OcrLine line = null;
        OcrWord word = null;

        // Run through and set up the structure - zones, paragraphs, lines - and the text attributes.

        for ( LETTER letter : data.letters ) {
            OcrChar c = getCharFromLETTER( letter );

            // Fail fast.

            {
                boolean bSkip = false;

                // A letter below 1.0 point is skipped entirely, so its EOL or EOZ flags are never
                // seen and the current line and zone stay open for the next kept letter.
                bSkip |= ( c.getEffectivePointSize() < 1.0f );

                if ( bSkip ) {
                    continue;
                }
            }

            if ( zone == null ) {
                zone = new OcrZone();
                // A zone takes its orientation from its first kept letter only; an orientation
                // none of the tests match throws NuanceException out of getPage.
                zone.setOrientation( getZoneOrientation( letter ) );
                page.add( zone );
            }

            // Paragraphs are reset only together with the zone at EOZ, so each zone gets a single
            // paragraph.
            if ( paragraph == null ) {
                paragraph = new OcrParagraph();
                zone.add( paragraph );
            }

            if ( line == null ) {
                line = new OcrLine();
                paragraph.add( line );
            }

            if ( ! letter.isSpace() ) {
                if ( word == null ) {
                    word = new OcrWord();
                    line.add( word );
                }

                word.add( c );

                // An EOL letter still joins the current word and then closes it, so no word spans
                // two lines.
                if ( letter.isEOL() ) {
                    word = null;
                }
            } else {
                // Spaces end the current word; only words are built here.
                word = null;
            }

            // Geometry is set for space letters too, though their OcrChar is not attached to the
            // tree.
            setbBox( c, letter, pxOcrImageX, pxOcrImageY );
            c.setBaseLine( letter.baseLine, pxOcrImageY );
            // The start point is the left edge of the box on the baseline, so the box and baseline
            // must be set first.
            c.setStart( new Point2D.Double( c.getbBox().getMinX(), c.getBaseLine() ) );

            if ( letter.isEOL() ) {
                List<? extends OcrUnit> children2 = line.getChildren();
                // A line whose letters were all spaces or skipped has no children and is dropped
                // from the paragraph.
                if ( children2 == null || children2.isEmpty() ) {
                    paragraph.remove( line );
                }

                if ( letter.isEOZ() ) {
                    // At EOZ the paragraph is pruned if empty, but the zone itself stays on the
                    // page even when it holds nothing.
                    paragraph.removeIfNoChildrenRecursively();
                    zone = null;
                    paragraph = null;
                }

                line = null;
            }
        }
        
        // These page passes run only after every letter is placed, so they see the complete tree.
        page.determineBoxes( false );

        page.adjustBBoxes();

        page.adjustConfidences();

        page.determineTextAttrs();

        return new OcrPageInfo( () -> page, rotationAngle );
    }

    private static OcrPage initPage( final RecData data ) {

        OcrPage page = new OcrPage();

        // U+FFFD, the Unicode replacement character.
        page.setRejectChar( '\ufffd' );

        // The bounding box will be adjusted later.
        page.setbBox( new Rectangle2D.Double( 0.0, 0.0, 1.0, 1.0 ) );

        // OcrImage coords. 
        page.setWidth( data.pxOcrImageX );
        // Width and height are in OCR image pixels, the same space as the letter boxes and
        // baselines.
        page.setHeight( data.pxOcrImageY );

        page.setDpiX( data.dpiOcrImageX );
        page.setDpiY( data.dpiOcrImageY );

        page.setTransformation( data.ppinfo.getTransformation() );

        return page;
    }

    /**
     * Prints to standard output the class name and absolute box of each direct child of the page,
     * which here are zones, whose point size is null; deeper units are not visited.
     */
    private static void findUnitWithNoPoint( final OcrPage page ) {
        for ( OcrUnit unit : page.getChildren() ) {
            if ( unit.getPointSize() == null ) {
                System.out.println( unit.getClass().getName() +  " " + unit.getbBoxAbs() );
            }
        }
    }

    private OcrChar getCharFromLETTER( final LETTER letter ) {
        // The code is cast to a single UTF-16 char.
        OcrChar c = new OcrChar( (char) letter.code );

        c.setPointSize( letter.getFontSize( _dpiY ) );
        c.setFontType( getFontType( letter ) );

        // Each style is one bit of fontAttrib: 2 italic, 8 bold, 512 underline, 256 small caps.
        c.setItalic( Nuance.testMask( letter.fontAttrib, (short) 2 ) );
        c.setBold( Nuance.testMask( letter.fontAttrib, (short) 8 ) );
        c.setUnderline( Nuance.testMask( letter.fontAttrib, (short) 512 ) );
        c.setSmallcaps( Nuance.testMask( letter.fontAttrib, (short) 256 ) );

        c.setLanguage( (int) letter.lang );
        c.setConfidence( letter.getConfidence() );

        return c;
    }

    private FontType getFontType( final LETTER letter ) {

        java.lang.Character.UnicodeBlock theBlock = java.lang.Character.UnicodeBlock.of(
          java.lang.Short.toUnsignedInt( letter.code ) );
        // Characters in the blocks listed by OcrChar.asSansSerif are sans serif whatever the
        // attribute bits say.
        if ( OcrChar.asSansSerif.contains( theBlock ) ) {
            return FontType.SansSerif;
        }

        // These two values determine proportional or monospaced together.

        Boolean isMonospaced = Nuance.testMask1Not2( letter.fontAttrib, (short) 128, (short) 64 );
        // Bits 128 and 64 are tested against each other and a null result counts as false;
        // monospaced is checked first, so it wins if both answers are true.
        Boolean isProportional = Nuance.testMask1Not2( letter.fontAttrib, (short) 64, (short) 128 );
        if ( isMonospaced != null && isMonospaced ) {
            return FontType.Monospaced;
        }
        if ( isProportional != null && isProportional ) {
            // Within proportional fonts, bits 32 and 16 choose serif or sans serif the same way,
            // giving Unknown when neither holds.
            Boolean isSerif = Nuance.testMask1Not2( letter.fontAttrib, (short) 32, (short) 16 );
            Boolean isSanSerif = Nuance.testMask1Not2( letter.fontAttrib, (short) 16, (short) 32 );

            if ( isSerif != null && isSerif ) {
                return FontType.Serif;
            } else if ( isSanSerif != null && isSanSerif ) {
                return FontType.SansSerif;
            } else {
                return FontType.Unknown;
            }
        }

        return FontType.Unknown;
    }

    private long twipsToPixels( final long twips, final int dpi ) {
        // 1440 twips make an inch, so at 300 dpi one pixel is 4.8 twips and 2880 twips round to
        // 600 pixels.
        float twipsPerUnit = 1440.0f / dpi;
        float d = twips / twipsPerUnit;
        return Math.round( d );
    }

    private long twipsToPixels( final BigInteger twips, final int dpi ) {
        // longValue keeps only the low 64 bits of the value before conversion.
        return twipsToPixels( twips.longValue(), dpi );
    }

    private void setbBox( final OcrChar c, final LETTER letter,
                          final double pxOcrImageX, final double pxOcrImageY ) {

        // The letter's left, top, width and height are passed in OCR image pixels together with
        // the OCR image size.
        c.setbBoxPx( pxOcrImageX, pxOcrImageY, letter.left, letter.top, letter.width, letter.height );
    }

    private @SuppressWarnings("unused") void dumpAttribDiags( final OcrPage page ) {

        // For each line, counts the words with and without a word-level baseline and, for those
        // without, gathers the minimum, maximum and total of their characters' baselines.
        for ( OcrLine line : page.getLines() ) {
            int words = 0;
            int wordsWithBaseline = 0;
            int wordsWithNoBaseline = 0;

            for ( OcrUnit word : line.getChildren() ) {
                if ( word instanceof OcrWord ) {
                    words++;

                    if ( word.getBaseLine() != null ) {
                        wordsWithBaseline++;
                    } else {
                        wordsWithNoBaseline++;

                        List<? extends OcrUnit> chars = word.getChildren();

                        double minBaseline = 1.0;
                        double maxBaseline = 0.0;
                        double totalBaseline = 0.0;

                        for ( OcrChar c : (List<OcrChar>) chars ) {
                            double baseline = c.getBaseLine();

                            minBaseline = Math.min( minBaseline, baseline );
                            maxBaseline = Math.max( maxBaseline, baseline );
                            totalBaseline += baseline;
                        }
                    }
                }
            }
        }
    }

    // Convert the Nuance letter orientation to a zone orientation.

    private static ZoneOrientation getZoneOrientation( final LETTER letter )
      throws NuanceException {

        // The orientation tests run in a fixed order and the first one that holds wins.
        if ( letter.isOrientationNormal() ) {
            return ZoneOrientation.Normal;
        } else if ( letter.isOrientationLeft() ) {
            return ZoneOrientation.Left;
        } else if ( letter.isOrientationRight() ) {
            return ZoneOrientation.Right;
        } else if ( letter.isOrientationVertical() ) {
            return ZoneOrientation.Vertical;
        } else {
            throw new NuanceException( strings[1] );
        }
    }

    // --------------------------------------------------------------------------------
    // Constants.

    private static final String[] strings;

    static {

        String[] string;

        String str = "";

        int offset = -1;
        int substringLength = 2;
        int stringLength = str.length();
        int arrayOffset = 0;
        // Two slots: strings[0] is read by getAsString and strings[1] by getZoneOrientation.
        string = new String[2];
        while ( true ) {
            offset++;

            char[] charArray = str.substring( offset, offset + substringLength ).toCharArray();

            // Decode the XOR-masked string table entry.

            int len = charArray.length;
            for ( int i = 0; i < len; i++ ) {
                char mask = 0x00;

                // The mask depends on the character's position modulo 7, so positions 0 and 7
                // share a mask.
                switch ( i % 7 ) {
                    case 0:
                        mask = 0x04;
                        break;
                    case 1:
                        mask = 0x75;
                        break;
                    case 2:
                        mask = 0x25;
                        break;
                    case 3:
                        mask = 0x03;
                        break;
                    case 4:
                        mask = 0x0a;
                        break;
                    case 5:
                        mask = 0x53;
                        break;
                    default:
                        mask = 0x1f;
                        break;
                }

                charArray[ i ] = (char) ( charArray[ i ] ^ mask );
            }

            String key = new String( charArray ).intern();

            string[ arrayOffset++ ] = key;

            // After each entry, the next character of the source text holds the length of the
            // following entry; the loop stops once the offset reaches the end.
            offset += substringLength;
            if ( offset >= stringLength ) {
                break;
            }

            substringLength = str.charAt( offset );
        }

        // Assigned once, after the table has been filled.
        strings = string;  // Class member (final).
    }

}
