// Stand-in for MPAndroidChart's IndexAxisValueFormatter: the label at the value's index.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public class IndexAxisValueFormatter implements IAxisValueFormatter {
    private final String[] values;

    public IndexAxisValueFormatter(String[] values) {
        this.values = values;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Here 1.6 labels index 2; MPAndroidChart returns empty.
        int index = Math.round(value);
        return index >= 0 && index < values.length ? values[index] : "";
    }
}
