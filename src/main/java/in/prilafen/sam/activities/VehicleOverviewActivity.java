/*
 * Drives the main vehicle screen. onCreate builds the Retrofit service, the map and two pages,
 * then loads the user and the vehicle list. showVehicles fills the spinner, and selectVehicle
 * stores the chosen device and calls showDay, which updates both pages. Once the map is ready,
 * loadDay clears the map and requests that day's positions. Callbacks in other classes write the
 * route, markers and playback values into the public fields, and playback then steps the seek bar
 * through the route. Anti-theft is turned on by posting a 200 m circle geofence and linking it to
 * the device, and turned off by deleting it.
 */
package in.prilafen.sam.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.cyleto.prilafen.DeviceRechargeActivity;
import com.cyleto.prilafen.R;

import app.callback.ChoiceCheckedListener;
import app.callback.ConfirmClickListener;
import app.callback.DismissIfShowingClickListener;
import app.callback.OverviewEngineStatusCallback;
import app.callback.AntiTheftGeofenceCallback;
import app.callback.LogoutCallback;
import app.callback.MapDragListener;
import app.callback.PositionCallback;
import app.callback.SafezoneDeleteCallback;
import app.callback.TripsCallback;
import app.callback.UserCallback;
import app.callback.VersionCheckListener;
import app.geofence.shape.GeoArea;
import app.geofence.ui.FragmentSwitcherAdapter;
import app.geofence.ui.GeofenceAdapter;
import app.settings.MarkerHolder;
import app.vehicle.analytics.VehicleAnalyticsFragment;
import app.vehicle.analytics.VehicleOverviewFragment;
import in.prilafen.sam.rest.ServiceFactory;
import in.prilafen.sam.utils.AppHelper;
import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;
import c.a.a.listener.ConnectionListener;
import c.a.a.model.MenuItem2;

import in.prilafen.sam.TrackingActivity;
import in.prilafen.sam.model.ApiDevice;
import in.prilafen.sam.model.ApiPosition;
import in.prilafen.sam.model.DeviceNumberAndModelAttributes;
import in.prilafen.sam.model.Geofence;
import in.prilafen.sam.model.GeofenceMapPojo;
import in.prilafen.sam.model.Position;
import in.prilafen.sam.model.TripReport;
import in.prilafen.sam.model.UserDeviceToken;
import in.prilafen.sam.rest.ApiService;
import in.prilafen.sam.utils.CustomSpinner;
import in.prilafen.sam.utils.DragListenerForOverviewMap;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Main screen: the selected vehicle's day on a map (route, start/end and stoppage markers, live
 * marker and safe zones for today, route playback) above the overview and analytics pages.
 */
public class VehicleOverviewActivity extends AppCompatActivity implements OnMapReadyCallback, ConnectionListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener,
        DatePickerDialog.OnDateSetListener {
    public static final String TAG = VehicleOverviewActivity.class.getSimpleName();
    /**
     * The fixed day shown in demo mode instead of today. In demo mode the date text opens the
     * no-devices dialog instead of a picker.
     */
    private static final String DEMO_DATE = "2017-06-07";
    public static long savedPlaybackDuration;

    /** Receives the day (yyyy-MM-dd) whose figures a page shows. */
    public interface DateListener {
        void showDay(String date);
    }

    public GoogleMap googleMap;
    public MarkerOptions currentMarkerOptions = new MarkerOptions();
    public Marker liveMarker;
    public Marker startMarker;
    public Marker endMarker;
    public Position latestPosition;
    public List<ApiPosition> positions;
    public List<TripReport> tripReports;
    public long[] durations;
    public String startTimestamp;
    public String tripStartTime;
    public String tripEndTime;
    public String todayDate;
    public String selectedDate;
    public LatLng currentLatLng;
    public LatLng previousLatLng;
    /**
     * The last route index playback moves to. The stepper stops once playbackIndex reaches it.
     */
    public int lastMovedIndex;
    /**
     * The route index the playback marker is at. Only onProgressChanged sets it, from the seek
     * bar's progress.
     */
    public int playbackIndex;
    public int playbackStep;
    /**
     * Kept between 10000 and 60000 ms by processTripPoint.
     */
    public long playbackDuration;
    /**
     * The delay in ms between two playback steps, and before the first one.
     */
    public long stepDuration;
    /**
     * Both this and isRouteDrawn must be true before the play button starts playback. loadDay
     * resets isRouteDrawn for each new day.
     */
    public boolean isPlaybackReady;
    public boolean isRouteDrawn;
    public CameraUpdate routeCameraUpdate;
    public List<ApiDevice> deviceList;
    /**
     * The spinner position of the current vehicle. onItemSelected compares against it, so a
     * spinner report of the position already loaded does nothing.
     */
    public int selectedDeviceIndex;
    public int selectedIndex;
    public ApiDevice selectedDevice;
    /**
     * The anti-theft flag for each device, in deviceList order, as read when the list arrived. It
     * is indexed by spinner position.
     */
    public boolean[] antiTheftStatuses;
    /**
     * Holds the overview page. Several places cast it to VehicleOverviewFragment or DateListener,
     * and other classes reach the page through this field.
     */
    public Fragment currentFragment;
    /**
     * Set to this activity in onCreate and handed to the retry dialogs. Its onConnected reloads
     * the user and the vehicle list.
     */
    public ConnectionListener retryListener;
    public ProgressBar progressBar;
    public FloatingActionButton playPauseButton;
    public SeekBar playSeekBar;
    public TextView durationPrefixView;
    public TextView durationView;
    public TextView userNameView;
    public ImageView userImageView;
    public ViewGroup scrollContainer;

    private boolean isDemo;
    private boolean isPlaying;
    private ApiService apiService;
    private VehicleAnalyticsFragment analyticsFragment;
    private CustomSpinner vehicleSpinner;
    private TextView dateText;
    private Marker playbackMarker;
    /**
     * Bound to the main looper, so the stepper runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Moves the playback one route point further every stepDuration ms; the seek bar moves the marker.
    private final Runnable playbackStepper = new Runnable() {
        @Override
        public void run() {
            // playbackIndex advances only through onProgressChanged, which the setProgress call
            // below triggers. For example, at index 4 the bar is set to 5, the marker moves to
            // point 5, and the next run compares 5 with lastMovedIndex.
            if (playbackIndex >= lastMovedIndex) {
                stopPlayback();
                return;
            }
            playSeekBar.setProgress(playbackIndex + 1);
            handler.postDelayed(this, stepDuration);
        }
    };

    @Override
    public void attachBaseContext(Context newBase) {
        // Lets Calligraphy apply its fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_overview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle("");
        // Caches the stored auth token in a static field that every request below passes. It must
        // be set before loadUserAndVehicles runs.
        Strings.authorization = AppHelper.getString(this, AppConstants.authorizationKey);
        retryListener = this;
        isDemo = AppHelper.getBoolean(this, AppConstants.isItDemoKey);
        // Formatted with Locale.US, so the yyyy-MM-dd text used in requests and date comparisons
        // keeps ASCII digits whatever the device locale.
        todayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        selectedDate = isDemo ? DEMO_DATE : todayDate;

        scrollContainer = findViewById(R.id.scroll_container);
        progressBar = findViewById(R.id.progress_bar);
        playPauseButton = findViewById(R.id.play_pause_button);
        playSeekBar = findViewById(R.id.play_seek_bar);
        durationPrefixView = findViewById(R.id.duration_prefix);
        durationView = findViewById(R.id.duration_text);
        userNameView = findViewById(R.id.user_name);
        userImageView = findViewById(R.id.user_image);
        vehicleSpinner = findViewById(R.id.vehicle_spinner);
        dateText = findViewById(R.id.date_text);
        dateText.setText(selectedDate);
        dateText.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        playSeekBar.setOnSeekBarChangeListener(this);
        vehicleSpinner.setOnItemSelectedListener(this);

        // BASIC logging records request lines and response codes. Connect and read each time out
        // after 30 s.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(30, TimeUnit.SECONDS);
        client.readTimeout(30, TimeUnit.SECONDS);
        apiService = ServiceFactory.createService(ServiceFactory.buildRetrofit("https://api.fleet.example:8082/api/", ServiceFactory.buildClient(client.interceptors(), interceptor, client)), ApiService.class);

        // The map fragment is a custom subclass so a drag listener can be attached. getMapAsync
        // later calls onMapReady, and that is when the first day can load.
        DragListenerForOverviewMap mapFragment =
                (DragListenerForOverviewMap) getSupportFragmentManager().findFragmentById(R.id.overview_map);
        mapFragment.setListener(new MapDragListener(this));
        mapFragment.getMapAsync(this);

        ViewPager pager = findViewById(R.id.overview_pager);
        FragmentSwitcherAdapter pages = new FragmentSwitcherAdapter(getSupportFragmentManager());
        // The overview page is kept in currentFragment, while the analytics page stays private.
        currentFragment = new VehicleOverviewFragment();
        analyticsFragment = new VehicleAnalyticsFragment();
        pages.addFragment(currentFragment, "Overview");
        pages.addFragment(analyticsFragment, "Analytics");
        pager.setAdapter(pages);

        // Reads the Firebase database root once and hands the snapshot to VersionCheckListener.
        FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new VersionCheckListener(this));
        // A non-demo user without the stored device flag gets the choice dialog. Loading still
        // goes on behind it.
        if (!isDemo && !AppHelper.getBoolean(this, AppConstants.hasDeviceKey)) showChoiceDialog();
        loadUserAndVehicles();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The map type preference is read under the literal key MAP_VIEW_TYPE. Any value other
        // than the satellite constant keeps the default map type.
        if (AppConstants.satelliteMapTypeKey.equals(AppHelper.getString(this, "MAP_VIEW_TYPE"))) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        // loadDay returns early until the map exists and, outside demo mode, a device is selected.
        // So whichever of onMapReady and selectVehicle runs last starts the first load.
        loadDay();
    }

    @Override
    public void onConnected() {
        loadUserAndVehicles();
    }

    public void loadUserAndVehicles() {
        // The user request is sent in demo mode too. Only the vehicle list request is replaced, by
        // an empty list.
        apiService.getUserDetail(Strings.authorization).enqueue(new UserCallback(this));
        if (isDemo) {
            showVehicles(new ArrayList<ApiDevice>());
            return;
        }
        apiService.getVehiclesList(Strings.authorization).enqueue(new Callback<List<ApiDevice>>() {
            @Override
            public void onResponse(Call<List<ApiDevice>> call, Response<List<ApiDevice>> response) {
                // A 200 reply with no body is treated like an error status and only shows a toast.
                if (response.code() == 200 && response.body() != null) {
                    showVehicles(response.body());
                } else {
                    Toast.makeText(VehicleOverviewActivity.this, R.string.please_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<ApiDevice>> call, Throwable t) {
                AppHelper.logError(t, TAG);
                AppHelper.showRetryDialog(VehicleOverviewActivity.this, retryListener);
            }
        });
    }

    /**
     * Builds spinner rows from the devices, or two fixed rows in demo mode, then restores the
     * stored selection clamped to the list and selects it. For example, a stored index of 3 with
     * two vehicles selects index 1. An empty non-demo list returns before the spinner or the
     * anti-theft state is touched.
     */
    private void showVehicles(List<ApiDevice> devices) {
        deviceList = devices;
        List<MenuItem2> items = new ArrayList<>();
        if (isDemo) {
            Drawable[] icons = {ContextCompat.getDrawable(this, R.drawable.ic_democar), ContextCompat.getDrawable(this, R.drawable.bajaj_pulsar)};
            String[] names = {"Demo Car", "Demo Bike"};
            String[] numbers = {"DL 12C 1234", "HR 13C 3421"};
            for (int i = 0; i < names.length; i++) {
                MenuItem2 item = new MenuItem2();
                item.title = names[i];
                item.subtitle = numbers[i];
                item.icon = icons[i];
                // Both demo rows get id 5, the same device id selectVehicle stores in demo mode.
                item.id = 5;
                items.add(item);
            }
        } else {
            for (ApiDevice device : devices) {
                MenuItem2 item = new MenuItem2();
                // deviceAttributes holds a JSON string inside the device. A missing or empty
                // number shows as "Not Available".
                DeviceNumberAndModelAttributes attrs = new Gson().fromJson(device.getString("deviceAttributes"), DeviceNumberAndModelAttributes.class);
                boolean noNumber = attrs == null || attrs.getNumber() == null || attrs.getNumber().isEmpty();
                item.subtitle = noNumber ? "Not Available" : attrs.getNumber();
                item.title = device.getName();
                item.id = device.getId();
                items.add(item);
            }
            // The raw device list is saved as JSON under the saved-vehicle-list key.
            AppHelper.putString(this, AppConstants.savedVehicleListKey, new Gson().toJson(devices));
        }
        if (items.isEmpty()) return;
        int index = Math.min(AppHelper.getInt(this, AppConstants.selectedItemNumberKey), items.size() - 1);
        if (!isDemo) {
            // Filled before selectVehicle runs, because selectVehicle reads
            // antiTheftStatuses[index].
            antiTheftStatuses = new boolean[devices.size()];
            for (int i = 0; i < devices.size(); i++) antiTheftStatuses[i] = devices.get(i).getBoolean("antiTheftStatus");
            // turnOffStoppedAntiTheft clears this flag itself, so the check runs once each time
            // the flag is set.
            if (AppHelper.getBoolean(this, AppConstants.shouldTurnOffAntiTheftKey)) turnOffStoppedAntiTheft(devices);
        }
        vehicleSpinner.setAdapter(new GeofenceAdapter(this, R.layout.vehicle_list_item, items));
        vehicleSpinner.setSelection(index);
        selectVehicle(index);
    }

    /**
     * Makes a spinner position the current vehicle. It stores the index and device id, requests
     * the engine status, brings the overview's anti-theft control in line with the stored flag,
     * and reloads the day.
     */
    private void selectVehicle(int index) {
        selectedIndex = selectedDeviceIndex = index;
        // Cleared so setupAntiTheft will not build a zone from the previous vehicle's fix until a
        // new fix is set.
        latestPosition = null;
        AppHelper.putInt(this, AppConstants.selectedItemNumberKey, index);
        if (isDemo) {
            // Demo mode always uses device id 5.
            AppHelper.putLong(this, AppConstants.deviceIdKey, 5L);
        } else {
            selectedDevice = deviceList.get(index);
            AppHelper.putLong(this, AppConstants.deviceIdKey, selectedDevice.getId());
            apiService.getEngineStatus(Strings.authorization, selectedDevice.getId()).enqueue(new OverviewEngineStatusCallback(this));
            // The overview page reads the anti-theft state only when its view is made; keep it current.
            VehicleOverviewFragment overview = (VehicleOverviewFragment) currentFragment;
            // rootView is null until the overview has built its view. In that case nothing on the
            // page is changed here.
            if (overview.rootView != null) {
                boolean on = antiTheftStatuses[index];
                overview.selectedDeviceIndex = index;
                overview.antiTheftControl.setBackground(ContextCompat.getDrawable(this,
                        on ? R.drawable.controls_engine_off_ring : R.drawable.controls_seafoam_color_ring));
                ((TextView) overview.rootView.findViewById(R.id.controls_antitheft_text_id)).setText(on ? "Anti-Theft On" : "Anti-Theft");
            }
        }
        showDay();
    }

    // Pushes selectedDate to both pages (once their views exist) and reloads the map.
    private void showDay() {
        // A page whose view is not created yet is skipped.
        if (currentFragment.getView() != null) ((DateListener) currentFragment).showDay(selectedDate);
        if (analyticsFragment.getView() != null) analyticsFragment.showDay(selectedDate);
        loadDay();
    }

    private void loadDay() {
        // Nothing loads until onMapReady has set the map and, outside demo mode, a device is
        // selected.
        if (googleMap == null || (!isDemo && selectedDevice == null)) return;
        // Playback is stopped and the playback marker reference dropped before clear() removes
        // every map object. That way a pending step cannot move a removed marker, and
        // onProgressChanged makes a new marker.
        stopPlayback();
        isRouteDrawn = false;
        playbackMarker = null;
        googleMap.clear();
        durationPrefixView.setText("");
        durationView.setText("");
        progressBar.setVisibility(View.VISIBLE);
        long deviceId = AppHelper.getLong(this, AppConstants.deviceIdKey);
        // The day runs from 00:00:00 to 23:59:59, written without a zone, e.g. 2017-06-07T00:00:00
        // to 2017-06-07T23:59:59. TripsCallback receives the same range.
        String from = selectedDate + "T00:00:00";
        String to = selectedDate + "T23:59:59";
        apiService.getPositions(Strings.authorization, deviceId, from, to).enqueue(new TripsCallback(this, deviceId, from, to));
    }

    /**
     * Recomputes today, so a screen left open past midnight moves to the new day, then resets the
     * selection and reloads both pages and the map.
     */
    public static void refreshDates(VehicleOverviewActivity activity) {
        activity.todayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        activity.selectedDate = activity.isDemo ? DEMO_DATE : activity.todayDate;
        activity.dateText.setText(activity.selectedDate);
        activity.showDay();
    }

    // Today only: the vehicle's latest fix replaces the live marker, then its safe zones are drawn.
    public static void refreshLiveMarker(VehicleOverviewActivity activity) {
        // Runs only for today with a real device. The old live marker is removed before the
        // request is sent.
        if (!activity.todayDate.equals(activity.selectedDate) || activity.selectedDevice == null) return;
        if (activity.liveMarker != null) activity.liveMarker.remove();
        long deviceId = activity.selectedDevice.getId();
        activity.apiService.getLatestPosition(Strings.authorization, deviceId).enqueue(new PositionCallback(activity, deviceId));
    }

    /**
     * Draws each of the device's geofences as a circle, seafoam when enabled and grey when
     * disabled. Area text that GeoArea cannot read as a circle is logged and skipped, so one bad
     * area does not stop the rest. A non-200 reply or an empty body draws nothing.
     */
    public void loadGeofences(long deviceId) {
        apiService.getGeofencesList(Strings.authorization, deviceId).enqueue(new Callback<List<Geofence>>() {
            @Override
            public void onResponse(Call<List<Geofence>> call, Response<List<Geofence>> response) {
                if (response.code() != 200 || response.body() == null) return;
                for (Geofence fence : response.body()) {
                    try {
                        GeoArea area = new GeoArea(fence.getArea());
                        boolean on = fence.isEnabled();
                        googleMap.addCircle(new CircleOptions()
                                .center(new LatLng(area.latitude, area.longitude))
                                .radius(area.radius)
                                .strokeWidth(3)
                                .strokeColor(ContextCompat.getColor(VehicleOverviewActivity.this, on ? R.color.seafoam_blue_stroke_body : R.color.greyish))
                                .fillColor(ContextCompat.getColor(VehicleOverviewActivity.this, on ? R.color.seafoam_blue_trans : R.color.grey)));
                    } catch (ParseException e) {
                        AppHelper.logError(e, TAG);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Geofence>> call, Throwable t) {
                AppHelper.logError(t, TAG);
            }
        });
    }

    // Off → on: a safe zone around the latest fix; on → off: its safe zone is deleted.
    public void setupAntiTheft(ApiDevice device) {
        // selectedDevice is replaced by the given device. activateAntiTheftFor later reads it for
        // the device id.
        selectedDevice = device;
        AppHelper.showProgressDialog(this);
        // When the device's antiTheftStatus is true, its stored zone id is deleted. Otherwise a
        // 200 m circle around latestPosition is posted, e.g. CIRCLE (28.6 77.2, 200), and
        // AntiTheftGeofenceCallback then links it to the device.
        if (device.getBoolean("antiTheftStatus")) {
            long geofenceId = device.getLong("antiTheftGeofenceId");
            apiService.deleteGeofence(Strings.authorization, geofenceId).enqueue(new SafezoneDeleteCallback(this, geofenceId));
        } else if (latestPosition == null) {
            AppHelper.dismissProgressDialog();
            Toast.makeText(this, R.string.please_try_again_later, Toast.LENGTH_SHORT).show();
        } else {
            Geofence fence = new Geofence();
            fence.setName("Antitheft");
            fence.setDescription("Antitheft");
            fence.setArea(new GeoArea(latestPosition.getLatitude(), latestPosition.getLongitude(), 200).toAreaString());
            fence.set("enabled", true);
            apiService.postGeofence(Strings.authorization, fence).enqueue(new AntiTheftGeofenceCallback(this));
        }
    }

    // The alarm's Stop turned anti-theft off on the server only: the vehicle whose anti-theft zone is still
    // there goes through Anti-Theft off, which deletes that zone.
    private void turnOffStoppedAntiTheft(List<ApiDevice> devices) {
        // The flag is cleared before any request, so a failure below is not tried again on the
        // next list load.
        AppHelper.putBoolean(this, AppConstants.shouldTurnOffAntiTheftKey, false);
        for (final ApiDevice device : devices) {
            final long zoneId = device.getLong("antiTheftGeofenceId");
            // Devices still marked on, and those with zone id 0, are skipped. For the rest, the
            // server's geofence list is searched for the stored zone id.
            if (device.getBoolean("antiTheftStatus") || zoneId == 0) continue;
            apiService.getGeofencesList(Strings.authorization, device.getId()).enqueue(new Callback<List<Geofence>>() {
                @Override
                public void onResponse(Call<List<Geofence>> call, Response<List<Geofence>> response) {
                    if (response.code() != 200 || response.body() == null) return;
                    for (Geofence fence : response.body()) {
                        if (fence.getId() != zoneId) continue;
                        // Marking the device on makes setupAntiTheft take its delete branch for
                        // this zone.
                        device.set("antiTheftStatus", true);
                        setupAntiTheft(device);
                    }
                }

                @Override
                public void onFailure(Call<List<Geofence>> call, Throwable t) {
                    AppHelper.logError(t, TAG);
                }
            });
        }
    }

    /**
     * The second step of turning anti-theft on: it links the new geofence to
     * activity.selectedDevice. On a 200 reply, the overview page's updateAntiTheft gets the
     * device, the zone id and the activity. On another status, the progress dialog is closed and a
     * toast is shown. On a network failure, the retry dialog is shown.
     */
    public static void activateAntiTheftFor(final VehicleOverviewActivity activity, final long geofenceId) {
        GeofenceMapPojo link = new GeofenceMapPojo();
        link.setDeviceId(activity.selectedDevice.getId());
        link.setGeofenceId(geofenceId);
        activity.apiService.postGeofenceAndDeviceId(Strings.authorization, link).enqueue(new Callback<GeofenceMapPojo>() {
            @Override
            public void onResponse(Call<GeofenceMapPojo> call, Response<GeofenceMapPojo> response) {
                if (response.code() == 200) {
                    ((VehicleOverviewFragment) activity.currentFragment).updateAntiTheft(activity.selectedDevice, geofenceId, activity);
                } else {
                    AppHelper.dismissProgressDialog();
                    Toast.makeText(activity, R.string.please_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GeofenceMapPojo> call, Throwable t) {
                AppHelper.logError(t, TAG);
                AppHelper.showRetryDialog(activity, activity.retryListener);
            }
        });
    }

    // Called for every route point: the playback lasts 100 ms per point, between 10 s and 60 s.
    public void processTripPoint() {
        // For example, 50 points give 5000 ms, raised to 10000. 300 points give 30000. 900 points
        // give 90000, capped at 60000.
        playbackStep++;
        playbackDuration = Math.min(60000L, Math.max(10000L, playbackStep * 100L));
    }

    /**
     * Reads a server timestamp in the IST zone and prints it as K:mm a in the device's zone, with
     * hours 0 to 11. On an IST device, 13:05 gives "1:05 PM" and noon gives "0:00 PM". Trailing
     * text after the seconds is ignored by parse. Unparseable text is returned unchanged.
     */
    public String formatTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("IST"));
        try {
            return new SimpleDateFormat("K:mm a", Locale.getDefault()).format(format.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * Geocoder blocks the calling thread. With no result or an IOException, the title keeps the
     * unable-to-fetch text, while the snippet always shows startTimestamp.
     */
    public void updateTrackAddress(Marker marker) {
        String address = getString(R.string.unable_to_fetch_address);
        try {
            List<Address> found = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(marker.getPosition().latitude, marker.getPosition().longitude, 1);
            if (found != null && !found.isEmpty()) address = found.get(0).getAddressLine(0);
        } catch (IOException e) {
            AppHelper.logError(e, TAG);
        }
        marker.setTitle(address);
        marker.setSnippet(getString(R.string.start_timestamp) + " " + startTimestamp);
    }

    // A stoppage marker where trip i ended: the first route point at or after its end time.
    public void buildTripMarkers(List<TripReport> reports, long[] durations, String[] labels) {
        // Nothing is drawn without route points.
        if (positions == null || positions.isEmpty()) return;
        for (int i = 0; i < labels.length; i++) {
            // This is the fallback when no point is at or after the trip's end: the last route
            // point.
            ApiPosition stop = positions.get(positions.size() - 1);
            for (ApiPosition point : positions) {
                // Timestamps are compared as strings, which orders them only while both use the
                // same fixed-width format. reports and durations are read by label index, so each
                // needs at least labels.length entries.
                if (point.getTime().compareTo(reports.get(i).getEndTime()) >= 0) {
                    stop = point;
                    break;
                }
            }
            Marker marker = new MarkerHolder(googleMap, 0, stop.getLatitude(), stop.getLongitude(), durations[i], labels[i]).marker;
            marker.setTitle(labels[i]);
            // Milliseconds become whole minutes, rounded down, so 150000 ms shows "2 min".
            marker.setSnippet(durations[i] / 60000 + " min");
        }
    }

    /**
     * Cancels any pending step and resets the button icon to play. loadDay and the settings item
     * also call it when nothing is playing.
     */
    public void stopPlayback() {
        handler.removeCallbacks(playbackStepper);
        isPlaying = false;
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
    }

    @Override
    public void onClick(View view) {
        // Any other click is treated as the play/pause button, the only other view this listener
        // is set on.
        if (view.getId() == R.id.date_text) {
            if (isDemo) {
                AppHelper.showNoDevicesDialog(this);
                return;
            }
            Calendar calendar = Calendar.getInstance();
            // parseDate falls back to now for unreadable text. The max date keeps future days from
            // being picked.
            calendar.setTime(parseDate(selectedDate));
            DatePickerDialog picker = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            picker.getDatePicker().setMaxDate(System.currentTimeMillis());
            picker.show();
        } else if (isPlaying) {
            stopPlayback();
        } else if (isPlaybackReady && isRouteDrawn) {
            // At the end of the route, playback restarts from the first point; setProgress(0)
            // moves the marker back through onProgressChanged.
            if (playbackIndex >= lastMovedIndex) playSeekBar.setProgress(0);
            isPlaying = true;
            playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
            // The first step comes after stepDuration ms, not at once.
            handler.postDelayed(playbackStepper, stepDuration);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based like DatePicker's, so the month passes through unchanged.
        // The picked day then reloads everything through showDay.
        calendar.set(year, month, day);
        selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
        dateText.setText(selectedDate);
        showDay();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress before the route is drawn, or past its end, is ignored. The first valid call
        // only creates the marker at that point. Later calls turn it by the initial bearing that
        // distanceBetween puts in result[1], then move it. Staying on the same point keeps the old
        // rotation.
        if (!isRouteDrawn || positions == null || progress >= positions.size()) return;
        playbackIndex = progress;
        LatLng point = new LatLng(positions.get(progress).getLatitude(), positions.get(progress).getLongitude());
        if (playbackMarker == null) {
            // The device's markerPosition picks an icon from AppConstants.vehicleIcons. With no
            // selected device, index 0 is used.
            int icon = AppConstants.vehicleIcons[selectedDevice == null ? 0 : selectedDevice.getInteger("markerPosition")];
            playbackMarker = googleMap.addMarker(new MarkerOptions().position(point).anchor(.5f, .5f).icon(AppHelper.iconFromResource(icon)));
            return;
        }
        LatLng from = playbackMarker.getPosition();
        if (from.latitude != point.latitude || from.longitude != point.longitude) {
            float[] result = new float[2];
            Location.distanceBetween(from.latitude, from.longitude, point.latitude, point.longitude, result);
            playbackMarker.setRotation(result[1]);
        }
        playbackMarker.setPosition(point);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position != selectedDeviceIndex) selectVehicle(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 201 and 202 return a vehicle index in the extras, defaulting to the
        // current one. Any other result with RESULT_OK, such as the profile screen's 101, reloads
        // the user and the vehicle list.
        if ((requestCode == 201 || requestCode == 202) && data != null && deviceList != null) {
            int index = data.getIntExtra(AppConstants.lastSelectedIndexKey, selectedDeviceIndex);
            vehicleSpinner.setSelection(index);
            selectVehicle(index);
        } else if (resultCode == RESULT_OK) {
            loadUserAndVehicles();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vehicle_overview_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen = null;
        switch (item.getItemId()) {
            case R.id.action_profile:
                startActivityForResult(new Intent(this, ProfileActivity.class), 101);
                break;
            case R.id.action_notifications:
                screen = NotificationActivity.class;
                break;
            case R.id.action_settings:
                // Settings starts a new overview when it closes.
                stopPlayback();
                startActivity(new Intent(this, SettingsActivity.class));
                finish();
                break;
            case R.id.action_share_location:
                screen = ShareLocationActivity.class;
                break;
            case R.id.action_shared_vehicles:
                screen = TrackingActivity.class;
                break;
            case R.id.action_recharge:
                promptSubscription(this);
                break;
            case R.id.action_order_sim:
                screen = PaymentActivity.class;
                break;
            case R.id.action_faq:
                screen = FAQActivity.class;
                break;
            case R.id.action_terms:
                screen = TermsAndPolicyActivity.class;
                break;
            case R.id.action_logout:
                // Logout sends this device's ANDROID_ID and the stored phone number, placed in the
                // email field, to delete the token. LogoutCallback handles the reply.
                UserDeviceToken token = new UserDeviceToken();
                token.setDeviceIdentifier(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                token.setUserEmail(AppHelper.getString(this, AppConstants.userPhoneNumberKey));
                AppHelper.showProgressDialog(this);
                apiService.deleteUserToken(Strings.authorization, token).enqueue(new LogoutCallback(this));
                break;
            default:
                // Unknown items go to the default handling. Every handled item returns true.
                return super.onOptionsItemSelected(item);
        }
        // The plain screens picked above are started here, without a result.
        if (screen != null) startActivity(new Intent(this, screen));
        return true;
    }

    // For a user without a device: choice_1 opens the recharge screen, the other shows the no-device notice.
    private void showChoiceDialog() {
        Dialog dialog = AppHelper.dialog(this, R.layout.choice_dialog);
        // A one-element array shared by the radio listener and the confirm button, so the confirm
        // click reads the latest choice.
        boolean[] selection = new boolean[1];
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.choice_group);
        group.setOnCheckedChangeListener(new ChoiceCheckedListener(this, selection));
        // choice_1 is checked before the dialog shows, so the listener records it as the starting
        // choice.
        group.check(R.id.choice_1);
        dialog.findViewById(R.id.choice_confirm).setOnClickListener(new ConfirmClickListener(this, selection, dialog));
        dialog.findViewById(R.id.choice_cancel).setOnClickListener(new DismissIfShowingClickListener(this, dialog));
        dialog.show();
    }

    public static void promptUpdate(final VehicleOverviewActivity activity) {
        final Dialog dialog = AppHelper.dialog(activity, R.layout.update_dialog);
        dialog.findViewById(R.id.update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            }
        });
        dialog.findViewById(R.id.update_later).setOnClickListener(new DismissIfShowingClickListener(activity, dialog));
        dialog.show();
    }

    public static void promptSubscription(VehicleOverviewActivity activity) {
        activity.startActivity(new Intent(activity, DeviceRechargeActivity.class));
    }

    /**
     * Text that does not match yyyy-MM-dd gives the current date instead of an error.
     */
    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (ParseException e) {
            return new Date();
        }
    }

    @Override
    public void onDestroy() {
        // Removing the stepper keeps a pending step from touching views after the activity is
        // destroyed.
        handler.removeCallbacks(playbackStepper);
        super.onDestroy();
    }
}
