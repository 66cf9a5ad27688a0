/*
 * Runs the geofence screen: a map with the tracked vehicle's live position, a vehicle picker, a
 * horizontal list of the selected vehicle's geofences, and a form for adding or editing one
 * circular zone. Picking a vehicle stores its device id, reloads that vehicle's geofences from the
 * REST API and starts a background poller that moves the vehicle marker every pollInterval
 * milliseconds. The floating button's icon doubles as the mode flag: the plus icon opens the form,
 * and the save icon validates the form and posts or updates a geofence. The new zone is centred on
 * the camera target and sized by the seek bar. In demo mode (noDevicesOwned), fixed demo vehicles
 * replace the server list and polling is not started.
 */
package in.prilafen.sam.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.cyleto.prilafen.R;
import app.geofence.ui.GeofenceAdapter;
import app.geofence.ui.GeofenceListAdapter;
import app.geofence.ui.PlaceAutocompleteAdapter;
import app.callback.DeviceListCallback;
import app.callback.GeofenceAreaCallback;
import app.callback.GeofenceIdCallback;
import app.geofence.shape.GeoArea;
import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;
import c.a.a.listener.ConnectionListener;
import c.a.a.model.DeviceInfo;
import c.a.a.model.MenuItem2;
import in.prilafen.sam.utils.AppHelper;

import in.prilafen.sam.model.ApiDevice;
import in.prilafen.sam.model.DeviceNumberAndModelAttributes;
import in.prilafen.sam.model.Geofence;
import in.prilafen.sam.model.GeofenceMapPojo;
import in.prilafen.sam.model.Position;
import in.prilafen.sam.rest.ApiService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GeofenceActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, View.OnClickListener,
        ConnectionListener, ResultCallback<Status>, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener,
        AdapterView.OnItemClickListener, GoogleMap.InfoWindowAdapter {
    /**
     * Tag used for the logging in this activity.
     */
    public String logTag = GeofenceActivity.class.getSimpleName();
    public GoogleApiClient apiClient;
    public LatLng currentLatLng;
    public Circle circle;
    public GoogleMap map;
    public RecyclerView geofenceListView;
    public int radius = 0;

    public TextView upperLimitText;
    public ImageView currentLocationButton;
    public Location location;
    public View upToUpperView;
    public TextView lowerLimitText;
    public TextView nameText;
    public TextView zoneValueText;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public MarkerOptions markerOptions;
    public Marker marker = null;
    public AutoCompleteTextView locationText;
    public ImageView crossButton;

    public String savedName;
    public String savedLocation;
    public View upperGradientView;
    public boolean editing = false;
    /**
     * Handles the place lookup started in onItemClick. On success it takes the first place, zooms
     * the camera to it at level 15 and writes its address into the location field. The buffer is
     * released on both the failure and the success path.
     */
    public ResultCallback<PlaceBuffer> predictionCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(@NonNull PlaceBuffer places) {
            // A failed lookup changes nothing on screen; the buffer is only released.
            if (!places.getStatus().isSuccess()) {
                places.release();
                return;
            }
            // Only the first place in the buffer is used.
            Place myPlace = places.get(0);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myPlace.getLatLng().latitude, myPlace.getLatLng().longitude), 15));
            locationText.setText(myPlace.getAddress().toString());
            Toast.makeText(GeofenceActivity.this, myPlace.getAddress().toString(), Toast.LENGTH_SHORT).show();
            places.release();
        }
    };
    /**
     * Server id of the geofence being edited; set by showGeofence and sent with the update
     * request.
     */
    public long geofenceId;
    public PlaceAutocompleteAdapter placesAdapter;

    public Position lastPosition;

    public List<ApiDevice> devices;

    /**
     * Counts the position fixes shown since the current poller started. Zero means the next fix
     * must create the marker rather than animate it.
     */
    public int fixCount = 0;
    /**
     * Delay between position requests in milliseconds, also used as the marker animation length.
     * 10000 gives one fix every 10 seconds.
     */
    public int pollInterval = 10000;

    public MapFragment mapFragment;
    public Thread thread;
    /**
     * Written on the main thread and read by the poller thread, hence volatile. True means no
     * poller loop should keep running.
     */
    public volatile boolean pollingStopped = true;

    public ProgressDialog progressDialog;

    public AppCompatSeekBar zoneSeekBar;

    /**
     * True in demo mode, read from shared preferences in onCreate and also set by showVehicles.
     */
    public boolean noDevicesOwned = false;

    public boolean trackingTouch = false;

    public AppCompatSpinner vehicleSpinner;

    /**
     * Receives retry callbacks from the retry dialogs; onCreate sets it to this activity when
     * nothing else was set.
     */
    public ConnectionListener fallbackListener;

    /**
     * Spinner position of the chosen vehicle, handed back to the caller as a result extra when the
     * screen closes.
     */
    public int selectedPosition;

    public GeofenceAdapter vehicleAdapter;

    /**
     * Index of the vehicle preselected in demo mode. createDemoVehicles leaves it at the last demo
     * index.
     */
    public int defaultVehicleIndex;

    /**
     * Spinner index whose item id matched selectedDeviceId while toVehicleItems built the list. It
     * stays 0 when no item matches.
     */
    public int selectedVehicleIndex;

    public Menu optionsMenu;

    public FloatingActionButton fab;

    /**
     * Tracks which map style is loaded so the label button can switch between the two styles.
     */
    public boolean labelVisible = true;
    public ImageView labelViewButton;
    /**
     * Device id whose geofences and position are shown, kept in step with the stored deviceIdKey
     * preference.
     */
    public long selectedDeviceId;
    /**
     * Last fix drawn, used to decide whether the marker should rotate toward the new fix.
     */
    public LatLng previousLatLng;
    public Geofence geofence;

    /**
     * Called by the Google API client once the Places connection is up; it only logs.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(logTag, "Connected to GoogleApiClient");

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Logs a Status result and notes when it failed; the screen does not change.
     */
    @Override
    public void onResult(@NonNull Status status) {
        Log.i(logTag, "onResult: " + status);
        if (!status.isSuccess()) {
            Log.i(logTag, "Failed at onResult");
        }
    }

    /**
     * Draws the radius preview around the current camera target. The previous preview tracked in
     * circle is removed first, so at most one preview is on the map.
     */
    public final void drawRadiusCircle(float radius) {
        if (circle != null) {
            circle.remove();
        }
        // Uses the same seafoam stroke and fill as enabled geofences in buildGeofenceItems, so the
        // preview matches the saved zone.
        CircleOptions options = new CircleOptions();
        options.center(map.getCameraPosition().target).strokeWidth(3)
                .strokeColor(ContextCompat.getColor(this, R.color.seafoam_blue_stroke_body))
                .fillColor(ContextCompat.getColor(this, R.color.seafoam_blue_trans)).radius(radius);
        circle = map.addCircle(options);
    }

    /**
     * Prepares the map after getMapAsync returns it and wires the map callbacks back to this
     * activity.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Default marker options for the vehicle. onItemSelected later replaces them with an icon
        // for the chosen vehicle.
        markerOptions = new MarkerOptions();
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.moving_point);
        markerOptions.icon(icon);
        map = googleMap;
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        // The blue my-location layer is enabled when either location permission is granted. With
        // neither, only a toast is shown and the map still loads.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.please_turn_on_the_location_settings, Toast.LENGTH_SHORT).show();
        } else {
            map.setMyLocationEnabled(true);
        }
        // The built-in my-location button is hidden; the screen has its own button that jumps to
        // the vehicle instead.
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(28.63, 77.21), 10));
        map.setInfoWindowAdapter(this);
        // Seeds the geofence centre with the starting camera target, so a save before any camera
        // movement still has a centre.
        currentLatLng = map.getCameraPosition().target;
        // Starts with the labels-on style, matching labelVisible's initial true.
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_label_on_view));
        // A geofence's center follows the camera target: the pin, while the zone form shows
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                currentLatLng = map.getCameraPosition().target;
            }
        });

        // The camera-move hook does nothing; the centre is only taken when the camera comes to
        // rest.
        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {

            @Override
            public void onCameraMove() {

            }
        });
    }

    /**
     * Handles a choice from the place suggestions. The tapped row is read from the adapter's
     * predictions list by position, and the place details are requested asynchronously by id;
     * predictionCallback then moves the map.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final AutocompletePrediction item = placesAdapter.predictions.get(position);
        final String placeId = item.getPlaceId();
        final CharSequence primaryText = item.getFullText(null);
        Log.i(logTag + "i", "Autocomplete item selected: " + primaryText);
        // Needs apiClient to be connected with the Places Geo Data API, which onCreate sets up.
        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(apiClient, placeId);
        placeResult.setResultCallback(predictionCallback);
        // Hides the soft keyboard from whichever view has focus so the map is visible again after
        // a choice.
        View view1 = this.getCurrentFocus();
        if (view1 != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        }
        Log.i(logTag + "i", placeResult.toString());
        Log.i(logTag + "i", "Called getPlaceById to get Place details for " + placeId);
    }

    /**
     * Turns the seek bar value into a radius in metres. The bar starts at zero but zones start at
     * 100 m, so 100 is added: progress 400 gives 500 m.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        int aw = (i + 100);
        radius = aw;
        zoneValueText.setText(String.format("%1$s m", aw));
        // Clearing the map removes the vehicle marker and all listed geofence circles, leaving
        // only the new preview.
        map.clear();
        drawRadiusCircle(aw);
        // Re-centres on the current target with a zoom from AppHelper.zoomFor, so the whole circle
        // of the new radius stays in view.
        LatLng ltLng = map.getCameraPosition().target;
        ltLng = new LatLng(ltLng.latitude, ltLng.longitude);
        float zoom = AppHelper.zoomFor(aw);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(ltLng, zoom));
    }

    /**
     * Records whether the user is dragging the seek bar.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        trackingTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        trackingTouch = false;
    }

    /**
     * Runs when a vehicle is picked in the spinner, including the first selection after an adapter
     * is set. It stores the device id, resets the map and form, reloads geofences and restarts
     * polling for that vehicle.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
        // Demo mode stores the fixed id 5, the same id given to each demo item. Otherwise the
        // previous poller is stopped before the new device id is saved.
        if (noDevicesOwned) {

            AppHelper.putLong(this, AppConstants.deviceIdKey, 5L);
        } else {
            stopPolling();
            AppHelper.putLong(this, AppConstants.deviceIdKey, devices.get(i).getId());
        }
        // Reads the id back from preferences so the field and the stored value agree.
        selectedDeviceId = AppHelper.getLong(this, AppConstants.deviceIdKey);
        if (map != null)
            map.clear();
        // Leaves edit mode before refreshGeofenceList, so a form opened for the old vehicle is not
        // kept for the new one.
        editing = false;
        hideEditMode();
        refreshGeofenceList();
        selectedPosition = i;
        // The vehicle icon comes from AppConstants.vehicleIcons, indexed by the device's
        // markerPosition attribute. This happens only when the devices list has entries.
        if (devices != null && devices.size() != 0) {
            markerOptions = new MarkerOptions();

            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(AppConstants.vehicleIcons[devices.get(i).getInteger("markerPosition")]);
            markerOptions.icon(icon);
        }


        // A fresh poller thread is started and stored in thread. Any older poller sees that thread
        // no longer points to it and stops.
        if (!noDevicesOwned) {
            pollingStopped = false;
            PositionPoller fixPoller = new PositionPoller();
            thread = new Thread(fixPoller);
            thread.start();
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The cancel item leaves the form and reloads the list. Home returns the chosen spinner
     * position to the caller, stops polling and closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // refreshGeofenceList clears the map, so the preview circle goes too.
            case R.id.action_geofence_cancel:
                hideEditMode();
                refreshGeofenceList();
                editing = false;
                break;

            // Returns the same result that onBackPressed returns.
            case android.R.id.home:
                Intent intent = new Intent().putExtra(AppConstants.lastSelectedIndexKey, selectedPosition);
                setResult(RESULT_OK, intent);
                stopPolling();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends each click to its action by view id: the floating button, the jump-to-vehicle button,
     * the label toggle and the clear button of the location field.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The button's icon decides the action. A plus icon means list mode, so the form
            // opens. Any other icon means the form is open and this is a save.
            case R.id.fab:
                Drawable iconOne = ContextCompat.getDrawable(GeofenceActivity.this, R.drawable.plussign);
                // Icons are compared by constant state, because each getDrawable call returns a
                // new Drawable object.
                if (fab.getDrawable().getConstantState().equals(iconOne.getConstantState())) {
                    // A new form starts at 500 m. setProgress(400) also fires onProgressChanged,
                    // which adds 100 to give the same 500.
                    radius = 500;
                    zoneSeekBar.setProgress(400);
                    editing = false;
                    zoneValueText.setText("500 m");
                    drawRadiusCircle(500);
                    nameText.setText("");
                    showEditMode();
                } else if (noDevicesOwned) {

                    AppHelper.showNoDevicesDialog(this);
                    return;
                } else {
                    // Checks run in order: name, then location, then radius. Only the first
                    // failure is reported, and nothing is sent.
                    boolean validated = true;
                    if (nameText.length() == 0) {

                        Toast.makeText(this, getString(R.string.please_enter_the_name_of_safezone), Toast.LENGTH_SHORT).show();
                        validated = false;
                    } else if (locationText.length() == 0) {
                        Toast.makeText(this, getString(R.string.please_enter_location), Toast.LENGTH_SHORT).show();
                        validated = false;
                    } else if (radius == 0) {
                        Toast.makeText(this, "Please add the radius to your geofence", Toast.LENGTH_SHORT).show();
                        validated = false;
                    }

                    if (!validated) {
                        return;
                    }

                    // When editing, the name, location and zone label are compared with the values
                    // saved by showGeofence. If all three match, no request is sent.
                    if (editing && nameText.getText().toString().equals(savedName) &&
                            locationText.getText().toString().equals(savedLocation) && zoneValueText.getText().toString().equals(savedZone)) {
                        Toast.makeText(this, getString(R.string.nochanges_were_made), Toast.LENGTH_SHORT).show();
                        return;
                    }


                    String name = nameText.getText().toString();
                    String address = locationText.getText().toString();

                    // Editing updates the existing geofence by geofenceId. Otherwise a new one is
                    // posted and its callback receives the new id.
                    if (editing) {

                        // The centre is the last camera target recorded in currentLatLng, and the
                        // radius is the seek bar value in metres.
                        GeoArea area = new GeoArea(currentLatLng.latitude, currentLatLng.longitude, radius);
                        String san = area.toAreaString();
                        long id = geofenceId;
                        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS);
                        httpClient.addInterceptor(loggingInterceptor);
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl("https://api.tracker.example:8082/api/")
                                .addConverterFactory(GsonConverterFactory.create())
                                .client(httpClient.build())
                                .build();
                        ApiService service = retrofit.create(ApiService.class);
                        Geofence geofence = new Geofence();
                        geofence.setName(name);
                        geofence.setArea(san);
                        geofence.setDescription(address);
                        geofence.setId(id);
                        geofence.set("enabled", true);
                        // Each request sends the shared Strings.authorization value, built into a
                        // Retrofit client made for this one call.
                        service.updateGeofence(Strings.authorization, geofence, id).enqueue(new GeofenceAreaCallback(this));
                    } else {
                        // The progress dialog is shown only on the create path.
                        showProgress();
                        geofence = new Geofence();
                        geofence.setName(nameText.getText().toString());
                        GeoArea geoArea = new GeoArea(currentLatLng.latitude, currentLatLng.longitude, radius);
                        geofence.set("enabled", true);
                        geofence.setArea(geoArea.toAreaString());
                        geofence.setDescription(locationText.getText().toString());

                        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS);
                        httpClient.addInterceptor(loggingInterceptor);
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl("https://api.tracker.example:8082/api/")
                                .addConverterFactory(GsonConverterFactory.create())
                                .client(httpClient.build())
                                .build();
                        ApiService service = retrofit.create(ApiService.class);
                        // Stores the new geofence in the geofence field before posting it.
                        service.postGeofence(Strings.authorization, geofence).enqueue(new GeofenceIdCallback(this));
                    }
                }
                break;

            // Moves the camera to the last polled vehicle position. A toast is shown when no fix
            // has arrived yet.
            case R.id.vehicle_current_location:
                if (lastPosition != null) {
                    LatLng latLng = new LatLng(lastPosition.getLatitude(), lastPosition.getLongitude());
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                } else {
                    Toast.makeText(this, "Vehicle location not available", Toast.LENGTH_SHORT).show();
                }
                break;

            // Swaps between the labels-on and labels-off map styles. The button image always shows
            // the action the next tap will take.
            case R.id.label_view:
                if (labelVisible) {
                    labelViewButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_view_label));
                    map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_label_off_view));
                    labelVisible = false;
                } else {
                    labelViewButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_hide_label));
                    map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_label_on_view));
                    labelVisible = true;
                }
                break;

            // Empties the location field.
            case R.id.cross_id:
                locationText.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Installs vehicle items in the spinner and selects the index found by toVehicleItems. Setting
     * the selection fires onItemSelected, which loads that vehicle's geofences and starts polling.
     */
    public final void updateVehicles(List<MenuItem2> vehicles) {
        vehicleAdapter = new GeofenceAdapter(this, R.layout.vehicle_list_item, vehicles);
        vehicleSpinner.setAdapter(vehicleAdapter);
        // selectedVehicleIndex is never below 0 as set here, so this selection always runs.
        if (selectedVehicleIndex != -1)
            vehicleSpinner.setSelection(selectedVehicleIndex);
    }

    /**
     * Installs the demo vehicle list and selects defaultVehicleIndex. It also turns on demo mode,
     * so onItemSelected stores the demo id and no poller starts.
     */
    public final void showVehicles(List<MenuItem2> vehicles) {
        noDevicesOwned = true;
        vehicleAdapter = new GeofenceAdapter(this, R.layout.vehicle_list_item, vehicles);
        vehicleSpinner.setAdapter(vehicleAdapter);
        vehicleSpinner.setSelection(defaultVehicleIndex);
        // Replaces the shared authorization used by every later request in demo mode.
        Strings.authorization = "YWRtaW46YWRtaW4=";
    }

    /**
     * Links a newly created geofence to the stored device by posting a device-geofence pair. On a
     * 200 response the list is reloaded and the form closes. Otherwise a toast asks to retry
     * later, and a network failure opens the retry dialog.
     */
    public final void linkGeofenceToDevice(long newGeofenceId) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        httpClient.addInterceptor(loggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.tracker.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        ApiService service = retrofit.create(ApiService.class);

        // The device id is read from preferences, not from selectedDeviceId; onItemSelected keeps
        // the two equal.
        GeofenceMapPojo pojo = new GeofenceMapPojo();
        pojo.setDeviceId(AppHelper.getLong(this, AppConstants.deviceIdKey));
        pojo.setGeofenceId(newGeofenceId);
        service.postGeofenceAndDeviceId(Strings.authorization, pojo).enqueue(new Callback<GeofenceMapPojo>() {
            @Override
            public void onResponse(@NonNull Call<GeofenceMapPojo> call, @NonNull Response<GeofenceMapPojo> response) {
                // Both checks are needed: isSuccessful alone also accepts other 2xx codes.
                if (response.isSuccessful() && 200 == response.code()) {
                    Toast.makeText(GeofenceActivity.this, "Geofence Successfully added", Toast.LENGTH_SHORT).show();
                    refreshGeofenceList();
                    hideEditMode();
                } else {
                    Toast.makeText(GeofenceActivity.this, getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
                }
            }

            // Closes the progress dialog before offering a retry through fallbackListener.
            @Override
            public void onFailure(@NonNull Call<GeofenceMapPojo> call, @NonNull Throwable t) {
                AppHelper.logError(t, getClass().getSimpleName());
                dismissProgress();
                AppHelper.showRetryDialog(GeofenceActivity.this, fallbackListener);
            }
        });
    }

    /**
     * Requests the stored device's latest position and draws it. The first fix since a poller
     * started adds the marker and zooms in; later fixes animate the existing marker toward the new
     * point.
     */
    public final void fetchLatestPosition() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        httpClient.addInterceptor(loggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.tracker.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        ApiService service = retrofit.create(ApiService.class);

        // Uses the stored device id, which onItemSelected updates before starting the poller.
        long deviceId = AppHelper.getLong(this, AppConstants.deviceIdKey);
        Call<Position> call = service.getLatestPosition(Strings.authorization, deviceId);
        call.enqueue(new Callback<Position>() {
            @Override
            public void onResponse(@NonNull Call<Position> call, @NonNull Response<Position> response) {
                // The body is taken as the new lastPosition, which the jump-to-vehicle button also
                // uses.
                if (response.isSuccessful() && response.code() == 200) {
                    lastPosition = response.body();
                    LatLng latLng = new LatLng(lastPosition.getLatitude(), lastPosition.getLongitude());
                    // fixCount is reset to 0 when each poller starts, so each vehicle's first fix
                    // creates a fresh marker. onItemSelected cleared the old one with map.clear.
                    if (fixCount == 0) {
                        markerOptions.position(latLng);
                        float rotateVehicle = (float) lastPosition.getCourse();
                        markerOptions.rotation(rotateVehicle);
                        markerOptions.anchor(0.5f, 0.5f);
                        marker = map.addMarker(markerOptions);
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                        fixCount += 1;
                    } else {
                        if (previousLatLng != null && previousLatLng.latitude != latLng.latitude && previousLatLng.longitude != latLng.longitude) {
                            AppHelper.rotateMarker(marker, latLng);
                        }
                        // The animation lasts pollInterval milliseconds, so the marker reaches
                        // each point about when the next request goes out.
                        AppHelper.animateMarker(latLng, marker, pollInterval, true);
                    }
                    // Always updated, including on the first fix, so the next fix has something to
                    // compare with.
                    previousLatLng = latLng;
                } else {
                    Toast.makeText(GeofenceActivity.this, getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Position> call, @NonNull Throwable t) {
                AppHelper.logError(t, getClass().getSimpleName());
                Toast.makeText(GeofenceActivity.this, getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the two fixed demo vehicles from parallel arrays of icon, name and plate number. All
     * three arrays need the same length.
     */
    public final List<MenuItem2> createDemoVehicles() {
        List<MenuItem2> items = new ArrayList<>();
        Drawable icons[] = {ContextCompat.getDrawable(this, R.drawable.ic_democar), ContextCompat.getDrawable(this, R.drawable.bajaj_pulsar)};
        String vehicles[] = {"Demo Car", "Demo Bike"};
        String numbers[] = {"DL 12C 1234", "HR 13C 3421"};
        for (int i = 0; i < vehicles.length; i += 1) {
            MenuItem2 item = new MenuItem2();
            item.subtitle = numbers[i];
            item.title = vehicles[i];
            item.icon = icons[i];
            // Overwritten on each pass, so it ends at the last index: 1 for two demo items,
            // selecting Demo Bike.
            defaultVehicleIndex = i;
            // Every demo item gets id 5, the same device id that onItemSelected stores in demo
            // mode.
            item.id = 5;
            items.add(item);
        }
        return items;
    }

    /**
     * Turns server devices into spinner items, with the number from each device's deviceAttributes
     * JSON as subtitle. The first device's id is stored as the current device, so the list must
     * not be empty.
     */
    public final List<MenuItem2> toVehicleItems(List<ApiDevice> devices) {
        List<MenuItem2> items = new ArrayList<>();
        // Overwrites the stored id but not the selectedDeviceId field, which keeps the earlier
        // choice for the index match below.
        AppHelper.putLong(this, AppConstants.deviceIdKey, devices.get(0).getId());
        for (int i = 0; i < devices.size(); i += 1) {
            MenuItem2 item = new MenuItem2();
            // deviceAttributes holds a JSON string that Gson parses into
            // DeviceNumberAndModelAttributes.
            String deviceAttribute = devices.get(i).getString("deviceAttributes");
            Gson gson = new Gson();
            DeviceNumberAndModelAttributes deviceAttrs;
            deviceAttrs = gson.fromJson(deviceAttribute, DeviceNumberAndModelAttributes.class);
            // A missing attribute string, a missing number or an empty number all show "Not
            // Available".
            if (deviceAttrs == null || deviceAttrs.getNumber() == null || deviceAttrs.getNumber().isEmpty()) {
                item.subtitle = "Not Available";
            } else {
                item.subtitle = deviceAttrs.getNumber();
            }
            item.title = devices.get(i).getName();
            item.id = devices.get(i).getId();
            // Remembers where the previously chosen device sits in the new list so updateVehicles
            // can select it again.
            if (item.id == selectedDeviceId) {
                selectedVehicleIndex = i;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * ConnectionListener callback; it does nothing here.
     */
    @Override
    public void onConnected() {

    }

    /**
     * Background loop that triggers a position fetch every pollInterval milliseconds. The loop
     * only sends messages; the network call and map updates run on the main thread.
     */
    public class PositionPoller implements Runnable {


        /**
         * Bound to the main looper, so fetchLatestPosition and its map work run on the UI thread.
         * Messages with any what other than 1 are ignored.
         */
        public Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                if (inputMessage.what == 1) {
                    fetchLatestPosition();
                }
            }
        };

        @Override
        public void run() {
            // Resets the fix count so this poller's first fix places a new marker.
            fixCount = 0;
            // a poller ends when another vehicle's poller replaces it
            while (!pollingStopped && thread == Thread.currentThread()) {
                // The first request goes out at once, before the first sleep.
                Message completeMessage = new Message();
                completeMessage.what = 1;
                handler.sendMessage(completeMessage);

                Log.d(logTag, "run: ");
                // stopPolling interrupts this sleep. The exception is caught and the loop checks
                // its conditions again, so a stopped poller exits on the next check.
                try {
                    Thread.sleep(pollInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the form with an existing geofence's values and keeps them as the baseline for the
     * no-changes check. The zone must start with a whole number followed by a space: "750 m" gives
     * radius 750. Any other format makes parseInt throw.
     */
    public void showGeofence(String name, String address, final String zone, String phone, boolean disabled, long id) {
        savedName = name;
        savedLocation = address;
        savedZone = zone;
        geofenceId = id;
        showEditMode();
        // Only the radius field is set here; the seek bar and the camera are not moved.
        radius = Integer.parseInt(zone.split(" ")[0]);

        nameText.setText(name);
        locationText.setText(address);
        zoneValueText.setText(zone);
        // Set last, so the floating button's next save updates this geofence instead of creating
        // one.
        editing = true;
    }

    /**
     * Switches to list mode. The plus icon set here is what onClick checks to open the form next
     * time.
     */
    public final void hideEditMode() {
        fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.plussign));
        // Item 0 of the options menu is the cancel action. It is dereferenced, so
        // onCreateOptionsMenu must have run first.
        optionsMenu.getItem(0).setVisible(false);
        // Puts the gradient back at the top edge; showEditMode moves it down 55 dp.
        FrameLayout.LayoutParams proba = new FrameLayout.LayoutParams(upperGradientView.getLayoutParams());
        proba.setMargins(0, 0, 0, 0);
        upperGradientView.setLayoutParams(proba);
        upToUpperView.setVisibility(View.INVISIBLE);
        crossButton.setVisibility(View.GONE);
        lowerLimitText.setVisibility(View.INVISIBLE);
        upperLimitText.setVisibility(View.INVISIBLE);

        nameText.setVisibility(View.INVISIBLE);
        locationText.setVisibility(View.INVISIBLE);
        zoneSeekBar.setVisibility(View.INVISIBLE);
        zoneValueText.setVisibility(View.INVISIBLE);
        // The centre pin hides with the form, since a centre only matters while editing.
        geofenceMarker.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches to form mode, shows the cancel action and the form fields, and sets the save icon
     * that makes onClick's next fab press a save.
     */
    public final void showEditMode() {
        fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.save_geofence));
        optionsMenu.getItem(0).setVisible(true);
        FrameLayout.LayoutParams proba = new FrameLayout.LayoutParams(upperGradientView.getLayoutParams());
        proba.setMargins(0, AppHelper.dpToPx(55), 0, 0);
        upperGradientView.setLayoutParams(proba);
        upToUpperView.setVisibility(View.VISIBLE);
        crossButton.setVisibility(View.VISIBLE);
        lowerLimitText.setVisibility(View.VISIBLE);
        upperLimitText.setVisibility(View.VISIBLE);

        nameText.setVisibility(View.VISIBLE);
        locationText.setVisibility(View.VISIBLE);
        zoneSeekBar.setVisibility(View.VISIBLE);
        zoneValueText.setVisibility(View.VISIBLE);
        geofenceMarker.setVisibility(View.VISIBLE);
    }

    /**
     * Fixed pin over the map centre; its position is the centre a saved geofence takes.
     */
    public ImageView geofenceMarker;

    /**
     * Binds the views, sets up the Places client and autocomplete, and starts loading vehicles.
     * The map is requested asynchronously, so map can still be null when early callbacks run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence_listing);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_button));
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon.setColorFilter(ContextCompat.getColor(this, R.color.cool_grey_two), PorterDuff.Mode.SRC_ATOP);
            }
        }

        setTitle("");
        // Demo mode comes from a preference flag and decides the vehicle source below.
        noDevicesOwned = getSharedPreferences("APP SHAREDPREF", MODE_PRIVATE).getBoolean(AppConstants.isItDemoKey, false);

        // Retry dialogs report back to this activity unless a listener was already set.
        if (fallbackListener == null) {
            fallbackListener = this;
        }
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage(getString(R.string.loading_safezones));
        progressDialog.setCancelable(false);
        // Restores the last chosen device before any vehicle list arrives.
        selectedDeviceId = AppHelper.getLong(this, AppConstants.deviceIdKey);
        upToUpperView = (View) findViewById(R.id.up_to_upper_id);
        upperGradientView = (View) findViewById(R.id.upper_gradient_view);
        geofenceMarker = (ImageView) findViewById(R.id.geofence_marker);

        upperLimitText = (TextView) findViewById(R.id.upper_limit_textview);
        lowerLimitText = (TextView) findViewById(R.id.lower_limit_textview);
        zoneValueText = (TextView) findViewById(R.id.zone_value);
        crossButton = (ImageView) findViewById(R.id.cross_id);
        locationText = (AutoCompleteTextView) findViewById(R.id.geofence_location_id);
        nameText = (TextView) findViewById(R.id.geofence_name_id);
        currentLocationButton = (ImageView) findViewById(R.id.vehicle_current_location);
        geofenceListView = (RecyclerView) findViewById(R.id.geofence_listing_view);
        zoneSeekBar = (AppCompatSeekBar) findViewById(R.id.zone_seekbar);
        vehicleSpinner = (AppCompatSpinner) findViewById(R.id.geofence_vehicles_listing_spinner);
        getPreferences(MODE_PRIVATE);
        zoneSeekBar.getThumb().setColorFilter(ContextCompat.getColor(this, R.color.seafoam_blue), PorterDuff.Mode.SRC_IN);
        zoneSeekBar.setOnSeekBarChangeListener(this);
        // enableAutoManage ties the Places client's connect and disconnect to this activity's
        // lifecycle; this activity receives connection failures.
        GoogleApiClient.Builder bj = new GoogleApiClient.Builder(this);
        apiClient = bj.enableAutoManage(this, 0, this).addApi(Places.GEO_DATA_API).build();

        currentLocationButton.setOnClickListener(this);

        locationText.setOnItemClickListener(this);
        locationText.setOnClickListener(this);
        // Suggestions are limited to the country code "IN" and to the AppConstants.INDIA_BOUNDS
        // area.
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(1005)
                .setCountry("IN")
                .build();
        placesAdapter = new PlaceAutocompleteAdapter(this, apiClient, AppConstants.INDIA_BOUNDS, typeFilter);
        locationText.setAdapter(placesAdapter);
        // Shown before loading starts; the list callbacks dismiss it.
        showProgress();
        vehicleSpinner.setOnItemSelectedListener(this);
        crossButton.setOnClickListener(this);
        // Demo mode skips the server and shows fixed vehicles. Otherwise the stored authorization
        // is loaded into Strings.authorization before the vehicle list request that uses it.
        if (noDevicesOwned) {
            Toast.makeText(GeofenceActivity.this, getString(R.string.you_have_not_bought_any_device), Toast.LENGTH_LONG).show();
            showVehicles(createDemoVehicles());
        } else {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS);
            httpClient.addInterceptor(loggingInterceptor);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.tracker.example:8082/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
            ApiService service = retrofit.create(ApiService.class);
            Strings.authorization = AppHelper.getString(this, AppConstants.authorizationKey);
            service.getVehiclesList(Strings.authorization).enqueue(new DeviceListCallback(this));
        }
        labelViewButton = (ImageView) findViewById(R.id.label_view);
        labelViewButton.setOnClickListener(this);
        // The map arrives later through onMapReady.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.geofence_listing_map);
        mapFragment.getMapAsync(this);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
    }

    /**
     * Inflates the menu and keeps a reference for the edit-mode switches. Item 0 starts hidden
     * because the screen opens in list mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.geofence_listing_menu, menu);
        optionsMenu = menu;
        optionsMenu.getItem(0).setVisible(false);
        return true;
    }

    /**
     * Returns the chosen spinner position to the caller and stops the poller before closing.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent().putExtra(AppConstants.lastSelectedIndexKey, selectedPosition);
        setResult(RESULT_OK, intent);
        stopPolling();
        finish();
        super.onBackPressed();
    }

    /**
     * Stops the poller and closes the progress dialog, so neither outlives the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPolling();
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Zone label saved by showGeofence, such as "500 m", for the no-changes check.
     */
    public String savedZone;

    /**
     * Reloads the geofences each time the screen comes to the foreground, which also clears the
     * map.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshGeofenceList();
    }

    /**
     * Sets the stop flag and then interrupts the sleeping poller, so it exits without waiting out
     * the rest of pollInterval.
     */
    public final void stopPolling() {
        pollingStopped = true;
        if (thread != null && !thread.isInterrupted()) {
            thread.interrupt();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows the dialog only when it is not already up, so repeated calls are harmless.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Empties the location search each time the screen starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        locationText.setText("");
    }

    /**
     * Loads the selected vehicle's geofences, draws them and fills the list. A response that
     * arrives after a different vehicle was chosen is dropped.
     */
    public void refreshGeofenceList() {
        showProgress();
        Log.d(logTag, "callGeofenceListingApi: called");
        if (map != null) {
            map.clear();
        }
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        httpClient.addInterceptor(loggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.tracker.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        // Captures the id at request time so onResponse can tell whether the selection changed
        // meanwhile.
        final long deviceId = selectedDeviceId;
        Call<List<Geofence>> call = service.getGeofencesList(Strings.authorization, deviceId);
        call.enqueue(new Callback<List<Geofence>>() {
            @Override
            public void onResponse(@NonNull Call<List<Geofence>> call, @NonNull Response<List<Geofence>> response) {
                if (deviceId != selectedDeviceId) {
                    return; // another vehicle was chosen since; its own list is on its way
                }
                // On a parse error or a non-success code the dialog is closed and the old list
                // stays. A network failure opens the retry dialog.
                if (response.isSuccessful()) {
                    try {
                        List<DeviceInfo> listItems = buildGeofenceItems(response.body());
                        showGeofenceListing(listItems);
                    } catch (ParseException e) {
                        dismissProgress();
                        Log.d("Unable to parse", e.toString());
                    }
                } else {
                    dismissProgress();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Geofence>> call, @NonNull Throwable t) {
                AppHelper.logError(t, getClass().getSimpleName());
                dismissProgress();
                AppHelper.showRetryDialog(GeofenceActivity.this, fallbackListener);
            }
        });
    }


    /**
     * Puts the geofence items into a horizontal RecyclerView and closes the progress dialog. The
     * map is passed to the list adapter as well.
     */
    public final void showGeofenceListing(List<DeviceInfo> items) {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        GeofenceListAdapter productsAdapter = new GeofenceListAdapter(this, items, map);
        geofenceListView.setAdapter(productsAdapter);
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);

        geofenceListView.setLayoutManager(llm);

        dismissProgress();
    }

    /**
     * Same reload as refreshGeofenceList, without the stale-response check, then zooms to the
     * given area. The zoom runs after buildGeofenceItems, so it replaces that method's zoom-12
     * jump to the first geofence.
     */
    public void refreshGeofences(GeoArea area) {
        showProgress();
        if (map != null) {
            map.clear();
        }
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        httpClient.addInterceptor(loggingInterceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.tracker.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        // Uses selectedDeviceId as read when the request is built.
        Call<List<Geofence>> call = service.getGeofencesList(Strings.authorization, selectedDeviceId);
        call.enqueue(new Callback<List<Geofence>>() {
            @Override
            public void onResponse(@NonNull Call<List<Geofence>> call, @NonNull Response<List<Geofence>> response) {
                if (response.isSuccessful()) {
                    try {
                        List<DeviceInfo> listItems = buildGeofenceItems(response.body());
                        showGeofenceListing(listItems);
                    } catch (ParseException e) {
                        Log.d("Unable to parse", e.toString());
                        dismissProgress();
                    }
                    // Runs after a parse failure too, as long as the response succeeded.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(area.latitude, area.longitude), AppHelper.zoomFor(area.radius)));
                } else {
                    dismissProgress();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Geofence>> call, @NonNull Throwable t) {
                AppHelper.logError(t, getClass().getSimpleName());
                dismissProgress();
                AppHelper.showRetryDialog(GeofenceActivity.this, fallbackListener);
            }
        });
    }

    /**
     * Safe to call when the dialog is already closed.
     */
    public final void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * Returning false keeps the map's default marker tap handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Both info window methods return null, so the map draws its default info window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Turns server geofences into list items and draws each one as a circle on the map. DeviceInfo
     * fields hold geofence values: timestamp holds the id, online holds the enabled flag, token
     * the description and address the area string. A ParseException is passed to the callers,
     * which close the dialog and log it.
     */
    public final List<DeviceInfo> buildGeofenceItems(List<Geofence> list) throws ParseException {
        List<DeviceInfo> listItems = new ArrayList<>();
        TextView noView = (TextView) findViewById(R.id.no_geofence);
        // An empty list shows the no-geofence text, hides the list, closes the dialog and returns
        // an empty list.
        if (list.size() == 0) {
            dismissProgress();
            noView.setVisibility(View.VISIBLE);
            geofenceListView.setVisibility(View.GONE);
        } else {
            geofenceListView.setVisibility(View.VISIBLE);
            noView.setVisibility(View.GONE);
            int count = 0;
            for (int i = 0; i < list.size(); i += 1) {
                // Null entries and any geofence named "Antitheft", in any letter case, are left
                // out of both the map and the list.
                if (list.get(i) != null && (!list.get(i).getName().equalsIgnoreCase("Antitheft"))) {

                    // Only the first kept geofence moves the camera, at zoom 12.
                    if (count == 0) {
                        String areaString = list.get(i).getArea();
                        GeoArea area = new GeoArea(areaString);
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(area.latitude, area.longitude), 12));
                        count += 1;
                    }
                    DeviceInfo menuItem = new DeviceInfo();
                    menuItem.name = list.get(i).getName();
                    menuItem.timestamp = list.get(i).getId();
                    Log.d(logTag, "prepareGeofenceList: " + menuItem.timestamp);
                    menuItem.online = list.get(i).isEnabled();
                    menuItem.token = list.get(i).getDescription();
                    menuItem.address = list.get(i).getArea();
                    String areaString1 = list.get(i).getArea();
                    GeoArea area1 = new GeoArea(areaString1);
                    LatLng latLng = new LatLng(area1.latitude, area1.longitude);
                    // The area string is parsed again for the centre and radius of the drawn
                    // circle.
                    float radius = (float) area1.radius;
                    CircleOptions options;
                    // Enabled geofences use the same seafoam colours as the edit preview; disabled
                    // ones are drawn in grey.
                    if (menuItem.online) {
                        options = new CircleOptions()
                                .center(latLng)
                                .strokeWidth(3)
                                .strokeColor(ContextCompat.getColor(this, R.color.seafoam_blue_stroke_body))
                                .fillColor(ContextCompat.getColor(this, R.color.seafoam_blue_trans))
                                .radius(radius);
                    } else {
                        options = new CircleOptions()
                                .center(latLng)
                                .strokeWidth(3)
                                .strokeColor(ContextCompat.getColor(this, R.color.greyish))
                                .fillColor(ContextCompat.getColor(this, R.color.grey))
                                .radius(radius);
                    }
                    map.addCircle(options);
                    listItems.add(menuItem);
                }
            }
        }
        return listItems;
    }
}
