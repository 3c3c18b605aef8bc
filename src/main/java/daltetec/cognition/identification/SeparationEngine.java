/*
 * Splits a sequence of page-class ids into sections and returns the start index of each, ascending
 * and always beginning with 0, even for an empty list. separate gathers split points in a sorted
 * set from four sources: pages whose class is a First page of some separation document, pages
 * accepted by the optional custom predicate, the page after a document's Last page or after its
 * maximum page count, and pages of unknown class under the chosen strategy. The end-of-document
 * step reads the document recorded for each first-page start, and the unknown-class step reads
 * splits already in the set.
 */
package daltetec.cognition.identification;

import com.miriria.tc.model.object.PagePosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.model.cognition.ICDocument;
import daltetec.model.cognition.ICPage;
import daltetec.model.cognition.UnknownClassSeparationStrategy;

public class SeparationEngine {
	static Logger log = LogManager.getLogger("Separation");

	/**
	 * Builds the index-to-class map that IdentificationEngine.matches reads, keys 0..n-1 in list
	 * order; e.g. [A,B] gives {0:A,1:B}.
	 */
	SortedMap<Integer, String> toPageClassMap(List<String> clsIDs) {
		SortedMap<Integer, String> pageClasses = new TreeMap<Integer, String>();
		for (int p = 0; p < clsIDs.size(); ++p) {
			pageClasses.put(p, clsIDs.get(p));
		}

		return pageClasses;
	}

	/**
	 * A null or empty class finds no document; otherwise returns a document with a page spec of
	 * both the given position and class, and if several qualify findAny does not fix which.
	 */
	static Optional<? extends ICDocument> findDocumentWithPageClass(List<? extends ICDocument> documents, String pageClass, PagePosition pagePosition) {
		if (isNullOrEmpty(pageClass))
			return Optional.empty();

		return documents.stream()
				.filter(doc -> doc.getPages().stream().anyMatch(page -> page.getPos() == pagePosition && page.getClsId().equals(pageClass)))
				.findAny();
	}

	public static List<Integer> separate(List<String> clsIDs, List<? extends ICDocument> separationDocuments, UnknownClassSeparationStrategy unknownClassSeparationStrategy, Predicate<String> customSeparatorClsIdPredicate) {
		// Indices of first page of every new separation section
		log.debug("Separation BEGIN for:\r\n\tclsIDs={}\r\n\tdocs={}\r\n\tunknownClassSeparationStrategy={}", clsIDs, separationDocuments, unknownClassSeparationStrategy);

		// A sorted set collapses repeated split points and yields them ascending.
		SortedSet<Integer> nsIdx = new TreeSet<Integer>();
		nsIdx.add(0);

		// Records the document each first-page index starts, read by the end-of-document step
		// below.
		SortedMap<Integer, ICDocument> firstPageDocMap = new TreeMap<Integer, ICDocument>();

		for (int p = 0; p < clsIDs.size(); ++p) {
			Optional<? extends ICDocument> owner = findDocumentWithPageClass(separationDocuments, clsIDs.get(p), PagePosition.First);
			if (owner.isPresent()) {
				log.debug("Splitting on #page={} as it is a first page of doc, pageType=\"{}\"", p + 1, clsIDs.get(p));
				firstPageDocMap.put(p, owner.get());
			}
		}

		nsIdx.addAll(firstPageDocMap.keySet());

		if (customSeparatorClsIdPredicate != null) {
			for (int p = 0; p < clsIDs.size(); ++p) {
				// Null or empty class ids are never passed to the predicate.
				if (isNullOrEmpty(clsIDs.get(p)))
					continue;

				if (customSeparatorClsIdPredicate.test(clsIDs.get(p))) {
					log.debug("Splitting on #page={} (custom predicate)", p + 1);
					nsIdx.add(p);
				}
			}
		}

		// Split after the last page of each document, within its allowed page range,
		// or after its maximum number of pages
		List<Integer> firstIndeces = new ArrayList<Integer>(firstPageDocMap.keySet());
		firstIndeces.add(clsIDs.size()); // make sure the iteration being end at last document

		// Each pair (start, next start) bounds one document; e.g. [F,X,L,Y,G] where F starts a doc
		// whose Last is L and G starts another gives indices [0,4,5], the scan from 0 covers 0..3,
		// finds L at 2 and splits at 3, returning [0,3,4].
		for (int i = 0; i < firstIndeces.size() - 1; ++i) {
			int startIdx = firstIndeces.get(i);
			int afterLastPageIdx = firstIndeces.get(i + 1); // index of page at the next document

			int distanceToNextDoc = afterLastPageIdx - startIdx;
			if (distanceToNextDoc <= 1)
				continue; // document has only one page, nothing to do

			ICDocument docStart = firstPageDocMap.get(startIdx);

			boolean matchedLastPage = false;

			Optional<? extends ICPage> lastPage = docStart.getPages().stream().filter(page -> page.getPos() == PagePosition.Last).findFirst();

			if (lastPage.isPresent()) {
				// The scan is capped by the next first-page start and, when positive, by the
				// maximum page count; e.g. distance 6 with max 3 scans startIdx to startIdx+2,
				// including startIdx itself.
				int maxPagesPerCurrentDocument = distanceToNextDoc;
				if (docStart.getMaxPgCnt() > 0)
					maxPagesPerCurrentDocument = Math.min(distanceToNextDoc, docStart.getMaxPgCnt());

				for (int pgIndex = startIdx; pgIndex < startIdx + maxPagesPerCurrentDocument; ++pgIndex) {
					if (isNullOrEmpty(clsIDs.get(pgIndex)))
						continue;

					if (lastPage.get().getClsId().equals(clsIDs.get(pgIndex))) {
						// A Last page on the final page adds no split, since nothing follows, but
						// still counts as matched.
						if (pgIndex + 1 < clsIDs.size()) {
							log.debug("Splitting on #page={} as its a last page with pageType=\"{}\"", pgIndex + 2, lastPage.get().getClsId());
							nsIdx.add(pgIndex + 1);
						}
						matchedLastPage = true;
						break;
					}
				}
			}

			// Without a matched Last page, a positive maximum forces a cut: start 2 with max 3
			// splits at 5 if 5 is before the next start and inside the list.
			if (!matchedLastPage && docStart.getMaxPgCnt() > 0) {
				int newPageToCut = startIdx + docStart.getMaxPgCnt(); // cut after the maximum number of pages

				if (newPageToCut < afterLastPageIdx && newPageToCut < clsIDs.size()) {
					log.debug("Splitting on #page={} as document has maxNumberOfPages={}", newPageToCut + 1, docStart.getMaxPgCnt());
					nsIdx.add(newPageToCut);
				}
			}
		}

		// ATTACH_TO_PREVIOUS adds nothing, so unknown pages stay in the section before them.
		if (unknownClassSeparationStrategy != UnknownClassSeparationStrategy.ATTACH_TO_PREVIOUS) {
			Set<String> pageClasses = separationDocuments.stream().
					flatMap(doc -> doc.getPages().stream()).
					map(page -> page.getClsId()).
					collect(Collectors.toSet());

			// Starts at 1 because 0 is always a start; a page is unknown if its class is empty or
			// used by no page spec of the separation documents.
			for (int p = 1; p < clsIDs.size(); ++p) {
				if (!pageClasses.contains(clsIDs.get(p)) || clsIDs.get(p).isEmpty()) {
					if (unknownClassSeparationStrategy == UnknownClassSeparationStrategy.START_NEW_DOCUMENT) {
						log.debug("Splitting on #page={} as it is unknown (strategy={})", p + 1, unknownClassSeparationStrategy);
						nsIdx.add(p);
					} else if (unknownClassSeparationStrategy == UnknownClassSeparationStrategy.ATTACH_TO_PREVIOUS_IF_UNKNOWN) {
						// headSet(p) is never empty since 0 is in the set; this is the start of
						// the section p falls in, including splits added for earlier p in this
						// loop.
						int prevValidKnownNonNullIndex = nsIdx.headSet(p).last();

						// Splits only if that section began with a known class, so a run of
						// unknown pages stays together: for [A,?,?,B] page 1 splits but page 2
						// does not, giving [0,1].
						boolean attachedToPreviousPage =
								pageClasses.contains(clsIDs.get(prevValidKnownNonNullIndex)) &&
										!clsIDs.get(prevValidKnownNonNullIndex).isEmpty();
						if (attachedToPreviousPage) {
							nsIdx.add(p);
							log.debug("Splitting on #page={} as it is unknown (strategy={})", p + 1, unknownClassSeparationStrategy);
						}
					} else {
						// Any other strategy value is rejected with an exception.
						throw new RuntimeException("wrong unknown-class-separation-strategy: " + unknownClassSeparationStrategy.name());
					}
				}
			}
		}

		List<Integer> nsIdxVec = new ArrayList<Integer>(nsIdx);
		log.debug("Separation END for clsIDs={}", clsIDs);

		return nsIdxVec;
	}

	static boolean isNullOrEmpty(String clsID) {
		return clsID == null || clsID.isEmpty();
	}
}
