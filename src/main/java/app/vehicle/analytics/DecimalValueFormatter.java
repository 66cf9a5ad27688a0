/*
 * Turns chart entry values into grouped number strings, with one decimal place when built with
 * isDouble true and none otherwise; the entry, index and viewport arguments are not used.
 */
package app.vehicle.analytics;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class DecimalValueFormatter implements IValueFormatter {
    public DecimalFormat formatter;

    /**
     * Example: 1234.56 becomes 1,234.6 with isDouble and 1,235 without, with separators following
     * the default locale.
     */
    public DecimalValueFormatter(boolean isDouble) {
        if (isDouble)
            formatter = new DecimalFormat("###,###,##0.0");
        else
            formatter = new DecimalFormat("###,###,##0");
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler handler) {
        return formatter.format(value);
    }
}
