// Stand-in for PageIndicatorView's value animation (its R8 name): only its update-listener type
// a_2, which the app's b.e.c.i takes, is used.
package b.e.c;

public class h {
    public interface a_2 {
    }
}
