/*
 * Reorders one line of text from logical into visual order with ICU's Bidi and returns it as a
 * string. render builds an instance around the input, and renderLine sets up the paragraph. When
 * the direction is uniform, the whole text is copied, or reversed if it is RTL. Otherwise each
 * visual run is copied forward or backward into the shared builder. Characters are only reordered,
 * never added or dropped.
 */
package daltetec.pdf;

import com.ibm.icu.text.Bidi;
import com.ibm.icu.text.BidiRun;

public class BidiUtil {
	/**
	 * Output buffer, presized to the input length because a complete result has exactly that many
	 * chars.
	 */
	private final StringBuilder _sb;
	private final String _text;

	private BidiUtil(String input) {
		_sb = new StringBuilder(input.length());
		_text = input;
	}

	public static String render(String input, byte dir) {
		BidiUtil bu = new BidiUtil(input);
		return bu.renderLine(dir);
	}

	private String renderLine(byte dir) {
		int lineStart = 0;
		int lineEnd = _text.length();
		Bidi bidi = new Bidi();
		// A nonzero dir picks LEVEL_DEFAULT_RTL: the paragraph level comes from the first strong
		// character, and RTL is used only when there is none; zero falls back to LTR instead.
		bidi.setPara(_text, dir != 0 ? Bidi.LEVEL_DEFAULT_RTL : Bidi.LEVEL_DEFAULT_LTR, null);
		bidi.setLine(0, _text.length());
		renderLine(bidi, lineStart, lineEnd);
		return _sb.toString();
	}

	void renderLine(Bidi bidi, int lineStart, int lineEnd) {
		byte paraDir = bidi.getDirection();

		// A uniform LTR or RTL paragraph is handled in one step, and an RTL one is reversed as a
		// whole string.
		if (paraDir != Bidi.MIXED) {
			renderRun(_text, paraDir, 0, _text.length());
		} else {
			int nRuns;
			try {
				nRuns = bidi.countRuns();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return;
			}
			// Runs are visited in visual order, so appending each run in turn yields the displayed
			// line.
			for (int i = 0; i < nRuns; i++) {
				BidiRun run = bidi.getVisualRun(i);
				bidiRun(_text, run.getEmbeddingLevel(), run.getStart(), run.getLimit() - run.getStart());
			}
		}
	}

	private void renderRun(String text, byte dir, int start, int limit) {
		String t = null;
		if (dir == Bidi.RTL) {
			t = new StringBuilder(text.substring(start, limit)).reverse().toString();
		} else {
			t = text.substring(start, limit);
		}
		_sb.append(t);
	}

	/**
	 * Copies length chars starting at from, reversed for odd (right-to-left) levels. length must be at least 1,
	 * because the do-while reads a char before testing.
	 */
	private void bidiRun(String text, byte level, int from, int length) {
		int visual_x = 0;

		// Even levels are left-to-right. For an odd level, from is moved to the run's limit and
		// pre-decremented, so a run at 4 of length 3 reads chars 6, 5, 4.
		if ((level & 1) == 0) {
			do {
				show_char(text.charAt(from++), visual_x++);
			} while (--length > 0);
		} else {
			from += length;
			do {
				show_char(text.charAt(--from), visual_x++);
			} while (--length > 0);
		}
	}

	private void bidiRun(String text, BidiRun br) {
		int visual_x = 0;
		int index = br.getStart();
		int limit = br.getLimit();
		int position = index;
		int visual_length = limit - index;

		int from;
		int length;

		if (br.isEvenRun()) // LTR run
		{
			from = position;
			length = visual_length;
			do {
				show_char(text.charAt(from++), visual_x++);
			} while (--length > 0);
		} else { // RTL run
			from = position + visual_length;
			length = visual_length;
			do {
				show_char(text.charAt(--from), visual_x++);
			} while (--length > 0);
		}
	}

	/**
	 * visual_x does not affect the output; the char is only appended.
	 */
	private void show_char(char ch, int visual_x) {
		_sb.append(ch);
	}

	private void bidiRun() {
		Bidi bidi = new Bidi();

		// the text to process:
		String text = "abc 123 DEFG xyz";

		bidi.setPara(text, Bidi.RTL, null);

		// now use bidi to reorder the text and show it
		// iterating over the runs in visual order

		int i, count, length, start;
		int visual_x = 0;

		count = bidi.countRuns();
		for (i = 0; i < count; ++i) {
			BidiRun run = bidi.getVisualRun(i);
			start = run.getStart();
			length = run.getLength();

			int from = start;

			if (0 == run.getEmbeddingLevel()) {
				do {
					show_char(text.charAt(from++), visual_x++);
				} while (--length > 0);
			} else {
				from += length;
				do {
					show_char(text.charAt(--from), visual_x++);
				} while (--length > 0);
			}
		}
	}
}
