/*
 * Tests the identification and separation engines with two small document definitions built from
 * records. INVOICE needs a first page and a last page with an optional middle page, and allows 2
 * to 5 pages. LETTER has a first page followed by optional pages at any position, and allows at
 * most 3 pages. `pages` numbers class ids from 0 for `IdentificationEngine`. `SeparationEngine`
 * takes a plain list of class ids and returns the indexes where new documents start.
 */
package daltetec.cognition.identification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.miriria.tc.model.object.PagePosition;

import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import daltetec.model.cognition.ICDocument;
import daltetec.model.cognition.ICPage;
import daltetec.model.cognition.UnknownClassSeparationStrategy;

class IdentificationSeparationTest {

	/**
	 * The record component names are the interface's getter names, so the records implement
	 * `ICPage` and `ICDocument` without further code.
	 */
	record Page(PagePosition getPos, String getClsId, boolean isOptionalForIdentification) implements ICPage {
	}

	record Doc(String name, int getMinPgCnt, int getMaxPgCnt, List<ICPage> getPages) implements ICDocument {
	}

	static final Doc INVOICE = new Doc("invoice", 2, 5, List.of(new Page(PagePosition.First, "inv-first", false),
			new Page(PagePosition.Middle, "inv-mid", true), new Page(PagePosition.Last, "inv-last", false)));
	static final Doc LETTER = new Doc("letter", -1, 3, List.of(new Page(PagePosition.First, "letter", false),
			new Page(PagePosition.Any, "attachment", true)));

	/**
	 * Turns {"a", "b"} into {0=a, 1=b}, the page-number-to-class map that `IdentificationEngine`
	 * takes.
	 */
	static SortedMap<Integer, String> pages(String... clsIds) {
		SortedMap<Integer, String> m = new TreeMap<>();
		for (int i = 0; i < clsIds.length; i++)
			m.put(i, clsIds[i]);
		return m;
	}

	@Test
	void identifiesTheDocumentWhosePagesFit() {
		assertEquals(List.of(INVOICE),
				IdentificationEngine.getMatches(List.of(INVOICE, LETTER), pages("inv-first", "inv-mid", "inv-last")));
		assertEquals(List.of(LETTER), IdentificationEngine.getMatches(List.of(INVOICE, LETTER), pages("letter", "attachment")));
	}

	@Test
	void firstPageClassSeenAgainInsideFails() {
		// inv-first appears again at page 1, a middle position, so INVOICE must not match even
		// though the first and last pages fit.
		assertFalse(IdentificationEngine.matches(INVOICE, pages("inv-first", "inv-first", "inv-last")));
	}

	@Test
	void separatesOnFirstAndLastPages() {
		List<String> cls = Arrays.asList("inv-first", "inv-mid", "inv-last", "letter", "attachment", "inv-first", "inv-last");
		// Traced: pages 0-2 form the invoice, letter at 3 starts a letter with attachment at 4,
		// and inv-first at 5 starts a new invoice that ends with inv-last at 6. This gives starts
		// at 0, 3 and 5.
		assertEquals(List.of(0, 3, 5),
				SeparationEngine.separate(cls, List.of(INVOICE, LETTER), UnknownClassSeparationStrategy.ATTACH_TO_PREVIOUS, null));
	}

	@Test
	void unknownClassStrategies() {
		List<String> cls = Arrays.asList("letter", "unknown1", "unknown2", "letter");
		List<Doc> docs = List.of(INVOICE, LETTER);
		// ATTACH_TO_PREVIOUS puts both unknown pages into the letter at 0, so only the second
		// letter at 3 starts a document.
		assertEquals(List.of(0, 3), SeparationEngine.separate(cls, docs, UnknownClassSeparationStrategy.ATTACH_TO_PREVIOUS, null));
		// START_NEW_DOCUMENT gives each unknown page its own start, which yields 0, 1, 2 and 3.
		assertEquals(List.of(0, 1, 2, 3), SeparationEngine.separate(cls, docs, UnknownClassSeparationStrategy.START_NEW_DOCUMENT, null));
		assertEquals(List.of(0, 1, 3),
				SeparationEngine.separate(cls, docs, UnknownClassSeparationStrategy.ATTACH_TO_PREVIOUS_IF_UNKNOWN, null));
	}

	@Test
	void cutsAfterTheMaximumPageCount() {
		List<String> cls = Arrays.asList("letter", "attachment", "attachment", "attachment", "attachment");
		// LETTER allows at most 3 pages. Pages 0-2 fill the first letter, so the attachment at 3
		// starts the next one, even though it carries no first-page class.
		assertEquals(List.of(0, 3),
				SeparationEngine.separate(cls, List.of(LETTER), UnknownClassSeparationStrategy.ATTACH_TO_PREVIOUS, null));
	}
}
