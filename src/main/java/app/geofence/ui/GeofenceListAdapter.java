/*
 * Shows DeviceInfo records as geofence cards in a RecyclerView and ties each card to a GoogleMap
 * and to a GeofenceActivity host. Each record's address string is parsed into a GeoArea for
 * radius, map center and zoom; its token is shown as the address, its online flag as the On/Off
 * label, and its timestamp serves as the geofence id in server calls. Tapping a card zooms the map
 * and draws a growing circle. The edit, status and remove controls open the host's editor, send an
 * update, or confirm and send a delete; in demo mode they show a dialog instead.
 */
package app.geofence.ui;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.cyleto.prilafen.R;

import okhttp3.OkHttpClient;

import app.geofence.shape.GeoArea;

import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;
import c.a.a.model.DeviceInfo;

import in.prilafen.sam.activities.GeofenceActivity;
import in.prilafen.sam.model.Geofence;
import in.prilafen.sam.rest.ApiService;
import in.prilafen.sam.rest.ServiceFactory;

import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeofenceListAdapter extends RecyclerView.Adapter {

    /**
     * Used for resources, toasts, dialogs and host checks; edit, refresh after update and refresh
     * after delete reach the screen only when it is a GeofenceActivity.
     */
    public Context context;
    /**
     * Rows in display order; DeleteCallback removes from this list directly, so its indexes must
     * match adapter positions.
     */
    public List<DeviceInfo> geofences;
    public GoogleMap map;

    /**
     * Circle drawn by the latest card click; PulseUpdateListener resizes whichever circle this
     * field holds.
     */
    public Circle pulseCircle;
    public String tag = GeofenceListAdapter.class.getSimpleName();
    /**
     * Kept so a new card click can cancel the pulse still running from the previous one.
     */
    public ValueAnimator pulseAnimator;
    /**
     * Milliseconds each pulse takes to grow from zero to the full radius.
     */
    public long pulseDuration = 1000;
    /**
     * ValueAnimator repeat count, so 1 plays the growth twice in total: 0 to radius, then 0 to
     * radius again.
     */
    public int repeatCount = 1;

    /**
     * Demo flag read once at construction; while it is true, edit, status toggle and remove only
     * show the no-devices dialog.
     */
    public boolean restricted;

    public GeofenceListAdapter(Context ctxt, List<DeviceInfo> geofences, GoogleMap map) {
        this.context = ctxt;
        this.geofences = geofences;
        this.map = map;
        restricted = ctxt.getSharedPreferences("APP SHAREDPREF", Context.MODE_PRIVATE).getBoolean(AppConstants.isItDemoKey, false);

    }

    @Override
    public int getItemCount() {
        return geofences.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        GeofenceViewHolder holder = (GeofenceViewHolder) viewHolder;
        // position comes from the RecyclerView and must be below geofences.size().
        final DeviceInfo geofence = geofences.get(position);

        holder.nameText.setText(geofence.name);
        GeoArea area = null;
        try {
            // A malformed address string leaves area null, and the radius then shows as not
            // available instead of failing the bind.
            area = new GeoArea(geofence.address);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (area != null) {
            // Radius is truncated to whole meters, for example 250.7 becomes "250 m"; the English
            // locale keeps the digit format the same on every device.
            holder.radiusText.setText(String.format(Locale.ENGLISH, "%1$d m", (int)area.radius));
        } else {
            holder.radiusText.setText(context.getString(R.string.not_available));
        }

        // The token field is what the card shows as the address.
        holder.addressText.setText(geofence.token);
        // Relative compound drawables need API 17; on older devices the status text is still set
        // below but gets no colored dot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (geofence.online) {
                holder.statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.online_status_circle), null, null, null);
            } else {
                holder.statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.offline_status_circle), null, null, null);
            }

        }

        if (geofence.online) {
            // This exact text is read back in onClick to choose the toggle direction and the pulse
            // color, so it must stay "On" or "Off".
            holder.statusText.setText("On");
            holder.cardLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.geofence_on_list_ring));
        }
        else{
            holder.statusText.setText("Off");
            holder.cardLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.geofence_off_list_ring));
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.geofence_listing_cardview, viewGroup, false);
        GeofenceViewHolder viewHolder = new GeofenceViewHolder(view);
        return viewHolder;
    }


    /**
     * Binds one card's views and routes clicks on the card, its edit and remove icons and its
     * status label through onClick.
     */
    public class GeofenceViewHolder extends RecyclerView.ViewHolder        implements
            View.OnClickListener {
        public ImageView editButton;
        public TextView nameText;
        public ImageView removeButton;
        public TextView radiusText;
        public TextView statusText;
        public TextView addressText;
        public ConstraintLayout cardLayout;


        public GeofenceViewHolder(View itemView) {
            super(itemView);
            editButton = itemView.findViewById(R.id.edit_geofence_button);
            nameText = itemView.findViewById(R.id.name_of_geofence_textview);
            removeButton = itemView.findViewById(R.id.geofene_remove_id);
            statusText = itemView.findViewById(R.id.online_status_button);
            radiusText = itemView.findViewById(R.id.geofence_radius);
            addressText = itemView.findViewById(R.id.geofence_address_id);
            cardLayout = itemView.findViewById(R.id.geofence_listing_card);

            statusText.setOnClickListener(this);
            removeButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            cardLayout.setOnClickListener(this);

        }

        /**
         * Sends the selected row's name, area, description and id with the new enabled value, then
         * hands the area returned by the server to the host on success.
         */
        public final void updateEnabled(Boolean enabled) {
            AppHelper.showProgressDialog(context);
            // A new HTTP client is built for each call, with BASIC logging and 30-second connect
            // and read timeouts.
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;
            interceptor.setLevel(level);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30L, TimeUnit.SECONDS);
            builder.readTimeout(30L, TimeUnit.SECONDS);
            ApiService apiService = ServiceFactory.createService(ServiceFactory.buildRetrofit("https://api.tracker.example:8082/api/",
                    ServiceFactory.buildClient(builder.interceptors(), interceptor, builder)), ApiService.class);
            Geofence geofence = new Geofence();
            geofence.setName(geofences.get(getAdapterPosition()).name);
            geofence.setArea(geofences.get(getAdapterPosition()).address);
            geofence.setDescription(geofences.get(getAdapterPosition()).token);
            // The row's timestamp serves as the geofence id, both in the body and as the path
            // argument below.
            geofence.setId(geofences.get(getAdapterPosition()).timestamp);
            geofence.set("enabled", enabled);
            Call<Geofence> call = apiService.updateGeofence(
                    Strings.authorization,
                    geofence,
                    geofences.get(getAdapterPosition()).timestamp
            );
            call.enqueue(new Callback<Geofence>() {
                @Override
                public void onResponse(final Call<Geofence> call, final Response<Geofence> response) {
                    AppHelper.dismissProgressDialog();
                    // Only an exact 200 counts as success here; a 201 or 204 reply falls to the
                    // toast branch even though isSuccessful is true.
                    if (response.isSuccessful() && 200 == response.code()) {
                        GeoArea area = null;
                        try {
                            // If the returned area fails to parse, refreshGeofences still runs but
                            // receives null.
                            area = new GeoArea(response.body().getArea());
                            Log.d(tag, "onResponse: done");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (context instanceof GeofenceActivity) {
                            ((GeofenceActivity) context).refreshGeofences(area);
                        }
                        else {
                            Toast.makeText(context, context.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
                        }
                        AppHelper.dismissProgressDialog();
                    }else {
                        AppHelper.dismissProgressDialog();
                        Toast.makeText(context, context.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(final Call<Geofence> call, final Throwable t) {
                    AppHelper.logError(t, getClass().getSimpleName());
                    AppHelper.dismissProgressDialog();
                    Toast.makeText(context, context.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Parsed once per click for the edit and card branches; the other branches ignore it.
            GeoArea area = null;
            try {
                area = new GeoArea(geofences.get(getAdapterPosition()).address);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            switch (view.getId()) {

                case R.id.edit_geofence_button:
                    if (restricted){
                        AppHelper.showNoDevicesDialog(context);
                        return;
                    }
                    if (context instanceof GeofenceActivity) {

                        if (area != null) {
                            // Zoom level 12 is fixed for editing, while the card click below
                            // derives its zoom from the radius.
                            map.animateCamera(AppHelper.zoomTo(new LatLng(area.latitude, area.longitude), 12.0f));
                        }
                        ((GeofenceActivity) context).showGeofence(nameText.getText().toString(), addressText.getText().toString(), radiusText.getText().toString(),
                                geofences.get(getAdapterPosition()).address, geofences.get(getAdapterPosition()).online,
                                geofences.get(getAdapterPosition()).timestamp);

                    }
                    else {
                        Toast.makeText(context, context.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
                    }

                    break;

                case R.id.online_status_button:
                    if (restricted){
                        AppHelper.showNoDevicesDialog(context);
                        return;
                    }

                    // The label reflects the last bind, so the request asks for the opposite
                    // state; the card changes only after the host refreshes.
                    if (statusText.getText().toString().equals("On")) {
                        updateEnabled(false);
                    } else {
                        updateEnabled(true);
                    }
                    break;

                case R.id.geofence_listing_card:
                    // When the address fails to parse, the card click does nothing: no zoom and no
                    // pulse.
                    if (area != null) {
                        map.animateCamera(AppHelper.zoomTo(new LatLng(area.latitude, area.longitude),
                                AppHelper.zoomFor(area.radius)));
                        // The trimmed label sets the circle color: blue tones for "On", grey for
                        // anything else.
                        String onOrOff = statusText.getText().toString().trim();
                        addPulsatingEffect(new LatLng(area.latitude, area.longitude),
                                (int)area.radius, onOrOff.equals("On"));


                    }
                    break;

                case R.id.geofene_remove_id:
                    if (restricted){
                        AppHelper.showNoDevicesDialog(context);
                        return;
                    }
                    // confirm delete
                    final Dialog dialog = new Dialog(context);
                    // Not cancelable, so only the two buttons close the dialog.
                    dialog.setCancelable(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.geofence_delete_dialog);
                    Button cancel = (Button) dialog.findViewById(R.id.dialog_negative_button);
                    Button done = (Button) dialog.findViewById(R.id.dialog_positive_button);
                    TextView message = (TextView) dialog.findViewById(R.id.dialog_message);

                    message.setText(String.format(context.getResources().getString(R.string.are_you_sure_want_to_delete), nameText.getText()));
                    done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Id and position are read when the user confirms, not when the dialog
                            // opened.
                            final long geofenceId = geofences.get(getAdapterPosition()).timestamp;
                            final int position = getAdapterPosition();
                            deleteGeofence(geofenceId, position);
                            dialog.cancel();
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(context, context.getString(R.string.no_safezone_deleted), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                    break;

            }
        }

    }

    /**
     * Replaces any running pulse with a new circle on the area, colored by enabled state, whose
     * radius animates up from zero.
     */
    private void addPulsatingEffect(final LatLng latlng, final int radius , final boolean isEnabled) {
        if(pulseAnimator != null) {
            // Stops the old animator so it no longer drives radius updates.
            pulseAnimator.cancel();
            Log.d("onLocationUpdated: ", "cancelled");
        }
        Log.d(tag, "addPulsatingEffect");

        if (pulseCircle != null) {
            pulseCircle.setCenter(latlng);
        }

        Location location = new Location("gps");
        location.setLongitude(latlng.latitude);
        location.setLongitude(latlng.longitude);
        CircleOptions circleOptions;

        if (isEnabled) {
            circleOptions = new CircleOptions();
            // Specify the circle's center
            circleOptions.center(latlng);
            circleOptions.strokeWidth(3.0f);
            circleOptions.strokeColor(ContextCompat.getColor(context, R
                    .color.seafoam_blue_stroke_body));
            circleOptions.fillColor(ContextCompat.getColor(context, R
                    .color.seafoam_blue_trans));
        }
        else {
            circleOptions = new CircleOptions();
            // Specify the circle's center
            circleOptions.center(latlng);
            circleOptions.strokeWidth(3.0f);
            circleOptions.strokeColor(ContextCompat.getColor(context, R
                    .color
                    .greyish));
            circleOptions.fillColor(ContextCompat.getColor(context, R
                    .color
                    .grey));
        }

        // the circle starts at zero size; the animator grows it to the radius
        circleOptions.radius(0.0);
        // The new circle becomes pulseCircle before the animation starts, so the update listener
        // resizes this one.
        pulseCircle = map.addCircle(circleOptions);
        pulseAnimCall(pulseDuration, new PulseUpdateListener(this), radius);
    }


    /**
     * Animates a float from 0 to radius meters over pulseDuration, for example 0 to 300 in 1000
     * ms, then repeats repeatCount more times.
     */
    private void pulseAnimCall(long pulseDuration, PulseUpdateListener updateMethod, int radius) {
        Log.d(tag, "called animator");
        ValueAnimator animator = ValueAnimator.ofFloat(0, radius);
        animator.setDuration(pulseDuration);
        animator.addUpdateListener(updateMethod);
        animator.setRepeatCount(repeatCount);
        animator.start();
        // Stored so the next addPulsatingEffect call can cancel it.
        pulseAnimator = animator;
        pulseAnimator.addListener(new PulseEndListener(this));
    }

    /**
     * Sends a delete for the given id; once the server accepts it, DeleteCallback removes the row
     * at position and refreshes the host.
     */
    private void deleteGeofence(long geofenceId, int position) {

        AppHelper.showProgressDialog(context);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;
        interceptor.setLevel(level);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        ApiService apiService = ServiceFactory.createService(ServiceFactory.buildRetrofit("https://api.tracker.example:8082/api/",
                ServiceFactory.buildClient(builder.interceptors(), interceptor, builder)), ApiService.class);
        Call<Void> call = apiService.deleteGeofence(
                Strings.authorization,
                geofenceId);
        call.enqueue(new DeleteCallback(this, position));

    }
}
