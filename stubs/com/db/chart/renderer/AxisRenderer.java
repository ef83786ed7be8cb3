/*
 * Stand-in for WilliamChart 2.x's com.db.chart.renderer.AxisRenderer (not served by any registry):
 * only the label positions the app names.
 */
package com.db.chart.renderer;

public class AxisRenderer {

    public enum LabelPosition {
        NONE
    }
}
