/*
 * Labels axis values by casting to int, which truncates toward zero, so 2.9 shows as 2 and -2.9 as
 * -2.
 */
package app.vehicle.analytics;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class IntValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float v, AxisBase axis) {
        return "" + (int) v;
    }
}
