package daltetec.model.ocr;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A single recognized character with its bounding box, start position and font information.
 * @see OcrLine
 * @see OcrWord
 * @see OcrBlock
 */
public class OcrChar extends OcrUnit {
    /**
     * One shared empty array, because a character never has children.
     */
    private static final Class[] ALLOWED_CHILDREN_TYPES=new Class[0];

    /**
     * Set of unicode character blocks that are treated as sans-serif.
     */
    public final static Set<Character.UnicodeBlock> asSansSerif=new HashSet<>(Arrays.asList(
            Character.UnicodeBlock.ARABIC,
            Character.UnicodeBlock.ARABIC_EXTENDED_A,
            Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A,
            Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B,
            Character.UnicodeBlock.ARABIC_SUPPLEMENT,
            Character.UnicodeBlock.ARABIC_MATHEMATICAL_ALPHABETIC_SYMBOLS));

    /**
     * The recognized character
     */
    char ch;

    /**
     * The starting position of this OcrChar
     */
    Point2D start;

    /**
     * Creates a new empty instance
     */
    public OcrChar(){}


    /**
     * Creates a new OcrChar storing specified character
     * @param ch the recognized character
     */
    public OcrChar(char ch){
        this.ch=ch;
    }


    public char getChar(){
        return(ch);
    }


    @Override
    protected Class[] getAllowedChildrenTypes() {
        return ALLOWED_CHILDREN_TYPES;
    }

    @Override
    public String getAsString(boolean documentLevel){
        return(Character.toString(ch));
    }

    @Override
    public String getAsStringSeparator(){
        // Returns nothing for a space or a char inside an OcrWord; otherwise the OcrWord rule
        // decides the separator.
        return(' '==ch || (getParent()!=null && getParent() instanceof OcrWord)?"":OcrWord.getAsStringSeparator_OcrWord_or_OcrChar(this));
    }

    /**
     * Returns the width of this character's bounding box scaled by the page's horizontal DPI divided by 72.
     * @return the scaled width of this character
     */
    public float getCharDisplacement(){
        // Requires getPage() to be non-null. Example: at dpiX 300, sx is about 4.17, so a box
        // width of 12 gives 50.
        double sx=getPage().dpiX/72d;
        return((float)(bBox.width*sx));
    }

    /**
     * Sets the starting position of this OcrChar
     * @param start the starting position of this OcrChar
     */
    public void setStart(Point2D start){
        this.start=start;
    }

    /**
     * Gets a copy of the starting position of this OcrChar
     * @return the starting position of this OcrChar, or null if none is set
     */
    public Point2D getStart(){
        // Returns a new point so callers cannot move the stored start, but setStart keeps the
        // caller's own object.
        return(start==null?null:new Point2D.Double(start.getX(),start.getY()));
    }

    /**
     * @return whether this char equals the reject character of its page; false if it has no page.
     */
    public boolean isRejected(){
        OcrPage page=getPage();
        return(page==null?false:(page.getRejectChar()==ch));
    }

    @Override
    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append("OcrChar{");

        sb.append("ch=")
                .append(ch)
                .append(String.format(" (0x%04X)",(int)ch));
        sb.append(", fontType=").append(fontType);
        sb.append(", pointSize=").append(pointSize);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Find next OcrChar in OcrDocument hierarchy. Searches next siblings, then parents,
     * then parents' next siblings, then parents' parents, then parents' parents' next siblings,
     * until it exhausts all possible parents.
     *
     * @return the next OcrChar if any or null
     */
    public OcrChar nextChar() {
        OcrUnit currentUnit=this;
        do{
            // The first char of the first later sibling that holds one is the answer; empty
            // siblings are skipped.
            OcrUnit sibling=(OcrUnit)currentUnit.getNextSibling();
            while(sibling!=null){
                OcrChar found=sibling.firstChar();
                if(found!=null){
                    return found;
                }
                sibling=(OcrUnit)sibling.getNextSibling();
            }
            // Climbs when no later sibling holds a char; passing the root without finding one
            // gives null.
            currentUnit=(OcrUnit)currentUnit.getParent();
        }while(currentUnit!=null);
        return null;
    }

    /**
     * Find previous OcrChar in OcrDocument hierarchy. Searches previous siblings, then parents,
     * then parents' previous siblings, then parents' parents, then parents' parents' previous siblings,
     * until it exhausts all possible parents.
     *
     * @return the previous OcrChar if any or null
     */
    public OcrChar previousChar(){
        OcrUnit currentUnit=this;
        do{
            OcrUnit sibling=(OcrUnit)currentUnit.getPreviousSibling();
            while(sibling!=null){
                // The last char of the nearest earlier sibling that holds one is the answer;
                // empty siblings are skipped.
                OcrChar found=sibling.lastChar();
                if(found!=null){
                    return found;
                }
                sibling=(OcrUnit)sibling.getPreviousSibling();
            }
            currentUnit=(OcrUnit)currentUnit.getParent();
        }while(currentUnit!=null);
        return null;
    }

}
