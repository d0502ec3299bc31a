/*
 * Stand-in for the charting library's dataset (not served by any registry). Drawing is not rebuilt
 * here, so the series is taken and not used.
 */
package org.achartengine.model;

public class XYMultipleSeriesDataset {

    public void addSeries(TimeSeries timeSeries) {
    }
}
