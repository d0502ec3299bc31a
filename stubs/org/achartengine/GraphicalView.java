/*
 * Stand-in for the charting library's chart view (not served by any registry). The chart renderer
 * is not rebuilt: this is a plain view that takes the chart's place and touches.
 */
package org.achartengine;

import android.content.Context;
import android.view.View;

public class GraphicalView extends View {

    public GraphicalView(Context context) {
        super(context);
    }
}
