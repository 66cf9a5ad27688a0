// Stand-in for PageIndicatorView's animation base (its R8 name, kept because the app's b.e.c.i
// extends it): the duration a, the update listener b_4 and the animator c that a() builds.
package b.e.c;

import android.animation.Animator;

public abstract class a_2<T extends Animator> {
    public long a = 350;
    public h.a_2 b_4;
    public T c;

    public a_2(h.a_2 listener) {
        b_4 = listener;
        c = a();
    }

    public abstract T a();

    public abstract a_2 a(float progress);
}
