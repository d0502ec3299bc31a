/*
 * Stand-in for the charting library's TimeSeries (not served by any registry). It holds the points
 * for real, sorted by x, since ClassVybration builds the stored graph text from them.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.SortedMap;
import java.util.TreeMap;

public class TimeSeries implements Serializable {

    private final TreeMap<Double, Double> points = new TreeMap<Double, Double>();

    public TimeSeries(String title) {
    }

    public synchronized void add(double x, double y) {
        points.put(x, y);
    }

    public synchronized void clear() {
        points.clear();
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getMinX() {
        return points.firstKey();
    }

    public synchronized double getMaxX() {
        return points.lastKey();
    }

    /**
     * The points with x from start to stop, both included, plus up to beforeAfterPoints points on
     * each side of that range.
     */
    public synchronized SortedMap<Double, Double> getRange(double start, double stop, int beforeAfterPoints) {
        for (int i = 0; i < beforeAfterPoints && points.lowerKey(start) != null; i++) {
            start = points.lowerKey(start);
        }
        for (int i = 0; i < beforeAfterPoints && points.higherKey(stop) != null; i++) {
            stop = points.higherKey(stop);
        }
        return new TreeMap<Double, Double>(points.subMap(start, true, stop, true));
    }
}
