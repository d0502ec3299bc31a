/*
 * Fixed drawing and recording parameters for the vybration graphs: margins and line widths per
 * layout, the line color, value limits, axis bounds, timing and the main graph's placement. All
 * are compile-time constants except the three margin arrays and COLOR, which get their values when
 * the class initializes.
 */
package com.galbeza.vybe.enums;

import android.graphics.Color;

public class EnumGraph
{
    public static final String  FORMAT                  = "Test";
    public static final String  TIME_SERIES             = "Vybration";

    public static final int[]   MARGINS_MAIN            = new int[] { 10, 10, 10, 10 };
    public static final int[]   MARGINS_LIST            = new int[] { 25, 35, 25, 35 };
    public static final int[]   MARGINS_DIALOG          = new int[] { 10, 10, 10, 10 };
    public static final float   LINE_WIDTH_MAIN         = 3;
    public static final float   LINE_WIDTH_LIST         = 3;
    /**
     * Color.argb packs alpha 150 of 255, about 59% opaque, with full red and no green or blue.
     */
    public static final int     COLOR                   = Color.argb(150, 255, 0, 0);

    public static final int     REST_VALUE              = 0;
    public static final int     UPPER_LIMIT             = 40;
    public static final int     LOWER_LIMIT             = 3;
    public static final int     X_AXIS_MIN              = 5;
    public static final int     X_AXIS_MAX              = 800;
    public static final int     Y_AXIS_MIN              = 5;
    public static final int     Y_AXIS_MAX              = 50;

    /**
     * MAX_RECORDING_TIME / GRAPH_TICK = 8000 / 10 = 800, which equals X_AXIS_MAX.
     */
    public static final long    GRAPH_TICK              = 10;
    public static final int     MAX_RECORDING_TIME      = 8000;

    public static final int     MAIN_GRAPH_VIEW_MARGIN_BOTTOM   = 10;
    public static final int     MAIN_GRAPH_VIEW_MARGIN_LEFT     = 50;
    public static final int     MAIN_GRAPH_VIEW_HEIGHT          = 50;
}
