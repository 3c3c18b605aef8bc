/*
 * A word built from symbols. getWord joins the symbols' texts in array order. getWordConfidence
 * uses the word's own score and falls back to the average of its symbols' scores.
 */
package daltetec.google.dto.response;

public class Word {
    public TextProperty property;
    public BoundingPoly boundingBox;
    public Symbol[] symbols;
    public float confidence;

    public String getWord(){
        // With no symbols array, the result is an empty string instead of an exception.
        if(symbols == null)
            return "";

        StringBuilder wordBuilder = new StringBuilder("");
        for (Symbol symbol:symbols) {
            wordBuilder.append(symbol.text);
        }

        return wordBuilder.toString();
    }

    public float getWordConfidence(){
        // A score of zero or less is treated as unset. For example, 0 with symbols at 0.9 and 0.7
        // gives 0.8.
        return confidence > 0 ? confidence : getTotalSymbolConfidence();
    }

    // Average confidence over all symbols of the word
    private float getTotalSymbolConfidence(){
        if(symbols == null)
            return 0;

        float conf = 0;
        for (Symbol symbol:symbols) {
            conf += symbol.confidence;
        }

        return conf / (float)symbols.length;
    }
}
