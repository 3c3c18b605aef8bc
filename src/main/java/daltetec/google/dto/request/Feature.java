/*
 * Names the Vision analysis to run; only document text detection is used.
 */
package daltetec.google.dto.request;

public class Feature {
    public FeatureType type;
}
