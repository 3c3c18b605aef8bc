package daltetec.model.cognition;

import java.util.Optional;

import scanclient.model.index.FeatureZone;

import daltetec.graphics.MatWrapper;

/**
 * Looks for a feature zone's feature on a page image.
 */
public interface FeatureZoneEvaluator {

	/**
	 * Empty when the feature is not found on the image.
	 */
	Optional<Match> evaluate(MatWrapper image, FeatureZone zone);
}
