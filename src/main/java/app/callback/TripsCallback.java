/*
 * Handles the reply to a request for a vehicle's positions and prepares the trip playback screen.
 * On HTTP 200 with a non-empty list it clears the map, places start and end markers, builds one
 * polyline from the positions, sets the seek bar and timing fields on the activity, sends a trip
 * report request answered by TripReportCallback, and frames the route once the map loads. An empty
 * list hides playback and shows a toast instead. After any 200 reply with a body the live marker
 * is refreshed; other codes and failures hide the progress bar.
 */
package app.callback;

import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cyleto.prilafen.R;

import c.a.a.constants.Strings;
import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.model.ApiPosition;
import in.prilafen.sam.rest.ApiService;
import in.prilafen.sam.utils.AppHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TripsCallback implements Callback<List<ApiPosition>> {
    public final VehicleOverviewActivity activity;
    public final long vehicleId;
    /**
     * Used only to forward the date range to the trip report request below.
     */
    public final String fromDate;
    public final String toDate;

    public TripsCallback(
            VehicleOverviewActivity activity, long vehicleId,
            String fromDate, String toDate
    ) {
        this.activity = activity;
        this.vehicleId = vehicleId;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    @Override
    public void onResponse(
            Call<List<ApiPosition>> call,
            Response<List<ApiPosition>> response) {

        if (response.isSuccessful() && response.code() == 200) {
            List<ApiPosition> positions;
            // Assigned before the null check, so a null body also replaces any earlier list on the
            // activity.
            activity.positions = response.body();
            positions = activity.positions;
            // A null body returns at once, skipping both the progress bar hide and the live marker
            // refresh.
            if (positions == null) return;
            // No positions means no movement: the toast appends selectedDate, and playback is
            // marked not ready with the play button hidden.
            if (positions.size() <= 0) {
                activity.progressBar.setVisibility(View.GONE);
                activity.playPauseButton.hide();
                Toast.makeText(activity,
                        activity.getString(R.string.vehicle_not_move) + " : " + activity.selectedDate,
                        Toast.LENGTH_SHORT).show();
                activity.isPlaybackReady = false;
            }
            else {
                activity.playPauseButton.show();
                activity.playSeekBar.setProgress(0);
                activity.isPlaybackReady = true;
                // Route is flagged undrawn until the end of this branch, and the map is cleared of
                // earlier markers and lines before redrawing.
                activity.isRouteDrawn = false;
                activity.googleMap.clear();
                activity.playbackIndex = 0;
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.color(ContextCompat.getColor(activity, R.color.seafoam_blue));
                polylineOptions.width(6.0f);
                activity.playbackStep = 0;
                // lastMovedIndex tracks the last position that extended the line; it later becomes
                // the seek bar maximum.
                activity.lastMovedIndex = 0;
                for (int i = 0; i < activity.positions.size(); i++) {
                    // Set on the activity before processTripPoint runs, so that call happens once
                    // per position with that position in place.
                    activity.currentLatLng = new LatLng(activity.positions.get(i).getLatitude(),
                            activity.positions.get(i).getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(activity.currentLatLng.latitude, activity.currentLatLng.longitude));
                    activity.processTripPoint();
                    // The first point seeds previousLatLng, so at i == 0 the segment check
                    // compares a point with itself and adds nothing.
                    if (i == 0) {
                        activity.previousLatLng = activity.currentLatLng;
                        markerOptions.icon(AppHelper.iconFromResource(R.drawable.start_point));
                        activity.startMarker = activity.googleMap.addMarker(markerOptions);
                        activity.tripStartTime = activity.formatTime(activity.positions.get(0).getTime());
                    } else if (i == activity.positions.size() - 1) {
                        // On past dates the end marker is drawn; on today it is drawn only when
                        // the selected device's markerPosition is 0.
                        if (!activity.todayDate.equals(activity.selectedDate)) {
                            markerOptions.icon(AppHelper.iconFromResource(R.drawable.end_point));
                            activity.endMarker = activity.googleMap.addMarker(markerOptions);
                        } else if (activity.deviceList.get(activity.selectedDeviceIndex).getInteger("markerPosition") == 0) {
                            markerOptions.icon(AppHelper.iconFromResource(R.drawable.end_point));
                            activity.endMarker = activity.googleMap.addMarker(markerOptions);
                        }
                        activity.tripEndTime = activity.formatTime(activity.positions.get(i).getTime());
                    }
                    // A segment is only added when both coordinates changed
                    LatLng previous = activity.previousLatLng;
                    LatLng current = activity.currentLatLng;
                    // For example, moving from (10.0, 76.0) to (10.0, 76.1) changes only
                    // longitude, so nothing is added and previousLatLng stays put; the next point
                    // differing in both is joined to the older point.
                    if (previous.longitude != current.longitude && previous.latitude != current.latitude) {
                        activity.lastMovedIndex = i;
                        // Each accepted step adds both ends, so the point list repeats each joint:
                        // p0, p1, p1, p2 and so on.
                        polylineOptions.add(previous);
                        polylineOptions.add(activity.currentLatLng);
                        activity.previousLatLng = activity.currentLatLng;
                    }
                }
                activity.googleMap.addPolyline(polylineOptions);

                // A separate HTTP client with 30-second connect and read timeouts and basic
                // logging is built for the trip report call.
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
                clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
                clientBuilder.addInterceptor(interceptor);
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.fleet-tracker.example:8082/api/")
                        .client(clientBuilder.build())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                // The request is asynchronous; its result reaches TripReportCallback and may
                // arrive after the rest of this method has run.
                retrofit.create(ApiService.class)
                        .getAllTrips(Strings.authorization, vehicleId, fromDate, toDate)
                        .enqueue(new TripReportCallback(activity));

                VehicleOverviewActivity.savedPlaybackDuration = activity.playbackDuration;
                // The bar ends at the last moving index, not the list size; e.g. 50 positions
                // whose last movement is at index 42 give a maximum of 42.
                activity.playSeekBar.setMax(activity.lastMovedIndex);
                activity.progressBar.setVisibility(View.GONE);
                activity.isRouteDrawn = true;
                // Divides by the full list size, which is at least 1 here; e.g. a duration of
                // 10000 over 200 points gives 50 per step.
                activity.stepDuration = activity.playbackDuration / activity.positions.size();

                // Bounding box of the drawn route
                List<LatLng> points = polylineOptions.getPoints();
                Double maxLatitude = null;
                Double minLatitude = null;
                Double maxLongitude = null;
                Double minLongitude = null;
                boolean hasPoints = false;
                if (points != null) {
                    for (LatLng point : points) {
                        // Boxed values start null so the first point seeds all four extremes
                        // rather than comparing against zero.
                        maxLatitude = maxLatitude != null ? Math.max(point.latitude, maxLatitude) : point.latitude;
                        minLatitude = minLatitude != null ? Math.min(point.latitude, minLatitude) : point.latitude;
                        maxLongitude = maxLongitude != null ? Math.max(point.longitude, maxLongitude) : point.longitude;
                        minLongitude = minLongitude != null ? Math.min(point.longitude, minLongitude) : point.longitude;
                        hasPoints = true;
                    }
                }
                if (hasPoints) {
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    // Two opposite corners give the builder the whole box.
                    boundsBuilder.include(new LatLng(maxLatitude, maxLongitude));
                    boundsBuilder.include(new LatLng(minLatitude, minLongitude));
                    // Registered before routeCameraUpdate is assigned on the next line; the
                    // callback reads that field only when it runs.
                    activity.googleMap.setOnMapLoadedCallback(new BoundsFitCallback(activity, boundsBuilder));
                    activity.routeCameraUpdate = AppHelper.fitBounds(boundsBuilder.build(), 100);
                }
            }
            // Reached from both the empty and the drawn cases, so the live marker is refreshed
            // even on a day without movement.
            VehicleOverviewActivity.refreshLiveMarker(activity);
        } else {
            // A reply that is not HTTP 200 shows a retry toast, logs the code with the request
            // URL, and hides the progress bar.
            Toast.makeText(activity, activity.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
            Log.d(VehicleOverviewActivity.TAG, "Successful but code not matching" + response.code() + "   " + call.request().url());
            activity.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(Call<List<ApiPosition>> call, Throwable t) {
        // A network failure only logs and hides the progress bar; playback flags and the map keep
        // their earlier state.
        AppHelper.logError(t, TripsCallback.class.getSimpleName());
        activity.progressBar.setVisibility(View.GONE);
    }
}
