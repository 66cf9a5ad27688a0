/*
 * A spinner that opens only on single taps. Each constructor builds a gesture detector, and
 * onTouchEvent feeds every event to it, so only a completed tap reaches performClick while drags
 * and flings do nothing.
 */
package in.prilafen.sam.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class CustomSpinner extends AppCompatSpinner {

    public GestureDetector gestureDetector;

    public CustomSpinner(Context context) {
        super(context);
        initGestureDetector();
    }


    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestureDetector();
    }


    /**
     * Called from each constructor, so the detector exists before any touch reaches onTouchEvent;
     * calling it again replaces the detector.
     */
    public final void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return CustomSpinner.this.performClick();
            }
        });
    }

    // Only single taps open the spinner; every touch event is consumed.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's return value is ignored, so the result does not depend on whether a
        // gesture was recognised.
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
