package daltetec.cognition.classification;

import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Objects;

import scanclient.model.index.FeatureZone;

import daltetec.model.cognition.Match;

/**
 * Represents a single result entry out of all results for a match attempt.
 */
public class ClassificationResultEntry
{
    /**
     * One shared instance. Since matched is not final, setting it on FAIL changes it for every
     * holder.
     */
    public static ClassificationResultEntry FAIL = new ClassificationResultEntry("", 0, false);

    /**
     * The name of the category that this result matches
     */
    public final String title;

    /**
     * The confidence of the match
     */
    public final double confidence;

    /**
     * A flag that controls if this result yields a positive or negative match.
     *
     * Since some matching decisions are more complex than single confidence
     * checks, different matching algorithms may set this flag and
     * expect that value to be honored.
     */
    public boolean matched;

    /**
     * The top match per zone.
     */
    public transient List<ZoneMatchResult> perZoneFeatureResults;

    /**
     * Full constructor to construct an entry by passing in all args
     *
     * @param title The name of the category that this result matches
     * @param confidence  The confidence of the match
     * @param matched Whether this result counts as a positive match
     */
    public ClassificationResultEntry(String title, double confidence, boolean matched) {
        this.title = title;
        this.confidence = confidence;
        this.matched = matched;
    }

    /**
     * Defaults matched to false.
     */
    public ClassificationResultEntry(String title, double confidence) {
        this(title,confidence,false);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Hash and equality use title and confidence but not the mutable matched flag, so flipping
     * matched keeps a stored entry findable. This is the same identity the sort order in
     * ClassificationMatches uses.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 19 * hash + Objects.hashCode(this.title);
        // Folds the 64 bits the same way Double.hashCode does.
        hash = 19 * hash + (int) (Double.doubleToLongBits(this.confidence) ^ (Double.doubleToLongBits(this.confidence) >>> 32));
        return hash;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;

        final ClassificationResultEntry other = (ClassificationResultEntry) o;

        // Comparing bit patterns makes NaN equal to NaN and 0.0 differ from -0.0, matching the
        // Double.compare used for sorting.
        if (Double.doubleToLongBits(this.confidence) != Double.doubleToLongBits(other.confidence)) return false;
        return Objects.equals(this.title, other.title);
    }

    @Override
    public String toString() {
        return "ClassificationResultEntry{" +
                "title=" + title +
                ", confidence=" + confidence +
                ", matched=" + matched +
                '}';
    }

    /**
     * Container for per zone matching results
     */
    public static class ZoneMatchResult
    {
        private final FeatureZone zone;
        private double confidence;
        private Rectangle2D matchRect;
        public Match bestMatch;

        public ZoneMatchResult(FeatureZone zone, double confidence, Rectangle2D matchRect) {
            this.zone = zone;
            this.confidence = confidence;
            this.matchRect = matchRect;
        }

        /**
         * confidence stays 0.0 and matchRect null.
         */
        public ZoneMatchResult(FeatureZone zone) {
            this.zone = zone;
        }

        public FeatureZone getZone() {
            return zone;
        }

        public double getConfidence() {
            return confidence;
        }

        public Rectangle2D getMatchRect() {
            return matchRect;
        }

        public Match getBestMatch() {
            return bestMatch;
        }
    }
}
