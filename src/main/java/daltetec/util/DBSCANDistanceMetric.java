package daltetec.util;

/**
 *
 * Classes implementing this interface will provide concrete implementations of how to calculate
 * distance between two points in vector of n-dimensions
 *
 * @param <V> DBSCANClusterer<V> type of object supposed to be in metric space
 */
public interface DBSCANDistanceMetric<V> {

    /**
     * Called for every point pair, including a point with itself; the result is compared with
     * epsilon using <=.
     */
    double distanceValue(V ip1, V ip2);
}
