// Stand-in for PageIndicatorView's animation update listener (its R8 name): the app's b.e.c.i
// reaches the indicator through a, sets its worm edges and invalidates it.
package b.e;

import com.rd.PageIndicatorView;

public class a_2 implements b.e.c.h.a_2 {
    public final PageIndicatorView a;

    public a_2(PageIndicatorView a) {
        this.a = a;
    }
}
