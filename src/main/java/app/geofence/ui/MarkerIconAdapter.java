/*
 * Fills the marker picker in the vehicle edit dialog with one icon for each entry of
 * AppConstants.vehicleIcons, and gives every icon a MarkerIconClickListener. selectedPosition is
 * seeded by VehicleAdapter from the vehicle's stored marker index. The listener reads and updates
 * it, together with lastHolder, to move the visible selection ring between icons.
 */
package app.geofence.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import c.a.a.constants.AppConstants;

import com.cyleto.prilafen.R;

/**
 * Shows the selectable marker icons for a vehicle.
 */

public class MarkerIconAdapter extends RecyclerView.Adapter {
    public VehicleAdapter.VehicleViewHolder vehicleHolder;
    /**
     * Index into AppConstants.vehicleIcons; VehicleAdapter overwrites this default before the list
     * is attached.
     */
    public int selectedPosition = 0;
    /**
     * Set only once, from the first view inflated; the click listener then repoints its
     * selectedRing at whichever icon was chosen last.
     */
    public MarkerIconViewHolder lastHolder;
    public View inflatedView;

    public MarkerIconAdapter(Context context, VehicleAdapter.VehicleViewHolder holder) {
        vehicleHolder = holder;
    }


    public class MarkerIconViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon, selectedRing;

        public MarkerIconViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.marker_icon_id);
            selectedRing = (ImageView) view.findViewById(R.id.marker_selected_ring_id);
        }
    }

    @Override
    public int getItemCount() {
        return AppConstants.vehicleIcons.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type puts every icon in its own type, so RecyclerView
        // never rebinds one icon's holder at another position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A new listener holding this adapter and the holder is attached on each bind.
        MarkerIconViewHolder v = (MarkerIconViewHolder) holder;
        (v.icon).setImageResource(AppConstants.vehicleIcons[position]);

        (v.icon).setOnClickListener(new MarkerIconClickListener(this, v));

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.marker_icon_view, parent, false);
        // lastHolder wraps the same view as the first holder returned, but it is a separate
        // object.
        if (lastHolder == null)
            this.lastHolder = new MarkerIconViewHolder(inflatedView);
        return new MarkerIconViewHolder(inflatedView);

    }


}
