// Stand-in for MPAndroidChart's YAxis: an axis; its zero-line setting changes only the drawing and is not kept.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public void setDrawZeroLine(boolean enabled) {
    }
}
