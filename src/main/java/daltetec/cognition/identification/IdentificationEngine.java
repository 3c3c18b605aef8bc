/*
 * Decides whether a run of classified pages, given as a sorted map from page index to page-class
 * id, fits a document definition. matches first checks the page count against the document's
 * bounds. It then walks the document's page specs, requiring each non-optional one to find an
 * input page of its class at its position. Finally it checks that classes tied to First, Last or
 * Middle occur only where those positions allow. getMatches runs matches on each candidate and
 * keeps those that pass, and the static flag matchMiddlePagesInOrder changes the Middle/Any search
 * for every caller.
 */
package daltetec.cognition.identification;

import com.miriria.tc.model.object.PagePosition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.model.cognition.ICDocument;
import daltetec.model.cognition.ICPage;

public class IdentificationEngine {
	static Logger log = LogManager.getLogger("Identification");
	/**
	 * When true, each Middle/Any search starts from the index where the previous spec matched
	 * (inclusive), so specs must appear in document order; when false each search starts from the
	 * beginning.
	 */
	public static boolean matchMiddlePagesInOrder = false;

	private static boolean isPageCountAllowed(ICDocument document, int pageCount) {
		int minPgCnt = document.getMinPgCnt();
		int maxPgCnt = document.getMaxPgCnt();

		// A negative bound means no limit on that side; e.g. min 2, max -1 accepts 2 or more
		// pages, while 0 is a real bound.
		return (minPgCnt < 0 || pageCount >= minPgCnt) && (maxPgCnt < 0 || pageCount <= maxPgCnt);
	}

	public static boolean matches(ICDocument document, SortedMap<Integer, String> pageClasses) {
		// Keys are read as page indices 0 to size-1, so index 0 is the first page and size-1 the
		// last.
		int pageCount = pageClasses.size();

		if (!isPageCountAllowed(document, pageCount)) {
			log.debug("page count restrictions not satisfied, failing");
			return false;
		}

		List<ICPage> pages = document.getPages();

		int low = 0; // low: lowest index of search possibility (inclusive)
		for (int p = 0; p < pages.size(); ++p) {
			ICPage page = pages.get(p);
			PagePosition pagePos = page.getPos();
			String pageClass = page.getClsId();
			log.debug("Trying to locate pageClass=\"{}\", pos={}, optional={}", pageClass,
					page.getPos(), page.isOptionalForIdentification());

			{
				// An optional spec matches any index, even one absent from the map, so it never
				// fails below and for Middle/Any takes the first index searched.
				Function<Integer, Boolean> matchesPage = (Integer pageClassDocIndex) -> {
					if (page.isOptionalForIdentification() || (pageClasses.containsKey(pageClassDocIndex)
							&& pageClasses.get(pageClassDocIndex).equals(pageClass)))
						return true;
					return false;
				};

				if (pagePos == PagePosition.First) {
					if (matchesPage.apply( 0)) {
						log.debug("Found matching pageClass=\"{}\"", pageClass);
						low = 0;
					} else {
						log.debug("No first page found matching pageClass=\"{}\", failing", pageClass);
						return false;
					}
				} else if (pagePos == PagePosition.Last) {
					if (matchesPage.apply( pageCount - 1)) {
						log.debug("Found matching pageClass=\"{}\"", pageClass);
						// Setting low to the last index means a later in-order Middle/Any search
						// starts at the last page.
						low = pageCount - 1;
					} else {
						log.debug("No last page found matching pageClass=\"{}\", failing", pageClass);
						return false;
					}
				} else if (pagePos == PagePosition.Middle || pagePos == PagePosition.Any) {
					boolean isFound = false;

					int csrch = matchMiddlePagesInOrder ? low : 0;
					// Middle skips both ends: with 5 pages it tries indices 1, 2, 3, while Any
					// tries 0 to 4; with the in-order flag the start is raised to low.
					int hstart = pagePos == PagePosition.Middle ? 1 : 0; // exclude first and last page for 'Middle'
					for (csrch = Math.max(csrch, hstart); csrch < pageCount - hstart; ++csrch) {
						if (!matchesPage.apply(csrch))
							continue;

						isFound = true;
						low = csrch;

						log.debug("Found matching pageClass=\"{}\"", pageClass);
						break;
					}

					// Only a required spec fails the whole match here.
					if (!isFound && !page.isOptionalForIdentification()) {
						log.debug("No middle/any page found matching pageClass=\"{}\", failing",
								pageClass);
						return false;
					}
				}
			}
		}

		// The first pass only shows a class occurs somewhere suitable; this pass checks every
		// occurrence of each spec's class in the input.
		Set<String> clsIDs = new HashSet<String>(pageClasses.values());
		for (ICPage page : pages) {
			if (clsIDs.contains(page.getClsId())) { // Optional doc-page may not contain such pageType
				// A pageType associated with such position may appear in multiple pages!!!
				int[] position = pageClasses.entrySet().stream()
						.filter(e -> e.getValue().equals(page.getClsId())).mapToInt(e -> e.getKey())
						.toArray();

				// Any adds no constraint, as the switch has no case for it; e.g. input
				// {0:A,1:B,2:A} with First A gives positions [0,2] and fails because A occurs
				// twice.
				switch (page.getPos()) {
					case First:
						if (position.length != 1) {
							log.debug(
									"Found {} (>1) pages found that match the first page with pageClass=\"{}\", failing",
									position.length, page.getClsId());
							return false;
						}
						if (position[0] != 0) {
							log.debug(
									"Found the #{} page that matches the first page with pageClass=\"{}\", but its not the first page of the document, failing",
									position[0] + 1, page.getClsId());
							return false;
						}

						break;
					case Last:
						if (position.length != 1) {
							log.debug(
									"Found {} (>1) pages found that match the last page with pageClass=\"{}\", failing",
									position.length, page.getClsId());
							return false;
						}
						if (position[0] != pageClasses.size() - 1) {
							log.debug(
									"Found the #{} page that matches the last page with pageClass=\"{}\", but its not the last page of the document, failing",
									position[0] + 1, page.getClsId());
							return false;
						}

						break;
					case Middle:
						// Middle accepts any number of occurrences as long as none is at either
						// end.
						for (int pg : position) {
							if (pg == 0 || pg == pageClasses.size() - 1) {
								log.debug(
										"Found the #{} page that matches the page with pageClass=\"{}\", but its not a middle page of the document, failing",
										pg, page.getClsId());
								return false;
							}
						}

						break;
				}
			}
		}

		log.debug("Successfully identified document: matched with type=\"{}\"", document.toString());
		return true;
	}

	/**
	 * The cast to T holds because each element comes from the List<T> argument; the result keeps
	 * input order and may be empty.
	 */
	public static <T extends ICDocument> List<T> getMatches(List<T> documents,
			SortedMap<Integer, String> pageClasses) {
		List<T> matches = new ArrayList<T>();

		for (ICDocument document : documents) {
			log.debug("Identification BEGIN for:\r\n\tdoc={}\r\n\tpageClasses={}", document, pageClasses);

			boolean isMatch = matches(document, pageClasses);
			log.debug("Identification END with result={}", isMatch);

			if (isMatch)
				matches.add((T) document);
		}

		return matches;
	}
}
