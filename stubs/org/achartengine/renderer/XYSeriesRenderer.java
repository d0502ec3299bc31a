/*
 * Stand-in for the charting library's series renderer (not served by any registry). Drawing is not
 * rebuilt here, so these settings are taken and not used.
 */
package org.achartengine.renderer;

public class XYSeriesRenderer {

    public void setColor(int color) {
    }

    public void setFillPoints(boolean fill) {
    }

    public void setLineWidth(float lineWidth) {
    }
}
