package daltetec.cognition.classification;

import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collector;

/**
 * Holds the classification results and offers access to the best matches.
 */
public final class ClassificationMatches
{
    /**
     *  The classification results, ordered by descending confidence.
     *  Do <b>NOT</b> directly access this, instead use the instance methods provided by this class
     */
    private SortedSet<ClassificationResultEntry> matches = matchSetFactory.get();

    /**
     * Provides a set factory instance. The sets order entries by descending confidence,
     * then by descending title.
     */
    private static final Supplier<TreeSet<ClassificationResultEntry>> matchSetFactory = () -> new TreeSet<>((o1, o2) ->
    {
        // Arguments are swapped (o2 first) so higher confidence sorts first: 0.9 precedes 0.7.
        int compResult = Double.compare(o2.confidence, o1.confidence);
        // Ties fall back to title in reverse order, so at equal confidence "b" precedes "a".
        // Entries equal in both count as one set element, and a null title throws here.
        return compResult == 0 ? o2.title.compareTo(o1.title) : compResult;
    });

    /**
     * Collector for generating {@link TreeSet}s from {@link ClassificationResultEntry} instances
     */
    private static final Collector<ClassificationResultEntry, ?, TreeSet<ClassificationResultEntry>> matchSetCollector = Collector
            .of(matchSetFactory, TreeSet::add, (o1, o2) -> { o1.addAll(o2); return o1; });

    /**
     * Pulls the best match, i.e. the entry with the highest confidence.
     *
     * @return Best match else empty
     */
    private Optional<ClassificationResultEntry> findBestMatch()
    {
        // first() throws on an empty set, hence the guard.
        return matches.isEmpty() ? Optional.empty() : Optional.of(matches.first());
    }

    /**
     * Interface method to the match collection to expose a safe interface to the list of matches.
     *
     * @return Collection of match results
     */
    public SortedSet<ClassificationResultEntry> getAllMatches() { return Collections.unmodifiableSortedSet(matches); }

    /**
     * Returns the top X entries in the confidence-sorted {@link #matches} list
     *
     * @param topX Amount of Top found
     * @return List of topX confidence results from what is available in {@link #matches}
     */
    public SortedSet<ClassificationResultEntry> getTopX(int topX)
    {
        // A negative topX makes limit throw, and zero yields an empty set. The result is a new
        // set, so changing it leaves matches untouched, though the entries themselves are shared.
        return matches.isEmpty() ? matchSetFactory.get(): matches.stream().limit(topX).collect(matchSetCollector);
    }

    /**
     * Gets the top X amounts of entries that have {@link ClassificationResultEntry#matched} flag to be true.
     * Use this method to fetch the best matches (by count)  to a desired maximum.
     *
     * @param topX Amount of Top found
     * @return List of 'matched' topX confidence results
     */
    public SortedSet<ClassificationResultEntry> getTopXThatMatch(int topX)
    {
        // Filtering comes before limiting so topX counts only matched entries: with 0.9 unmatched
        // and 0.8 and 0.7 matched, topX 1 yields 0.8.
        return matches.isEmpty() ? matchSetFactory.get():
                matches.stream().filter(result -> result.matched).limit(topX).collect(matchSetCollector);
    }

    /**
     * Gets an entry that appears to be a "top" or "best match"
     *
     * @return Optional of a {@link ClassificationResultEntry}, else empty
     */
    public Optional<ClassificationResultEntry> getTopThatMatch()
    {
        // This is the best matched entry, which may rank below an unmatched one.
        Set<ClassificationResultEntry> entries = getTopXThatMatch(1);
        return entries.size() == 0? Optional.empty() : Optional.of(entries.iterator().next());
    }

    /**
     * Provides the subset of entries that are the same (or better) confidence
     *
     * @param confidenceLimit What (minimum) confidence entries are fetched by
     * @return List of entries with at least confidenceLimit confidence
     */
    public SortedSet<ClassificationResultEntry> getXConfidenceMatches(double confidenceLimit)
    {
        // The limit is inclusive; a NaN confidence never passes.
        return matches.stream().filter(result -> result.confidence >= confidenceLimit).collect(matchSetCollector);
    }

    /**
     * Returns entries at or above confidenceLimit whose confidence lies within
     * interResultConfidenceDiff of the overall best entry, matched or not. With best 0.9, limit
     * 0.5 and diff 0.1, an entry at 0.85 is kept and one at 0.75 dropped. If the best is below the
     * limit, or there are no matches, the result is empty.
     */
    public SortedSet<ClassificationResultEntry> getMatchesWith(double confidenceLimit, double interResultConfidenceDiff)
    {
        Optional<ClassificationResultEntry> bestEntry = findBestMatch();
        return bestEntry.map(bestResult -> getXConfidenceMatches(confidenceLimit).stream()
                .filter(result -> bestResult.confidence - result.confidence <= interResultConfidenceDiff)
                .collect(matchSetCollector)).orElseGet(ClassificationMatches.matchSetFactory);
    }

    /**
     * Returns the best match if it is flagged as matched and its confidence differs from the
     * second best match by more than the given difference. With a single entry, that entry is
     * returned if it is flagged as matched.
     *
     * @param minBestDiff The minimum difference that must exist between the two top matches
     * @return the best result/entry, else empty
     */
    public Optional<ClassificationResultEntry> getTopThatMatchesCheckingMinDiff(double minBestDiff)
    {
        if(matches.isEmpty()) {
            return Optional.empty();
        }
        else if(matches.size() == 1)
        {
            final ClassificationResultEntry entry = matches.first();
            return entry.matched ? Optional.of(entry) : Optional.empty();
        }

        // Size is at least two here, so both next() calls succeed. Only the best entry's matched
        // flag is checked.
        final Iterator<ClassificationResultEntry> it = matches.iterator();
        final ClassificationResultEntry resultEntry1 = it.next();
        final ClassificationResultEntry resultEntry2 = it.next();

        // The gap must strictly exceed minBestDiff: 0.9 against 0.7 with 0.1 passes, and 0.9
        // against 0.85 fails.
        return resultEntry1.matched && Math.abs(resultEntry1.confidence - resultEntry2.confidence) > minBestDiff ? Optional.of(resultEntry1) : Optional.empty();
    }

    public int size() { return matches.size(); }

    public boolean isEmpty() { return size() == 0; }

    /**
     * An entry with the same confidence and title as one already held is not added, and the held
     * entry keeps its matched flag.
     */
    public void addMatch(ClassificationResultEntry entry) {
        matches.add(entry);
    }

    /**
     * Removal goes by confidence and title, so an entry equal in both is removed whatever its
     * matched flag.
     */
    public void removeMatch(ClassificationResultEntry entry) {
            matches.remove(entry);
    }

    @Override
    public String toString() {
        return "ClassificationMatches{" +
                "matches=" + matches +
                '}';
    }
}
