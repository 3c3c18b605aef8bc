/*
 * Splits one line into jEdit tokens in a single left-to-right scan. Plain text between the
 * recognised pieces is emitted as NULL tokens, so the token lengths add up to the line length.
 */
package daltetec.gui.utils;

import javax.swing.text.Segment;

import org.syntax.jedit.tokenmarker.Token;
import org.syntax.jedit.tokenmarker.TokenMarker;

/**
 * Syntax colouring of JSON for the jEdit text area: object keys (strings followed by ':') as
 * labels, other strings as literals, true/false/null as keywords, numbers as second literals and
 * braces, brackets, ':' and ',' as operators. A string may not span lines, so every line starts
 * in the NULL state.
 */
public class JSONTokenMarker extends TokenMarker
{
    public JSONTokenMarker()
    {
    }

    @Override
    protected byte markTokensImpl(byte token, Segment line, int lineIndex)
    {
        char[] a = line.array;
        int offset = line.offset;
        int end = line.offset + line.count;
        int lastOffset = offset;
        int i = offset;
        while(i < end)
        {
            char c = a[i];
            if(c == '"')
            {
                if(i > lastOffset) addToken(i - lastOffset, Token.NULL);
                int j = i + 1;
                while(j < end && a[j] != '"')
                {
                    // A backslash skips the next character, so an escaped quote does not end the
                    // string.
                    if(a[j] == '\\') j++;
                    j++;
                }
                // An unclosed string runs to the end of the line and is marked INVALID.
                boolean closed = j < end;
                int stop = closed ? j + 1 : end;
                int k = stop;
                while(k < end && Character.isWhitespace(a[k])) k++;
                // Whitespace after the closing quote is skipped while looking for ':'. In "id" : 5
                // the string is a LABEL; in ["id"] it is a LITERAL1.
                byte id = !closed ? Token.INVALID : (k < end && a[k] == ':') ? Token.LABEL : Token.LITERAL1;
                addToken(stop - i, id);
                i = lastOffset = stop;
                continue;
            }
            if(c == '{' || c == '}' || c == '[' || c == ']' || c == ':' || c == ',')
            {
                if(i > lastOffset) addToken(i - lastOffset, Token.NULL);
                addToken(1, Token.OPERATOR);
                lastOffset = ++i;
                continue;
            }
            if(c == '-' || Character.isDigit(c) || Character.isLetter(c))
            {
                int j = i;
                while(j < end && (Character.isLetterOrDigit(a[j]) || a[j] == '.' || a[j] == '-' || a[j] == '+')) j++;
                String word = new String(a, i, j - i);
                byte id = Token.NULL;
                if(word.equals("true") || word.equals("false") || word.equals("null")) id = Token.KEYWORD1;
                else if(word.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?")) id = Token.LITERAL2;
                else id = Token.INVALID;
                if(i > lastOffset) addToken(i - lastOffset, Token.NULL);
                addToken(j - i, id);
                i = lastOffset = j;
                continue;
            }
            i++;
        }
        // Flushes any trailing plain text. Returning NULL makes the next line start fresh.
        if(end > lastOffset) addToken(end - lastOffset, Token.NULL);
        return Token.NULL;
    }
}
