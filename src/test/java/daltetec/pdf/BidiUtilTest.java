/*
 * Checks BidiUtil.render, which turns logical-order text into visual order for a given base
 * direction byte.
 */
package daltetec.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BidiUtilTest {

    @Test
    void rightToLeftTextIsReversedButEmbeddedNumbersKeepTheirOrder() {
        // logical: alef bet, space, 123 -> visual: 123, space, bet alef
        assertEquals("123 \u05D1\u05D0", BidiUtil.render("\u05D0\u05D1 123", (byte) 1));
        // Direction 0 leaves plain Latin text unchanged.
        assertEquals("abc", BidiUtil.render("abc", (byte) 0));
    }
}
