package app.vehicle.analytics;

import b.c.a.a.f.e_2;
import b.c.a.a.k.j;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

public class DecimalValueFormatter implements e_2 {
    public DecimalFormat formatter;

    public DecimalValueFormatter(boolean isDouble) {
        // Separators follow the default locale; 1234.56f gives "1,234.6" with isDouble, "1,235"
        // without.
        if (isDouble)
            formatter = new DecimalFormat("###,###,##0.0");
        else
            formatter = new DecimalFormat("###,###,##0");
    }

    @Override
    public String a(float value, Entry entry, int i, j handler) {
        return formatter.format(value);
    }
}
