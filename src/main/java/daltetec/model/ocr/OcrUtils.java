/*
 * Maps flat character offsets of the tree's text onto OcrChar nodes of an OcrUnit tree.
 * augmentWithRanges walks the tree once and gives every visited unit a from/to range, counting one
 * index per OcrChar plus the length of each unit's string separator. _getOcrCharForIndex then
 * binary-searches children by those ranges down to a single OcrChar. textRangeToOcrRange and
 * getTextRangeRects build on that lookup to turn an offset and length into a leading-to-trailing
 * character span and its rectangles, augmenting first when the given unit has no valid range.
 */
package daltetec.model.ocr;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Predicate;

public class OcrUtils {
  static char[] PUNCT_CHARS = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~".toCharArray();

  /**
   * Tells whether the character is one of the ASCII punctuation characters.
   *
   * @param c the character
   * @return true if the char is contained in {@link #PUNCT_CHARS}.
   */
  static boolean isPunctuation(char c) {
    for (final char pc : PUNCT_CHARS) if (pc == c) return true;
    return false;
  }

  public static List<Rectangle2D> getTextRangeRects(
      final OcrUnit hocrUnit, final int start, final int length) {
    final OcrTextRange textRange = textRangeToOcrRange(start, length, hocrUnit);

    return textRange != null ? textRange.getRects() : new ArrayList<>();
  }

  public static boolean isAugmentedWithRanges(final OcrUnit u) {
    final OcrUnit.CharacterRange r = u.range;

    return !(r == null || r.from < 0 || r.to < 0);
  }

  public static void augmentWithRanges(final OcrUnit hocrUnit) {
    // Every node is reset first, so units the traversal does not reach, such as anything below an
    // OcrChar, end up with no range instead of an old one.
    final Enumeration<?> enumeration = hocrUnit.preorderEnumeration();

    while (enumeration.hasMoreElements()) {
      ((OcrUnit) enumeration.nextElement()).range = null;
    }

    // A mutable holder is needed because the lambdas can only capture effectively final locals.
    final Counter i = new Counter(0);

    OcrUtils.prePostTraversal(
        hocrUnit,
        (OcrUnit u) -> {
          OcrUnit.CharacterRange r = u.range;

          if (r == null) {
            r = new OcrUnit.CharacterRange();
            u.range = r;
          }

          // A char takes exactly one index and returns false, so nothing below it is visited.
          r.from = i.getValue();

          if (u instanceof OcrChar) {
            i.increment();

            return false;
          } else {
            return true;
          }
        },
        (OcrUnit u) -> {
          OcrUnit.CharacterRange r = u.range;

          if (r == null) {
            r = new OcrUnit.CharacterRange();
            u.range = r;
          }

          // to is the counter after the children, before this unit's separator. For a word of two
          // chars at offset 0 whose chars add no separator, the chars get 0-1 and 1-2, the word
          // gets 0-2, and a one-space separator moves the counter to 3.
          r.to = i.getValue();
          i.incrementBy(u.getAsStringSeparator().length());

          return true;
        });
  }

  public static OcrChar getOcrCharForIndex(final OcrUnit u, final int idx) {
    if (!isAugmentedWithRanges(u)) OcrUtils.augmentWithRanges(u);

    return _getOcrCharForIndex(u, idx);
  }

  private static OcrTextRange textRangeToOcrRange(
      final int offset, final int length, final OcrUnit u) {
    if (!isAugmentedWithRanges(u)) OcrUtils.augmentWithRanges(u);

    int i = offset;
    // j is the inclusive last index; offset 3 and length 2 give i=3 and j=4.
    int j = i + length - 1;

    OcrChar b, f;
    // The end is trimmed backward, then the start forward, past indices that map to no char; if
    // they cross, the span collapses to the start char f.
    while ((b = _getOcrCharForIndex(u, j)) == null && j >= i) {
      j--;
    }
    while ((f = _getOcrCharForIndex(u, i)) == null && i <= j) {
      i++;
    }

    if (j < i) {
      b = f;
    }

    final OcrTextPosition from = new OcrTextPosition(f, CharacterEdge.LEADING);
    final OcrTextPosition to = new OcrTextPosition(b, CharacterEdge.TRAINLING);

    return new OcrTextRange(from, to);
  }

  private static void prePostTraversal(
      final OcrUnit u, final Predicate<OcrUnit> pre, final Predicate<OcrUnit> post) {
    // pre decides whether to descend; post runs either way.
    if (pre.test(u))
      for (final OcrUnit child : (List<OcrUnit>) u.getChildren()) prePostTraversal(child, pre, post);
    post.test(u);
  }

  private static OcrChar _getOcrCharForIndex(final OcrUnit u, final int idx) {
    // A char matches when from <= idx <= to.
    if (u instanceof OcrChar) {
      final OcrUnit.CharacterRange r = u.range;
      if (r == null) {
        return null;
      } else if (r.to < 0 || r.to < idx) {
        return null;
      } else if (r.from < 0 || r.from > idx) {
        return null;
      } else {
        return (OcrChar) u;
      }
    } else {
      if (u.getChildCount() > 0) {
        int start = 0;
        int end = u.getChildCount() - 1;

        while (start <= end) {
          final int mid = start + Math.floorDiv(end - start, 2);
          final OcrUnit midUnit = (OcrUnit) u.getChildAt(mid);

          if (midUnit == null) return null;

          final OcrUnit.CharacterRange r = midUnit.range;

          // Relies on children having non-null, ascending ranges; an index equal to a child's to
          // is searched to the right of it.
          if (idx >= r.to) start = mid + 1;
          else if (idx >= r.from) return _getOcrCharForIndex(midUnit, idx);
          else end = mid - 1;
        }
      }

      return null;
    }
  }

  public static double[][] cloneDouble2D(final double[][] array) {
    if (array == null) return null;

    // Each row is copied, so the result shares no row arrays with the input.
    return Arrays.stream(array).map(x -> x.clone()).toArray(double[][]::new);
  }

  private static class Counter {
    private int value = 0;

    public Counter(final int value) {
      this.value = value;
    }

    public void increment() {
      value++;
    }

    public void incrementBy(final int value) {
      this.value += value;
    }

    public int getValue() {
      return value;
    }
  }
}
