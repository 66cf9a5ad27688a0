/*
 * Shows one vehicle's live position on a Google map by polling a REST endpoint at a fixed
 * interval. The map arrives asynchronously in onMapReady after onStart requests it from the child
 * map fragment, and tracking starts there or in setVehicle once both a map and a vehicle are set.
 * startLiveTracking runs a PollTask on a background thread that posts a message to a main-looper
 * Handler every refreshIntervalMs; each tick calls fetchLatestPosition, whose PositionCallback
 * places or animates the marker and updates a shared status drawable. stopTracking flags and
 * interrupts that thread and is called before every restart and on pause, detach and home.
 */
package in.prilafen.sam;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyleto.prilafen.R;

import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;
import c.a.a.model.MenuItem2;

import in.prilafen.sam.model.Position;
import in.prilafen.sam.rest.ApiService;
import in.prilafen.sam.utils.DragListenerForOverviewMap;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface.
 */
public class TrackingMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Delay between poll ticks in milliseconds; with 10000 a fetch is requested about every ten
     * seconds.
     */
    public long refreshIntervalMs = 10000;

    public DragListenerForOverviewMap overviewMap;
    public MarkerOptions markerOptions;

    public Marker vehicleMarker;

    public GoogleMap googleMap;

    /**
     * Marker animation length in milliseconds passed to AppHelper.animateMarker, half of the 10000
     * ms poll interval.
     */
    public int animationDuration = 5000;
    /**
     * Appended to each polling thread's name and incremented per start, so successive threads are
     * named LiveTrackingThread0, LiveTrackingThread1 and so on.
     */
    public int threadCount = 0;
    public Thread liveThread;
    /**
     * Zero means no marker has been placed since the current thread started; PollTask.run resets
     * it, and the first successful response creates the marker and raises it to 1.
     */
    public int fixCount;
    /**
     * Previous fix, compared with the new one to decide whether the marker is rotated.
     */
    public LatLng lastLatLng;
    public Drawable statusIcon;
    public PollTask pollTask;
    /**
     * Latest fix from the server; the current-location button does nothing while it is null.
     */
    public Position position;
    public MenuItem2 vehicle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener interface is empty, so this check only forces the host type and throws on
        // attach if it is missing.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both argument values are read and discarded.
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tracking_map, container, false);

        view.findViewById(R.id.vehicle_current_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map may not be ready yet, and the fragment may be detached when the click
                // arrives.
                if (isAdded() && googleMap != null) {
                    if (position == null)
                        return;
                    googleMap.animateCamera(
                            AppHelper.zoomTo(new LatLng(position.getLatitude(), position.getLongitude()),
                                    16.0F));
                }

            }
        });
        view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded() && googleMap != null) {
                    // Clears markers and stops polling, then asks the host to reload its vehicles;
                    // the cast requires the host to be a TrackingActivity.
                    googleMap.clear();
                    stopTracking();
                    ((TrackingActivity) getActivity()).loadVehicles();
                }
            }
        });

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Ends polling so no more ticks reach a detached fragment.
        stopTracking();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            stopTracking();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Clearing removes vehicleMarker; when tracking restarts, PollTask.run resets fixCount so
        // the first fix creates a new marker.
        if (googleMap != null)
            googleMap.clear();
        stopTracking();
        super.onPause();
    }
    @Override
    public void onStart() {
        super.onStart();
        // The map is requested on every start, so onMapReady can run again after each onStart.
        overviewMap = (DragListenerForOverviewMap) getChildFragmentManager()
                .findFragmentById(R.id.overview_map);
        overviewMap.getMapAsync(this);

    }

    public void setVehicle(MenuItem2 vehicle) {
        this.vehicle=vehicle;
        // Without a map the vehicle is only stored; onMapReady starts tracking once the map
        // exists.
        if (googleMap == null)
            return; // onMapReady starts the tracking
        googleMap.clear();
        stopTracking();
        startLiveTracking();

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stops any thread left over from an earlier map before the new map is configured.
        stopTracking();
        this.googleMap=googleMap;
        markerOptions = new MarkerOptions();
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.mapstyle_label_on_view));
        // Fixed starting camera at zoom 5, kept until the first fix zooms to the vehicle.
        this.googleMap.moveCamera(AppHelper.zoomTo(new LatLng(23.0, 78.0), 5.0F));
        // The my-location layer is enabled only when fine location permission is already granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            googleMap.setMyLocationEnabled(true);
        if(vehicle!=null)
            startLiveTracking();

    }

    public final void startLiveTracking() {
        // Flags the previous task first so its loop exits when it wakes, leaving only the new
        // thread posting ticks.
        stopTracking();
        pollTask = new PollTask();
        liveThread = new Thread(pollTask, "LiveTrackingThread" + threadCount);
        Log.e("TAG", "startLiveTrackingThread: " + threadCount);
        threadCount++;
        liveThread.start();
    }


    public void stopTracking() {
        if (liveThread != null) {
            // stopped is volatile so the worker sees it, and the interrupt cuts Thread.sleep short
            // so the loop ends without waiting out the interval; liveThread is not cleared, so
            // later calls just flag the same old task again.
            pollTask.stopped=true;
            Log.e("TAG", "stopThreadOfAnyType: " + liveThread.getName());
            liveThread.interrupt();
            if (liveThread.isInterrupted())
                Log.e("TAG", "stopThreadOfAnyType: stopped");
        }
    }

    /**
     * Static bridge that the PollTask handler calls on the main thread for each tick.
     */
    public static void handleTick(TrackingMapFragment activity) {
        activity.fetchLatestPosition();
    }

    /**
     * Builds a new client per tick with 30 s timeouts, longer than the 10 s interval, so several
     * requests can be in flight; vehicle must be non-null, which the callers of startLiveTracking
     * ensure.
     */
    public final void fetchLatestPosition() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;
        logging.setLevel(level);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(30L, TimeUnit.SECONDS);
        httpClient.readTimeout(30L, TimeUnit.SECONDS);
        httpClient.addInterceptor(logging);
        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl("https://api.fleet-tracker.example:8082/api/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClient.build())
                        .build();

        ApiService apiService = retrofit.create(ApiService.class);
        Call<Position> request = apiService.getLatestPosition(Strings.authorization, vehicle.id);

        // Retrofit on Android delivers the callback on the main thread, where the map may be
        // touched.
        request.enqueue(new PositionCallback<Position>());

    }

    // Handles the latest position and moves the vehicle marker on the map
    private class PositionCallback<T> implements Callback<T> {
        @Override
        public void onFailure(Call<T> call, Throwable t) {
            AppHelper.logError(t, PositionCallback.class.getSimpleName());
            Crashlytics.log(t.toString());
            // Failure is logged in every case, but the toast is shown only while the fragment is
            // still attached.
            if (isAdded())
                Toast.makeText(getActivity(), getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // Only a 200 response is handled; other successful codes such as 204 are ignored.
            if (isAdded() && response.isSuccessful()) {
                if (response.code() == 200) {
                    position = (Position)response.body();
                    LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
                    // First fix places the marker at the position, rotated by course, with an icon
                    // picked by vehicle.count from vehicleIcons, anchored at its centre so
                    // rotation pivots there, and zooms to 16.
                    if (fixCount == 0) {
                        markerOptions.position(new LatLng(position.getLatitude(), position.getLongitude()));
                        markerOptions.rotation((float)position.getCourse());
                        markerOptions.icon(AppHelper.iconFromResource(AppConstants.vehicleIcons[vehicle.count]));
                        markerOptions.anchor(0.5f, 0.5f);
                        vehicleMarker = googleMap.addMarker(markerOptions);
                        googleMap.animateCamera(AppHelper.zoomTo(new LatLng(position.getLatitude(), position.getLongitude()), 16.0F));

                        fixCount++;
                    } else {
                        Log.e("TrackingActivityA", latLng.latitude + " , " + latLng.longitude);
                        // Rotation needs both coordinates to change; a move due north keeps the
                        // longitude, so it only logs.
                        if (lastLatLng != null && lastLatLng.latitude != latLng.latitude && lastLatLng.longitude != latLng.longitude) {
                            AppHelper.rotateMarker(vehicleMarker, latLng);
                        } else if (lastLatLng != null) {
                            Log.e("TrackingActivityA", latLng.latitude + " , " + latLng.longitude + "\n " + lastLatLng.latitude + " , " + lastLatLng.longitude);
                        }
                        // Every later fix animates the marker, even when the position has not
                        // changed.
                        AppHelper.animateMarker(latLng, vehicleMarker, animationDuration, true);
                    }
                    // Speed is truncated to int, so ignition on at speed 0.7 counts as idle, speed
                    // 3.2 as running, and ignition off as stoppage.
                    if (position.isIgnitionOn()) {
                       if (((int) position.getSpeed()) != 0)
                            statusIcon = ContextCompat.getDrawable(getActivity(), R.drawable.status_runtime_circle);
                        else
                            statusIcon = ContextCompat.getDrawable(getActivity(), R.drawable.status_idletime_circle);
                    } else {
                        statusIcon = ContextCompat.getDrawable(getActivity(), R.drawable.status_stoppage_circle);
                    }
                    // Publishes the icon through a shared static and refreshes the host's list so
                    // it redraws with the new status.
                    AppConstants.deviceDrawable = statusIcon;
                    ((TrackingActivity)getActivity()).vehicleAdapter.notifyDataSetChanged();
                    lastLatLng = latLng;
                }

            }
        }
    }


    public interface OnFragmentInteractionListener {
    }

    public class PollTask implements Runnable {

        public volatile boolean stopped = false;

        /**
         * Bound to the main looper so ticks, and the map work they trigger, run on the UI thread.
         */
        public Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    handleTick(TrackingMapFragment.this);
                }
            }
        };


        @Override
        public void run() {

            // Reset on each new thread so its first response places a fresh marker.
            fixCount = 0;
            while (!stopped) {
                Message msg = new Message();
                // Must match the what == 1 check in handleMessage or the tick is dropped.
                msg.what = 1;
                handler.sendMessage(msg);
                try {
                    Thread.sleep(refreshIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }
    }
}
