/*
 * Computes once, when the class loads, which codepoints in three fixed Unicode ranges
 * FontUtils.isAcceptedCP accepts, and stores them in a BitSet indexed by codepoint. getAllAccepted
 * hands out a clone, so callers can change their copy without altering the shared set.
 */
package daltetec.pdf;

import java.util.BitSet;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import daltetec.pdf.pdfbox.FontUtils;

public class UniCoverage {

    //LOW 0x0020 - 0xFFFF basic multilingual plane
    //HI1 0x10000 - 0x2F1AF supplementary planes
    //HI2 0xE0000 - 0xE01EF tags and variation selectors supplement

    public static final int LOW_START = 0x0020;
    public static final int LOW_END = 0xFFFF;
    public static final int HI1_START = 0x10000;
    public static final int HI1_END = 0x2F1AF;
    public static final int HI2_START = 0xE0000;
    public static final int HI2_END = 0xE01EF;

    private static final BitSet allAccepted = new BitSet();

    static {
        getCodepointsStream().
                filter(FontUtils::isAcceptedCP).
                forEach(allAccepted::set);
    }

    /**
     * Yields 65504 + 127408 + 496 = 193408 boxed codepoints in ascending order.
     */
    public static Stream<Integer> getCodepointsStream(){
        Stream<Integer> s1 = IntStream.rangeClosed(LOW_START, LOW_END).boxed();
        Stream<Integer> s2 = IntStream.rangeClosed(HI1_START, HI1_END).boxed();
        Stream<Integer> s3 = IntStream.rangeClosed(HI2_START, HI2_END).boxed();
        return Stream.concat(s1, Stream.concat(s2, s3));
    }

    public static BitSet getAllAccepted(){
        return (BitSet) allAccepted.clone();
    }

}
