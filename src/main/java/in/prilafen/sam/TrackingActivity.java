/*
 * Shows a spinner of the viewer's vehicles and tracks the chosen one on an embedded map fragment.
 * onCreate sets up the toolbar and calls loadVehicles, which wires the spinner, requests the
 * device list with the stored authorization and hands the response to VehicleListCallback while a
 * progress dialog shows. toVehicles turns API devices into spinner items. The spinner's selection
 * listener stops current tracking, passes the chosen item from devices to TrackingMapFragment,
 * dismisses the dialog and saves the position. showNotFoundDialog shows a one-button dialog that
 * closes the activity.
 */
package in.prilafen.sam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import in.prilafen.sam.utils.AppHelper;

import app.net.callbacks.VehicleListCallback;
import app.geofence.ui.GeofenceAdapter;
import c.a.a.constants.Strings;
import c.a.a.constants.AppConstants;
import c.a.a.model.MenuItem2;

import com.google.gson.Gson;
import com.cyleto.prilafen.R;

import in.prilafen.sam.model.ApiDevice;
import in.prilafen.sam.model.DeviceAttributesModel;
import in.prilafen.sam.model.DeviceNumberAndModelAttributes;
import in.prilafen.sam.rest.ApiService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TrackingActivity extends AppCompatActivity implements TrackingMapFragment.OnFragmentInteractionListener {
    /**
     * Last item picked in the spinner; stays null until a selection falls within devices.
     */
    public MenuItem2 selectedDevice = null;

    // vehicle device data parameters
    public List<MenuItem2> devices = null;
    public GeofenceAdapter vehicleAdapter;
    public AppCompatSpinner vehiclesSpinner;
    /**
     * Looked up at the end of loadVehicles and read by the spinner's selection listener.
     */
    public TrackingMapFragment trackingMapFragment;

    @Override
    public void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so the default font from the application setup
        // applies to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The spinner and its listener are set up before the request goes out. The fragment lookup
     * after enqueue still happens before the callback runs, because Retrofit delivers the callback
     * later on the main thread.
     */
    public void loadVehicles() {
        vehiclesSpinner = (AppCompatSpinner) findViewById(R.id.vehicles_listing_spinner);
        setupSpinner();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.tracker.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        // Refreshes the shared static header value from preferences before it is used for the
        // device request.
        Strings.authorization = AppHelper.getString(this, AppConstants.authorizationKey);
        Call<List<ApiDevice>> call = service.getViewerDevices(Strings.authorization);
        // The dialog stays up until the selection listener dismisses it, once a device has been
        // passed to the map fragment.
        AppHelper.showProgressDialog(this);
        call.enqueue(new VehicleListCallback(this));
        trackingMapFragment = (TrackingMapFragment) getSupportFragmentManager().findFragmentById(R.id.tracking_map_fragment);
    }

    /**
     * Device attributes are JSON nested twice: the API device's attribute string is parsed into
     * DeviceAttributesModel, whose own attribute field is again a JSON string holding the number.
     * For example, an inner object with an empty or absent number gives subtitle Not Available.
     * count holds the markerPosition integer. Output order matches input, and empty input gives an
     * empty list.
     */
    public final List<MenuItem2> toVehicles(List<ApiDevice> apiVehicles) {
        List<MenuItem2> vehicles = new ArrayList<>();
        for (int i = 0; i < apiVehicles.size(); i++) {
            MenuItem2 vehicle = new MenuItem2();
            String devInfo = apiVehicles.get(i).getDeviceAttributes();
            Gson gson = new Gson();
            DeviceAttributesModel deviceAttributesModel = gson.fromJson(devInfo, DeviceAttributesModel.class);
            String devNum = deviceAttributesModel.getDeviceAttributes();
            DeviceNumberAndModelAttributes devNumModel = gson.fromJson(devNum, DeviceNumberAndModelAttributes.class);
            if (devNumModel == null || devNumModel.getNumber() == null || devNumModel.getNumber().isEmpty()) {
                vehicle.subtitle = "Not Available";
            } else {
                vehicle.subtitle = devNumModel.getNumber();
            }
            vehicle.title = apiVehicles.get(i).getName();
            vehicle.id = apiVehicles.get(i).getId();
            vehicle.count = apiVehicles.get(i).getInteger("markerPosition");
            vehicles.add(vehicle);
        }
        return vehicles;
    }

    public void setupSpinner() {
        /** vehicle dropdown spinner code block **/
        vehiclesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Ends tracking of the previous vehicle before a new one is chosen.
                trackingMapFragment.stopTracking();

                // With devices still null or the position past its end, selectedDevice stays
                // unchanged, but the row is still recoloured and the position still saved.
                if (devices != null && position < devices.size()) {
                    selectedDevice = devices.get(position);
                    if (trackingMapFragment != null) {
                        AppHelper.dismissProgressDialog();
                        trackingMapFragment.setVehicle(selectedDevice);
                    }
                }
                // Only rows that contain both the name and number views are recoloured black.
                if (view.findViewById(R.id.vehicle_name) != null && view.findViewById(R.id.vehicle_number) != null) {
                    ((TextView) view.findViewById(R.id.vehicle_name)).setTextColor(ContextCompat.getColor(TrackingActivity.this, R.color.black));
                    ((TextView) view.findViewById(R.id.vehicle_number)).setTextColor(ContextCompat.getColor(TrackingActivity.this, R.color.black));
                }
                // The position is saved for every selection, including ones that did not match an
                // entry in devices.
                AppHelper.putInt(TrackingActivity.this, AppConstants.selectedItemNumberKey, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Not cancelable, so back press cannot close it; the only exit is Ok, which dismisses the
     * dialog and finishes the activity, and the second option is hidden.
     */
    public final void showNotFoundDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.informative_dialog_layout);
        dialog.setCancelable(false);

        TextView desc = (TextView) dialog.findViewById(R.id.informative_desc);
        desc.setText("Please ask the vehicle owner to add your registered mobile number to share their vehicle location.\nMenu > Share Location > Add Button. ");
        TextView title = (TextView) dialog.findViewById(R.id.informative_title);
        title.setText("Shared vehicle not found");
        Button yesButton = (Button) dialog.findViewById(R.id.informative_yes_option);
        yesButton.setText("Ok");
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.findViewById(R.id.informative_no_option).setVisibility(View.GONE);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tracking);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The back icon is set and tinted only when an action bar exists, because
        // getNavigationIcon can return null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_button));
            Drawable backButton = toolbar.getNavigationIcon();
            if (backButton != null)
                backButton.setColorFilter(ContextCompat.getColor(this, R.color.cool_grey_two), PorterDuff.Mode.SRC_ATOP);
        }
        // Empty title, so only the spinner and back icon show in the toolbar.
        setTitle("");
        loadVehicles();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity; true is returned for every item, so no selection reaches the
        // superclass handling.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }
}
