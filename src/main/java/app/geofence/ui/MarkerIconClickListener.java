/*
 * Moves the selection ring to the clicked icon and stores its index in both the icon adapter and
 * the owning VehicleAdapter, where updateDevice later sends it as markerPosition.
 */
package app.geofence.ui;

import android.view.View;

/*
 * Used in MarkerIconAdapter.java
 */

public class MarkerIconClickListener implements View.OnClickListener {
    public final MarkerIconAdapter adapter;
    public final MarkerIconAdapter.MarkerIconViewHolder holder;

    public MarkerIconClickListener(MarkerIconAdapter owner, MarkerIconAdapter.MarkerIconViewHolder holder) {
        this.adapter = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int lastPosition = adapter.selectedPosition;
        // Clicking the icon that is already selected changes nothing.
        if (holder.getAdapterPosition() != lastPosition) {
            if (adapter.lastHolder.selectedRing.getVisibility() == View.VISIBLE)
                adapter.lastHolder.selectedRing.setVisibility(View.GONE);
            holder.selectedRing.setVisibility(View.VISIBLE);
            // lastHolder now tracks this icon's ring, so the next different click hides it.
            adapter.lastHolder.selectedRing = holder.selectedRing;
            adapter.selectedPosition = holder.getAdapterPosition();
            adapter.vehicleHolder.owner.selectedPosition = holder.getAdapterPosition();
        }
    }
}
