package daltetec.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DBSCAN clustering of generic data points.
 *
 * <p> A list of points is partitioned into clusters (list of lists). To
 * determine distance between separate points with V coordinates where V is generic type, instance
 * of {@link DBSCANDistanceMetric} is used. Algorithms uses two parameters: <ul> <li> <code>minClusterSize</code>
 * minimal number of points inside <code>epsilon</code> neighbourhood to consider neighbours near core point, otherwise
 * they are not part of any returned cluster</li> <li><code>epsilon</code> if distance between
 * two points is less than or equal to this value then they considered to be neighbours. Method of
 * calculation depends on implementation of {@link DBSCANDistanceMetric} interface </li>
 *
 * </ul>
 *
 * @param <V> object that algorithm will be partitioning into clusters
 *
 */
public class DBSCANClusterer<V> {

    /**
     * epsilon value that will be used to calculate neighbours of point
     */
    private final double epsilon;
    /**
     * minimum number of points in clusters
     */
    private final int minClusterSize;
    /**
     * measure of distance between V objects
     */
    private final DBSCANDistanceMetric<V> metric;
    private final ArrayList<V> dataPoints;

    /**
     * Constructor sets required parameters
     *
     * @param points data points to be partitioned into clusters, at least 2
     * @param minClusterSize minimal number of points to consider neighbours in epsilon radius near core point, at least 2
     * @param epsilon if distance between points is less than or equal to this value then points are considered to be neighbours
     * @param metric implementation of n-dimensional vector distance calculation
     *
     * @throws IllegalArgumentException if fewer than 2 points are given, minClusterSize is less than 2,
     * epsilon is negative or metric is null
     */
    public DBSCANClusterer(Collection<V> points, int minClusterSize, double epsilon, DBSCANDistanceMetric<V> metric) {
        //  Test arguments
        if (points == null || points.size() < 2) {
            throw new IllegalArgumentException("DBSCAN: You need to supply at least 2 data points.");
        }
        if (minClusterSize < 2) {
            throw new IllegalArgumentException("DBSCAN: min. cluster size cannot be less than 2");
        }
        if (epsilon < 0) {
            throw new IllegalArgumentException("DBSCAN: max. distance cannot be negative");
        }
        if (metric == null) {
            throw new IllegalArgumentException("DBSCAN: you must supply a distance metric.");
        }

        this.minClusterSize = minClusterSize;
        this.epsilon = epsilon;
        this.metric = metric;
        // Copied so later changes to the caller's collection do not affect clustering; the copy's
        // order decides the order clusters are found in.
        dataPoints = new ArrayList<V>(points);
    }

    /**
     * Calculates neighbour points of <code>point</code>
     *
     * @param point point of which generic type V
     * @return List of neighbour points
     */
    private List<V> getNeighbors(V point) {
        List<V> neighbors = new ArrayList<V>();
        for (V neighbor : dataPoints) {
            // With a metric that gives 0 for a point and itself, the point is its own neighbour
            // and counts towards minClusterSize. Each call scans every point.
            if (metric.distanceValue(point, neighbor) <= epsilon) {
                neighbors.add(neighbor);
            }
        }
        return neighbors;
    }

    /**
     * Performs algorithm over vector of points that were passed to constructor and returns vector of
     * clusters that were found.
     *
     * @return vector of n-dimensional points representing list of clusters
     */
    public List<List<V>> performClustering() {
        List<List<V>> clusters = new ArrayList<List<V>>();
        // Visited points are tracked by equals and hashCode, so equal points are treated as one.
        Set<V> visitedPoints = new HashSet<V>();

        for (V point : dataPoints) {
            if (visitedPoints.contains(point)) {
                continue;
            }
            visitedPoints.add(point);

            //Neighbours of current point
            List<V> neighbors = getNeighbors(point);

            // Example with distance |a-b|, epsilon 1, minClusterSize 3 and points 0, 1, 2, 5:
            // point 0 has 2 neighbours and is left, point 1 has 3 and starts cluster [0, 1, 2],
            // point 5 stays in no cluster.
            if (neighbors.size() >= minClusterSize) {
                // An index loop is used because the list grows while it is walked; a for-each loop
                // would throw ConcurrentModificationException.
                for (int i = 0; i < neighbors.size(); i++) {
                    V neighbor = neighbors.get(i);
                    // Visited points are not expanded again but stay in this list, so a border
                    // point can belong to more than one cluster.
                    if (visitedPoints.contains(neighbor)) {
                        continue;
                    }
                    visitedPoints.add(neighbor);

                    List<V> neighbors2 = getNeighbors(neighbor);
                    // Only neighbours that are core points themselves extend the cluster; others
                    // join it as border points.
                    if (neighbors2.size() >= minClusterSize) {
                        for (V n2 : neighbors2) {
                            // The contains check keeps the cluster free of duplicates at a linear
                            // cost per check.
                            if (!neighbors.contains(n2)) {
                                neighbors.add(n2);
                            }
                        }
                    }
                }
                clusters.add(neighbors);
            }
        }
        return clusters;
    }
}
