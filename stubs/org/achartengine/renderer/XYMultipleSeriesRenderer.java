/*
 * Stand-in for the charting library's chart renderer (not served by any registry). Drawing is not
 * rebuilt here, so these settings are taken and not used.
 */
package org.achartengine.renderer;

public class XYMultipleSeriesRenderer {

    public void setDisplayValues(boolean display) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setShowGrid(boolean showGrid) {
    }

    public void setShowAxes(boolean showAxes) {
    }

    public void setShowLabels(boolean showLabels) {
    }

    public void setShowLegend(boolean showLegend) {
    }

    public void setPanEnabled(boolean enabled) {
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setAntialiasing(boolean antialiasing) {
    }

    public void setMargins(int[] margins) {
    }

    public void setMarginsColor(int color) {
    }

    public void setXAxisMin(double min) {
    }

    public void setXAxisMax(double max) {
    }

    public void setYAxisMin(double min) {
    }

    public void setYAxisMax(double max) {
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
    }
}
