/*
 * Builds and drives a two-phase animation for a PageIndicatorView. Two coordinates, h and i, start
 * at the selected position minus and plus the radius, and each phase moves one of them. On every
 * frame both are passed to the view, which is then invalidated. b rebuilds the AnimatorSet only
 * when an input has changed, and a_6 seeks the set to a fraction of the total time, phase by
 * phase.
 */
package b.e.c;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.rd.PageIndicatorView;

public class i extends a_2<AnimatorSet> {
    /**
     * d, e, f and g hold the selected position, previous position, radius and side from the last
     * rebuild, and the change check compares new arguments against them.
     */
    public int d;
    public int e;

    public int f;
    public boolean g;

    public int h;
    public int i;

    public i(h.a_2 listener) {
        super(listener);
    }

    /**
     * The inputs are stored only after the change check, so the check always compares against the
     * previous call. Each phase gets half of a; for example, 300 gives two phases of 150 played
     * one after the other.
     */
    public i b(int selectedPosition, int previousPosition, int radius, boolean isRightSide) {
        if (a(selectedPosition, previousPosition, radius, isRightSide)) {
            c = a();

            this.d = selectedPosition;
            this.e = previousPosition;
            this.f = radius;
            this.g = isRightSide;

            h = selectedPosition - radius;
            i = selectedPosition + radius;

            b_2 bounds = a(isRightSide);
            long halfDuration = a / 2L;

            ValueAnimator first = a(bounds.a, bounds.b, halfDuration, false);
            ValueAnimator second = a(bounds.c, bounds.d, halfDuration, true);

            c.playSequentially(first, second);
        }

        return this;
    }

    @Override
    public a_2 a(float progress) {
        return a_6(progress);
    }


    public class b_2 {
        public final int a;
        public final int b;
        public final int c;
        public final int d;

        public b_2(int a, int b, int c, int d) {
            this.a = a;
            this.b = b;
            this.c = c;
            this.d = d;
        }
    }

    @Override
    public AnimatorSet a() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        return animatorSet;
    }

    /**
     * Turns progress into a play time of progress times a and hands it to the children in list
     * order. Each child takes up to its own duration and passes the rest on. With a = 300,
     * progress 0.7 gives 210, which puts the first child at 150 and the second at 60.
     */
    public i a_6(float progress) {
        if (c != null) {
            long calculatedTime = (long) (progress * a);

            for (Animator animator : c.getChildAnimations()) {
                ValueAnimator valueAnimator = (ValueAnimator) animator;
                long currentTime = valueAnimator.getDuration();

                if (calculatedTime < 0L) {
                    calculatedTime = 0L;
                }

                if (calculatedTime < currentTime) {
                    currentTime = calculatedTime;
                }

                valueAnimator.setCurrentPlayTime(currentTime);
                calculatedTime = calculatedTime - currentTime;
            }
        }

        return this;
    }

    public ValueAnimator a(final int fromValue, final int toValue, final long duration, final boolean isReverse) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromValue, toValue);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(duration);


        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();

                // On the right side the first phase moves i and the reversed second phase moves h.
                // On the left side the roles are swapped.
                if (!isReverse) {
                    if (g) {
                        i = value;
                    } else {
                        h = value;
                    }
                } else {
                    if (g) {
                        h = value;
                    } else {
                        i = value;
                    }
                }

                b.e.a_2 host = (b.e.a_2) b_4;
                PageIndicatorView.c(host.a, h);
                PageIndicatorView.d(host.a, i);
                host.a.invalidate();
            }
        });

        return valueAnimator;
    }

    public boolean a(final int selectedPosition, int previousPosition, final int radius, final boolean isRightSide) {
        if (this.d != selectedPosition) {
            return true;
        } else if (this.e != previousPosition) {
            return true;
        } else if (this.f != radius) {
            return true;
        } else if (this.g != isRightSide) {
            return true;
        }

        return false;
    }

    /**
     * On the right side, selected 5, previous 2 and radius 1 give (6, 3, 4, 1), so i runs from 6
     * to 3 and then h runs from 4 to 1.
     */
    public b_2 a(final boolean isRightSide) {
        int right;
        int left;
        int bottom;
        int top;

        if (isRightSide) {
            right = this.d + this.f;
            left = this.e + this.f;
            bottom = this.d - this.f;
            top = this.e - this.f;

        } else {
            right = this.d - this.f;
            left = this.e - this.f;
            bottom = this.d + this.f;
            top = this.e + this.f;
        }

        return new b_2(right, left, bottom, top);
    }
}
