/*
 * Shows notifications grouped under date headings. Items of view type 0 are DateItems drawn as a
 * weekday, month and day heading; items of type 1 are DeviceItems whose colour, second line and
 * caption are chosen by the device status. Tapping a device row opens an undimmed dialog holding a
 * MapView whose lifecycle is driven by hand: onCreate and onResume on open, onPause and onDestroy
 * on dismiss. The map marks the device position, or for status stateOne a zone centre and radius
 * circle that GeoArea parses from the device's model string.
 */
package app.geofence.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import in.prilafen.sam.utils.AppHelper;

import c.a.a.constants.AppConstants;
import c.a.a.pager.model.DateItem;
import c.a.a.pager.model.DeviceInfo;
import c.a.a.pager.model.DeviceItem;
import c.a.a.pager.model.ListItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyleto.prilafen.R;

import app.geofence.shape.GeoArea;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The adapter that shows the list of notifications.
 */

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mixed list of DateItem and DeviceItem entries; each entry's getViewType picks both the
     * holder class and the bind branch.
     */
    public final List<ListItem> items;
    public final Context context;



    public NotificationAdapter(final Context context, final List<ListItem> items) {
        this.context = context;
        this.items = items;

        // Initializes the Maps API once, before any row click builds MarkerOptions and icons.
        MapsInitializer.initialize(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only types 0 and 1 can be bound; any other value reaches the IllegalStateException in
        // onBindViewHolder.
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Caption for the map dialog; every status branch assigns it, and it is then copied into
        // the final label that the click listener uses.
        String locationNameStr;
        switch (items.get(position).getViewType()) {

            case 0: {
                DateItem dateItem = (DateItem) items.get(position);
                HeadingViewHolder vh = (HeadingViewHolder) holder;

                // Full weekday, full month name and two-digit day, in the device's default locale;
                // a new formatter is made for every bind.
                SimpleDateFormat dateFormat =
                        new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
                vh.date.setText(dateFormat.format(dateItem.date));

                break;
            }

            case 1: {
                final DeviceItem obj = (DeviceItem) items.get(position);
                final SubheadingViewHolder vh = (SubheadingViewHolder) holder;
                vh.title.setText(obj.device.name);
                vh.time.setText(obj.device.description);
                vh.vehicleNumber.setText(obj.device.plateNumber);
                // Underlined "LOCATION" text, used as the second line by every status branch
                // except stateOne and the overspeed branch.
                Spannable wordtoSpan = new SpannableString("Location".toUpperCase());
                wordtoSpan.setSpan(new UnderlineSpan(), 0, wordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                // stateOne shows the owner field underlined as the second line and labels the
                // caption as a SafeZone.
                if (obj.device.status == AppConstants.stateOne) {
                    String locationName = obj.device.owner;
                    wordtoSpan = new SpannableString(locationName.toUpperCase());
                    wordtoSpan.setSpan(new UnderlineSpan(), 0, wordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    vh.secondParamText.setText(wordtoSpan);
                    vh.icon.setImageDrawable(obj.device.icon);
                    vh.colorView.setBackgroundColor(ContextCompat.getColor(context, R.color.seafoam_blue));
                    locationNameStr = obj.device.owner + " - SafeZone";

                } else if (obj.device.status == AppConstants.stateTwo) {
                    vh.secondParamText.setText(wordtoSpan);
                    vh.icon.setImageDrawable(obj.device.icon);
                    vh.colorView.setBackgroundColor(ContextCompat.getColor(context, R.color.salmon_three));
                    locationNameStr = "Location - Device Removed";

                } else if (obj.device.status == AppConstants.stateThree) {
                    vh.secondParamText.setText(wordtoSpan);
                    vh.icon.setImageDrawable(obj.device.icon);
                    vh.colorView.setBackgroundColor(ContextCompat.getColor(context, R.color.cement));
                    locationNameStr = "Location - Device Powered Off";

                } else if (obj.device.status == AppConstants.stateFour) {

                    vh.secondParamText.setText(wordtoSpan);
                    vh.icon.setImageDrawable(obj.device.icon);
                    vh.colorView.setBackgroundColor(ContextCompat.getColor(context, R.color.pale_gold));
                    locationNameStr = "Location - Low Battery";

                } else if (obj.device.status == AppConstants.stateFive) {


                    vh.secondParamText.setText(wordtoSpan);
                    vh.icon.setImageDrawable(obj.device.icon);
                    vh.colorView.setBackgroundColor(ContextCompat.getColor(context, R.color.periwinkle));
                    locationNameStr = "Location - Sensed Vibration";

                } else {
                    // Any status that is not matched above is shown as overspeed; the cast
                    // truncates the speed, so 62.7 appears as "62 km/hr".
                    vh.secondParamText.setText((long) (obj.device.speed) + " km/hr");
                    vh.icon.setImageDrawable(obj.device.icon);
                    vh.colorView.setBackgroundColor(ContextCompat.getColor(context, R.color.goldenrod));
                    locationNameStr = "Location - Overspeed";
                }
                // Captured by the click listener and by the map callback below.
                final String label = locationNameStr;
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Status is read again at click time from the same DeviceInfo the row was
                        // bound with.
                        final DeviceInfo info = obj.device;
                        final MarkerOptions mOpts;
                        CircleOptions cOpts = null;
                        if (info.status == AppConstants.stateOne) {
                            // For stateOne the model field holds the zone text, which GeoArea
                            // turns into latitude, longitude and radius.
                            String position = info.model;

                            try {
                                GeoArea area = new GeoArea(position);

                                LatLng latLng = new LatLng(area.latitude, area.longitude);
                                cOpts = new CircleOptions();
                                cOpts.center(latLng);
                                cOpts.strokeWidth(3f);
                                cOpts.strokeColor(ContextCompat.getColor(context, R.color.seafoam_blue_stroke_body));
                                cOpts.fillColor(ContextCompat.getColor(context, R.color.seafoam_blue_trans));
                                cOpts.radius(area.radius);
                                mOpts = new MarkerOptions();
                                mOpts.position(new LatLng(area.latitude, area.longitude));
                                mOpts.icon(AppHelper.iconFromResource(R.drawable.end_point));

                            } catch (ParseException e) {
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            // Other statuses get only a marker at the device's own coordinates and
                            // no circle.
                            mOpts = new MarkerOptions();
                            mOpts.position(new LatLng(info.latitude, info.longitude));
                            mOpts.icon(AppHelper.iconFromResource(R.drawable.end_point));
                        }

                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.notification_location_dialog);
                        // The notification list stays undimmed behind the dialog.
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        final MapView mapView = (MapView) dialog.findViewById(R.id.location_dialog);
                        final TextView description = (TextView) dialog.findViewById(R.id.location_dialog_description_textview);
                        // The MapView is not in an activity or fragment that would forward
                        // lifecycle calls, so it is created and resumed here, taking the dialog's
                        // saved state as its starting bundle.
                        mapView.onCreate(dialog.onSaveInstanceState());
                        mapView.onResume();
                        // Pairs the onCreate and onResume above, so the map is torn down whenever
                        // the dialog closes.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                mapView.onPause();
                                mapView.onDestroy();
                            }
                        });

                        // cOpts may be reassigned in the try block, so the callback needs this
                        // final copy.
                        final CircleOptions finalCOpts = cOpts;
                        mapView.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(final GoogleMap googleMap) {
                                // Applies a raw-resource map style and hides the map toolbar
                                // before anything is drawn.
                                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.mapstyle_label_off_view));
                                googleMap.getUiSettings().setMapToolbarEnabled(false);
                                // Every path that reaches the dialog sets mOpts, so this guard
                                // only matters if the options lack a position.
                                if (mOpts != null && mOpts.getPosition() != null) {
                                    LatLng latLng = new LatLng(mOpts.getPosition().latitude, mOpts.getPosition().longitude);
                                    // Jumps to zoom 12 on the marker first; for stateOne the
                                    // camera then animates to a zoom that AppHelper.zoomFor
                                    // derives from the circle radius.
                                    googleMap.moveCamera(AppHelper.zoomTo(latLng, 12.0F));
                                    googleMap.addMarker(mOpts);
                                    // The circle is drawn only for stateOne, the one branch that
                                    // built finalCOpts.
                                    if (obj.device.status == AppConstants.stateOne) {
                                        googleMap.addCircle(finalCOpts);
                                        googleMap.animateCamera(AppHelper.zoomTo(new LatLng(mOpts.getPosition().latitude, mOpts.getPosition().longitude), AppHelper.zoomFor(finalCOpts.getRadius())));


                                    }
                                    // The caption is filled only after the map is ready, so the
                                    // text view stays empty until then.
                                    description.setText(label);
                                }


                            }
                        });
                        dialog.show();

                    }
                });
                break;
            }

            default:
                // Reached for any view type other than 0 or 1.
                throw new IllegalStateException("unsupported item type");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every type other than 0 gets the device-row layout.
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.notification_heading_view, parent, false);
            return new HeadingViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.notification_subheading_view, parent, false);
            return new SubheadingViewHolder(itemView);
        }
    }

    /**
     * Holder for a date heading row, which has a single text view.
     */
    public class HeadingViewHolder extends RecyclerView.ViewHolder {
        public TextView date;

        public HeadingViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.notification_date_textview);
        }
    }

    /**
     * Holder for a device row; colorView takes the status colour, while icon and secondParamText
     * form the second line showing the location text or speed.
     */
    public class SubheadingViewHolder extends RecyclerView.ViewHolder {
        public TextView title, time, secondParamText, vehicleNumber;
        public ImageView icon;
        public View colorView;

        public SubheadingViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.notification_title);
            colorView = itemView.findViewById(R.id.color_view);
            time = (TextView) itemView.findViewById(R.id.notification_time_id);
            icon = (ImageView) itemView.findViewById(R.id.notification_second_param_drawable);
            secondParamText = (TextView) itemView.findViewById(R.id.notification_second_param_text);
            vehicleNumber = (TextView) itemView.findViewById(R.id.notification_vehicle_number_id);
        }
    }
}
