/*
 * Exercises TreMatcher's approximate regex matching: fromCache gives a matcher for a pattern and
 * case flag, getBestMatch returns the best match meeting a confidence threshold or null, extract
 * rewrites a match using $n group references, and matches iterates over successive matches under
 * cost limits.
 */
package daltetec.tre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Iterator;

import org.junit.jupiter.api.Test;

import daltetec.tre.TreMatcher.CostParams;
import daltetec.tre.TreMatcher.TreMatch;

class TreMatcherTest {

	@Test
	void findsMisspeltPhraseAndExtractsGroups() {
		// 'INVOCE NUMBR' lacks two letters, so it matches only approximately: confidence at least
		// the 0.7 asked for, but below 1.
		TreMatch m = TreMatcher.fromCache("invoice number", true).getBestMatch("Please see INVOCE NUMBR 42", 0.7f);
		assertNotNull(m);
		assertTrue(m.getText().contains("INVOCE NUMBR"), m.getText());
		assertTrue(m.getConfidence() >= 0.7 && m.getConfidence() < 1.0, "" + m.getConfidence());

		assertEquals("EUR 1234",
				TreMatcher.extract("Total amount: 1234 EUR", "total amount: ([0-9]+) ([a-z]+)", "$2 $1", true, 0.9f));
		// a group that takes no part leaves the later ones in place
		assertEquals("42 EUR", TreMatcher.extract("total 42 EUR", "total (x)?([0-9]+) ([A-Z]+)", "$2 $3", false, 0.9f));
	}

	@Test
	void costLimitsRejectMisspelling() {
		TreMatcher tm = TreMatcher.fromCache("invoice", false);
		assertNotNull(tm.getBestMatch("invoce", 0.5f));
		// A max cost of 0 permits no edits, so even a zero threshold rejects the misspelling.
		assertNull(tm.getBestMatch("invoce", 0f, new CostParams().setMax_cost(0)));
		// 100% confidence switches the max cost to 0
		assertNull(tm.getBestMatch("invoce", 1.0f));
		assertEquals(1.0, tm.getBestMatch("an invoice", 1.0f).getConfidence());
	}

	@Test
	void ignoreCaseIsACompileFlag() {
		// Case folding comes only from fromCache's flag; getBestMatch adds none.
		assertNull(TreMatcher.fromCache("invoice", false).getBestMatch("INVOICE", 1.0f));
		assertEquals("INVOICE", TreMatcher.fromCache("invoice", true).getBestMatch("INVOICE", 1.0f).getText());
	}

	@Test
	void laterMatchesSearchTheRestWithPlainFlags() {
		// the third search starts at offset 2; the end anchor must still match there
		Iterator<TreMatch> it = TreMatcher.fromCache("c|z$").matches("cc z", new CostParams().setMax_cost(0));
		int n = 0;
		for (; it.hasNext(); it.next())
			n++;
		assertEquals(3, n);
	}
}
