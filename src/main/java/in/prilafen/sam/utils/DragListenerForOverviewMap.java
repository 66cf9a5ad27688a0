/*
 * A map fragment that lays a transparent full-size layer over the map view built by the
 * superclass. That layer sees each touch first: when a listener is set, on press and release it
 * asks the listener's activity's scroll container not to intercept touches, then passes the event
 * on. The listener must be a MapDragListener, since dispatchTouchEvent casts it.
 */
package in.prilafen.sam.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

import app.callback.MapDragListener;

public class DragListenerForOverviewMap extends SupportMapFragment {

    /**
     * Declares no methods; it only types the listener field.
     */
    public interface DragCallback {

    }

    public DragCallback listener;

    /**
     * Until this is called, listener is null and touches go to the map without reaching the scroll
     * container.
     */
    public void setListener(DragCallback listener) {
        this.listener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Transparent overlay that intercepts touches on top of the map.
        FrameLayout frameLayout = new OverviewDragLayout(getActivity());
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ViewGroup contentView = (ViewGroup) v;
        // Added last, so the frame layout dispatches to this layer before the map view.
        contentView.addView(frameLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    public class OverviewDragLayout extends FrameLayout {

        public OverviewDragLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (listener != null) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((MapDragListener) listener).activity.scrollContainer.requestDisallowInterceptTouchEvent(
                                true);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((MapDragListener) listener).activity.scrollContainer.requestDisallowInterceptTouchEvent(
                                true);

                }
            }
            // The layer has no children or click listener, so it does not consume the event, and
            // it goes on to the map beneath.
            return super.dispatchTouchEvent(ev);
        }
    }
}
