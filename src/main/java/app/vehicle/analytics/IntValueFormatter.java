package app.vehicle.analytics;

import b.c.a.a.d.a_2;
import b.c.a.a.f.d_2;

public class IntValueFormatter implements d_2 {

    @Override
    public String a(float v, a_2 axis) {
        // The cast truncates toward zero: 2.9 gives "2", -2.9 gives "-2".
        return "" + (int) v;
    }
}
