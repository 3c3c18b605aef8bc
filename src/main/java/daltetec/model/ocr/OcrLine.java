package daltetec.model.ocr;

import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A line of text. Its children are OcrWords and OcrChars.
 * @see OcrWord
 * @see OcrChar
 * @see OcrBlock
 */
public class OcrLine extends OcrUnit {
    /**
     * Lines hold only words or bare chars, and addStringSeparators casts each child to one of
     * these.
     */
    private static final Class[] ALLOWED_CHILDREN_TYPES=new Class[]{OcrWord.class,OcrChar.class};

    /**
     * Find next OcrLine in OcrDocument hierarchy. Searches next siblings, then parents,
     * then parents' next siblings, then parents' parents, then parents' parents' next siblings,
     * until it exhausts all possible parents.
     *
     * @return the next OcrLine if any or null
     */
    public OcrLine nextLine() {
        OcrUnit currentUnit=this;
        do{
            OcrUnit sibling=(OcrUnit)currentUnit.getNextSibling();
            while(sibling!=null){
                OcrLine found=sibling.firstLine();
                if(found!=null){
                    return found;
                }
                sibling=(OcrUnit)sibling.getNextSibling();
            }
            currentUnit=(OcrUnit)currentUnit.getParent();
        }while(currentUnit!=null);
        return null;
    }

    @Override
    protected Class[] getAllowedChildrenTypes() {
        return ALLOWED_CHILDREN_TYPES;
    }

    @Override
    public String getAsStringSeparator(){
        return("\n");
    }

    @Override
    public void addStringSeparators(){
        final Function lengthFunction=unit->(unit instanceof OcrWord?((OcrWord)unit).getLength():1);
        // A bare OcrChar supplies its own char as both its first and last character.
        final Function lastCharFunction=unit->(unit instanceof OcrWord?((OcrWord)unit).lastCh():((OcrChar)unit).getChar());
        final Function firstCharFunction=unit->(unit instanceof OcrWord?((OcrWord)unit).firstCh():((OcrChar)unit).getChar());

        // inserts a character at the given position, spanning the gap between its neighbours
        final BiConsumer<Character,Integer> charInserter=(character,position)->{
            // position must be at least 1, because the new char copies its size, font and style
            // from the child before it.
            final OcrUnit firstUnimportedChild=(OcrUnit)getChildAt(position-1);
            final Rectangle2D firstbBox=firstUnimportedChild.getbBox();
            final int lastIndex=getChildCount();
            final boolean hasMoreChildren=position!=lastIndex;
            // At the end of the line, the left box is reused as the right neighbour.
            final Rectangle2D secondbBox=hasMoreChildren?((OcrUnit)getChildAt(position)).getbBox():firstbBox;
            final double firstRight=firstbBox.getX()+firstbBox.getWidth();
            final double secondLeft=secondbBox.getX();

            final OcrChar replacementChar=new OcrChar(character);
            // The box spans the gap between the neighbours. Example: left x 100 and width 20,
            // right x 135, gives x 120 and width 15.
            replacementChar.setbBox(new Rectangle2D.Double(firstRight,firstbBox.getY(),secondLeft-firstRight,firstbBox.getHeight()));
            replacementChar.setBaseLine(firstUnimportedChild.getBaseLine());
            replacementChar.setPointSize(firstUnimportedChild.getPointSize());
            // Inserted chars were not recognized, so their confidence is fixed at 1.
            replacementChar.setConfidence(1d);
            replacementChar.setFontType(firstUnimportedChild.getFontType());
            replacementChar.setLanguage(firstUnimportedChild.getLanguage());

            // put bold/italic/smallcaps/etc from the preceding unit into inserted character
            replacementChar.setBold(firstUnimportedChild.getBold());
            replacementChar.setItalic(firstUnimportedChild.getItalic());
            replacementChar.setSmallcaps(firstUnimportedChild.getSmallcaps());
            replacementChar.setStrikethrough(firstUnimportedChild.getStrikethrough());
            replacementChar.setUnderline(firstUnimportedChild.getUnderline());

            // Later children shift right by one, so callers must move their index past the new
            // child.
            insert(replacementChar,position);
        };

        Runnable appendSeparators=()->{
            // Each separator goes after the current last child, so they end up in
            // LINE_SEPARATOR_CHARS order.
            for(Character separator:LINE_SEPARATOR_CHARS){
                charInserter.accept(separator,getChildCount());
            }
        };

        // An empty line gets no separators at all.
        if(getChildCount()==0){
            return;
        }

        final List children=getChildren();
        int childrenCount=children.size();

        if(childrenCount<2){
            appendSeparators.run();
            final OcrUnit nextSibling=(OcrUnit)getNextSibling();
            if(nextSibling==null || nextSibling instanceof OcrUnit){
                return;
            }
            appendSeparators.run();
            return;
        }

        // skip leading empty words
        int i=0;
        // Skips leading zero-length words, but never the last child.
        while(i<childrenCount-1 && children.get(i) instanceof OcrWord && ((OcrWord)children.get(i)).getLength()==0){
            i++;
        }
        Character space=' ';
        // Starts after the first non-empty unit, so no space is ever put before it.
        i=i+1;
        while(i<=childrenCount-1){

            // advance past chars to the next word
            while(i<=childrenCount-1 && children.get(i) instanceof OcrChar){
                i=i+1;
            }

            // only where the preceding unit doesn't already end with a space
            if(i<=childrenCount-1 && !space.equals(lastCharFunction.apply((OcrUnit)children.get(i-1)))){

                // insert a space before the word unless it is a single punctuation mark or starts with a space
                final OcrWord word=(OcrWord)children.get(i);
                final Character firstChar=(Character)firstCharFunction.apply(word);
                final int length=word.getLength();
                final boolean insertSpace;

                // Example: a lone "," gets no space, but "ab" or "(x" does, unless the word starts
                // with a space.
                insertSpace=(length>1||!OcrUtils.isPunctuation(firstChar)) && !space.equals(firstChar);

                if(insertSpace){
                    charInserter.accept(' ',i);
                    // Steps over the inserted space, and childrenCount grows so the loop still
                    // reaches the last child.
                    i=i+1;
                    childrenCount++;
                }
            }

            i++;
        }

        // Separators always end a line that has two or more children.
        appendSeparators.run();
    }
}
