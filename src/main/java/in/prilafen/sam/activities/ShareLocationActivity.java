/*
 * Screen for sharing a chosen vehicle with other users. onCreate loads the saved token into the
 * static Strings.authorization and requests the vehicle list through ShareLocationCallback.
 * Choosing a vehicle in the spinner sets selectedVehicle and calls loadPermissions, which fills
 * PermissionAdapter with that vehicle's viewers. The add dialog and the delete chain both send a
 * request and call loadPermissions again on a 200, so the list always comes from the server. Every
 * request reads the token from the static field, so it must be set before any of them runs.
 */
package in.prilafen.sam.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.content.ContextCompat;

import in.prilafen.sam.rest.ServiceFactory;
import in.prilafen.sam.utils.AppHelper;

import app.callback.ShareLocationCallback;
import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;
import c.a.a.model.MenuItem2;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.cyleto.prilafen.R;

import okhttp3.OkHttpClient;

import in.prilafen.sam.model.ApiDevice;
import in.prilafen.sam.model.DeviceAttributesModel;
import in.prilafen.sam.model.DeviceNumberAndModelAttributes;
import in.prilafen.sam.model.TrackingPermission;
import in.prilafen.sam.rest.ApiService;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShareLocationActivity extends AppCompatActivity {
    /**
     * Stays null until the spinner reports a selection; adding a viewer and loading viewers both
     * do nothing while it is null.
     */
    public MenuItem2 selectedVehicle = null;
    /**
     * Nothing in this class assigns it. Spinner positions index straight into it, so its order
     * must match the spinner's items.
     */
    public List<MenuItem2> vehicles = null;

    public AppCompatSpinner vehicleSpinner;
    public ListView permissionList;
    public PermissionAdapter permissionAdapter;
    /**
     * Shown only after a successful load returns an empty list.
     */
    public View noUserView;
    public TextView listHeading;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_location);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Shows the up arrow with the app's own drawable, tinted grey; SRC_ATOP keeps the icon's
        // shape and replaces its colour.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_button));
            Drawable icon = toolbar.getNavigationIcon();
            if (icon != null) {
                icon.setColorFilter(ContextCompat.getColor(this, R.color.cool_grey_two), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Clears the default title so the toolbar shows no text.
        setTitle("");
        vehicleSpinner = (AppCompatSpinner) findViewById(R.id.vehicles_listing_spinner);
        permissionList = (ListView) findViewById(R.id.permission_list);
        permissionAdapter = new PermissionAdapter(this);
        permissionList.setAdapter(permissionAdapter);
        noUserView = findViewById(R.id.no_user_view);
        listHeading = (TextView) findViewById(R.id.list_heading);
        FloatingActionButton addUserButton = (FloatingActionButton) findViewById(R.id.add_number2);
        addUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddUserDialog();
            }
        });

        // The selection listener is set before the vehicle request is sent, so it is in place when
        // results arrive.
        setupVehicleSpinner();

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        ApiService apiService = ServiceFactory.createService(
                ServiceFactory.buildRetrofit(
                        "https://api.example:8082/api/",
                        ServiceFactory.buildClient(clientBuilder.interceptors(), interceptor, clientBuilder)),
                ApiService.class);

        // The token is copied from stored preferences into the static field before the first
        // request; every later call from this screen and its delete listeners reads it there.
        Strings.authorization = AppHelper.getString(this, AppConstants.authorizationKey);

        apiService.getVehiclesList(Strings.authorization).enqueue(new ShareLocationCallback(this));
    }

    public void showAddUserDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        // Inflated with no parent because the dialog supplies its own container.
        final View addNumberDialogLayout = inflater.inflate(R.layout.dialog_add_tracking_user, null);

        final EditText phoneNumberField = (EditText) addNumberDialogLayout.findViewById(R.id.phone_number_field);
        phoneNumberField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Whenever the number field gains or loses focus, the window is asked to keep the
                // soft keyboard hidden.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        });

        dialogBuilder.setView(addNumberDialogLayout)
                .setPositiveButton("ADD", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        // With no vehicle chosen, ADD just closes the dialog and sends nothing.
                        if (selectedVehicle == null)
                            return;
                        TrackingPermission permission = new TrackingPermission();
                        permission.setDeviceId(selectedVehicle.id);
                        permission.setOwnerId(AppConstants.userId);
                        // The typed text goes into viewerEmail exactly as entered, including an
                        // empty string.
                        permission.setViewerEmail(phoneNumberField.getText().toString());

                        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
                        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
                        ApiService apiService = ServiceFactory.createService(
                                ServiceFactory.buildRetrofit(
                                        "https://api.example:8082/api/",
                                        ServiceFactory.buildClient(clientBuilder.interceptors(), interceptor, clientBuilder)),
                                ApiService.class);

                        apiService.postPermission(Strings.authorization, permission).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                Log.d("Add User Request Url: ", call.request().url().toString());
                                // 200 reloads the list. 400 checks the error body for a known
                                // phrase to show a specific message. Every other status, and a
                                // network failure, shows the generic retry toast.
                                if (response.code() == 200) {
                                    loadPermissions();
                                } else if (response.code() == 400) {
                                    if (response.errorBody().byteStream() != null &&
                                            new Scanner(response.errorBody().byteStream()).findWithinHorizon("such phone number", 0) != null) {
                                        Toast.makeText(ShareLocationActivity.this, "This phone number is not yet registered", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ShareLocationActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(ShareLocationActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                AppHelper.logError(t, this.getClass().getSimpleName());
                                Toast.makeText(ShareLocationActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    public void setupVehicleSpinner() {
        vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A selection that arrives before vehicles is set is logged to Crashlytics and
                // otherwise ignored.
                if (vehicles == null) {
                    Crashlytics.log("Null Vehicle List");
                    return;
                }

                // Position i is used directly as the list index; for example, the third spinner
                // row selects vehicles.get(2).
                selectedVehicle = vehicles.get(i);
                ((TextView) view.findViewById(R.id.vehicle_name)).setTextColor(ContextCompat.getColor(ShareLocationActivity.this, R.color.black));
                ((TextView) view.findViewById(R.id.vehicle_number)).setTextColor(ContextCompat.getColor(ShareLocationActivity.this, R.color.black));

                // Every selection, including reselection after the spinner is refilled, triggers a
                // fresh viewer request.
                loadPermissions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public void loadPermissions() {
        // The client is built before the null check below, so a call with no vehicle chosen builds
        // it and then returns without sending anything.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        ApiService apiService = ServiceFactory.createService(
                ServiceFactory.buildRetrofit(
                        "https://api.example:8082/api/",
                        ServiceFactory.buildClient(clientBuilder.interceptors(), interceptor, clientBuilder)),
                ApiService.class);

        if (selectedVehicle == null)
            return;

        apiService.getDeviceViewers(Strings.authorization, selectedVehicle.id).enqueue(new Callback<List<TrackingPermission>>() {
            @Override
            public void onResponse(Call<List<TrackingPermission>> call, Response<List<TrackingPermission>> response) {
                Log.d("", "");
                // A non-200 reply leaves both the list and the empty-state view unchanged.
                if (response.code() == 200) {
                    // The empty-state view is toggled from the size, and the list is replaced in
                    // either case; for example, 0 results shows noUserView over an emptied list.
                    if (response.body().size() > 0) {
                        noUserView.setVisibility(View.GONE);
                    } else {
                        noUserView.setVisibility(View.VISIBLE);
                    }
                    permissionAdapter.permissions = response.body();
                    permissionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<TrackingPermission>> call, Throwable t) {
                AppHelper.logError(t, this.getClass().getSimpleName());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow closes this screen.
            finish();
        }
        // Returns true for every item, so no menu item is passed on to the superclass.
        return true;
    }

    /**
     * Binds the activity's viewer list to permission_item rows; each row shows the viewer's
     * contact and name and a delete icon.
     */
    public class PermissionAdapter extends BaseAdapter {

        /**
         * Null until the first successful load; getCount reports 0 until then, so the list draws
         * no rows.
         */
        public List<TrackingPermission> permissions = null;
        public LayoutInflater inflater = null;

        // Enclosing activity, reached by the delete listeners
        final ShareLocationActivity activity = ShareLocationActivity.this;

        public PermissionAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (permissions != null)
                return permissions.size();
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return permissions.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is the item's hash code rather than its position.
            return permissions.get(i).hashCode();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A row view is inflated only when no recycled one is passed in; the holder cached in
            // the view's tag avoids repeated findViewById calls.
            if (view == null) {
                view = inflater.inflate(R.layout.permission_item, null);
                holder = new ViewHolder();
                holder.viewerNumberView = (TextView) view.findViewById(R.id.viewer_number);
                holder.deleteView = (ImageView) view.findViewById(R.id.delete_permission);
                holder.viewerNameView = (TextView) view.findViewById(R.id.viewer_name);
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            holder.viewerNumberView.setText(permissions.get(i).viewerEmail);
            holder.viewerNameView.setText(permissions.get(i).viewerName);
            // A new listener is bound on every call, so a recycled row deletes the item at its
            // current position, not the one it showed before.
            holder.deleteView.setOnClickListener(new DeleteClickListener(this, i));
            return view;
        }

        /**
         * Holds the row's child views so they are looked up once per inflated row.
         */
        public class ViewHolder {
            public TextView viewerNumberView;
            public TextView viewerNameView;
            public ImageView deleteView;
        }
    }

    /**
     * Raw-typed static bridge to toVehicles; the list elements are assumed to be ApiDevice and the
     * result holds MenuItem2 objects.
     */
    public static List vehiclesFrom(ShareLocationActivity activity, List list) {
        return activity.toVehicles(list);
    }

    /**
     * Each device's attribute string is parsed as JSON into DeviceAttributesModel, and that
     * model's own attribute string is parsed again for the number. An empty input list gives an
     * empty result.
     */
    public final List<MenuItem2> toVehicles(final List<ApiDevice> listVM) {
        List<MenuItem2> vehicles = new ArrayList<MenuItem2>();
        for (int i = 0; i < listVM.size(); i++) {
            MenuItem2 vehicle = new MenuItem2();
            Gson gs = new Gson();
            DeviceAttributesModel attributes = gs.fromJson(listVM.get(i).getDeviceAttributes(), DeviceAttributesModel.class);
            DeviceNumberAndModelAttributes deviceAttributes = gs.fromJson(attributes.getDeviceAttributes(), DeviceNumberAndModelAttributes.class);

            // A missing inner object, a null number or an empty number all give the subtitle "Not
            // Available"; for example, a number of "" shows that text.
            if (deviceAttributes != null && deviceAttributes.getNumber() != null
                    && !deviceAttributes.getNumber().isEmpty())
                vehicle.subtitle = deviceAttributes.getNumber();
            else
                vehicle.subtitle = "Not Available";

            vehicle.title = listVM.get(i).getName();
            // The id copied here is what selectedVehicle.id later sends to the viewer and add
            // requests.
            vehicle.id = listVM.get(i).getId();

            vehicles.add(vehicle);

        }
        return vehicles;
    }
}
