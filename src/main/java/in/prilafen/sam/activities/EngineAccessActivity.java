/*
 * Lets the user pick one of their tracked vehicles and switch its engine off or back on by sending
 * a remote command. On create, the activity either fills the spinner with two built-in demo rows
 * or calls loadVehicles, which fetches the device list and passes it through toVehicleItems into
 * populateVehicleSpinner. Selecting a row stores that device id in preferences and requests its
 * engine status. Toggling the switch opens a password dialog, and its confirm button calls
 * sendEngineCommand with Base64-encoded credentials. The switch state, the stored device id and
 * the engineDialog field are shared across these steps, and restoreSwitchState reverts a toggle
 * when the command is cancelled, rejected or fails.
 */
package in.prilafen.sam.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import app.geofence.ui.GeofenceAdapter;
import app.callback.EngineStatusCallback;
import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;
import c.a.a.listener.ConnectionListener;
import c.a.a.model.MenuItem2;

import com.google.gson.Gson;
import com.cyleto.prilafen.R;

import in.prilafen.sam.model.ApiDevice;
import in.prilafen.sam.model.DeviceAttributesModel;
import in.prilafen.sam.model.DeviceNumberAndModelAttributes;
import in.prilafen.sam.model.EngineStatus;
import in.prilafen.sam.rest.ApiService;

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

public class EngineAccessActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener, ConnectionListener {

    public String TAG = "EngineAccessActivity";
    /**
     * Read from shared preferences in onCreate. When true, no vehicle list or status request is
     * made, and a switch toggle only shows the no-devices dialog.
     */
    public boolean demoMode = false;
    public Spinner vehicleSpinner;
    public GeofenceAdapter vehicleAdapter;
    public Switch engineSwitch;
    /**
     * Holds the index last written by the demo loop in onCreate; the spinner selects this row
     * after the demo adapter is set.
     */
    public int defaultPosition;
    /**
     * Device list returned by loadVehicles, in the same order as the spinner rows, so
     * onItemSelected can map a spinner position back to a device id.
     */
    public List<ApiDevice> vehicles;
    /**
     * Holds the dialog from the latest showConfirmDialog call. The command callbacks dismiss or
     * cancel the dialog through this field.
     */
    public Dialog engineDialog;
    public EditText passwordEditText;
    public TextView smallEngineOnText;
    public TextView largeEngineOnText;
    public TextView smallEngineOffText;
    public TextView largeEngineOffText;
    public TextView dialogTitle;
    /**
     * Row whose id matches the stored device id, set by toVehicleItems and applied as the spinner
     * selection in populateVehicleSpinner.
     */
    public int selectedVehicleIndex;
    /**
     * Works as a two-state flag for password visibility: 0 means hidden and 1 means shown. It is
     * reset to 0 each time a confirmation dialog is built.
     */
    public int passwordShownCount;
    public TextView showPasswordText;
    /**
     * Last spinner position chosen outside demo mode. It is handed back to the caller as the
     * result extra on back or up navigation.
     */
    public int selectedPosition;
    /**
     * Listener given to the retry dialog. It is set to this activity, whose onConnected reloads
     * the vehicle list.
     */
    public ConnectionListener retryListener;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its custom fonts to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engine_access);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The navigation icon is replaced with the back drawable only when an action bar is
            // present.
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_button));
        }
        // An empty title keeps the toolbar from showing the activity label.
        setTitle("");
        vehicleSpinner = (Spinner) findViewById(R.id.engine_access_spinner);
        engineSwitch = (Switch) findViewById(R.id.engine_access_switch);
        smallEngineOnText = (TextView) findViewById(R.id.small_engine_on_text);
        largeEngineOnText = (TextView) findViewById(R.id.large_engine_on_text);
        smallEngineOffText = (TextView) findViewById(R.id.small_engine_off_text);
        largeEngineOffText = (TextView) findViewById(R.id.large_engine_off_text);
        passwordShownCount = 0;
        // A missing flag reads as false, so by default the activity loads real vehicles from the
        // server.
        demoMode = getSharedPreferences("APP SHAREDPREF", Context.MODE_PRIVATE).getBoolean(AppConstants.isItDemoKey, false);
        if (demoMode) {
            Toast.makeText(this, getString(R.string.you_have_not_bought_any_device), Toast.LENGTH_LONG).show();
            AppHelper.showNoDevicesDialog(this);
            List<MenuItem2> items = new ArrayList<>();
            Drawable[] drawables = {ContextCompat.getDrawable(this, R.drawable.ic_democar),
                    ContextCompat.getDrawable(this, R.drawable.bajaj_pulsar)};
            String[] names = {"Demo Car", "Demo Bike"};
            String[] vehicleNumbers = {"DL 12C 1234", "HR 13C 3421"};
            MenuItem2 item;
            // Builds the two fixed demo rows, and each row gets id 5. After the loop,
            // defaultPosition holds 1, so the second entry, Demo Bike, is the one selected.
            for (int i = 0; i < 2; i++) {

                item = new MenuItem2();
                item.subtitle = vehicleNumbers[i];
                item.title = names[i];
                item.icon = drawables[i];
                defaultPosition = i;
                item.id = 5L;
                items.add(item);
            }
            vehicleAdapter = new GeofenceAdapter(this, R.layout.vehicle_list_item, items);
            vehicleSpinner.setAdapter(vehicleAdapter);
            vehicleSpinner.setSelection(defaultPosition);
            // Demo mode puts a fixed authorization value into the shared Strings field in place of
            // the stored one.
            Strings.authorization = "YWRtaW46YWRtaW4=";
        } else {
            loadVehicles();
        }

        // The retry dialogs in loadVehicles and sendEngineCommand call back into this activity
        // through onConnected.
        if (retryListener == null)
            retryListener = this;
        // This is the same switch listener that restoreSwitchState detaches and reattaches around
        // its own setChecked calls.
        engineSwitch.setOnCheckedChangeListener(this);
        vehicleSpinner.setOnItemSelectedListener(this);
    }

    /**
     * this method is used to fetch vehicle list from server
     */
    public final void loadVehicles() {
        // The progress dialog is dismissed in populateVehicleSpinner after a successful reply, or
        // in the non-200 branch below.
        AppHelper.showProgressDialog(this);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Each request builds its own client, with 30-second connect and read timeouts and basic
        // logging of the request and response lines.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.addInterceptor(loggingInterceptor);
        ApiService service = new Retrofit.Builder()
                .baseUrl("https://api.tracker.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build()
                .create(ApiService.class);
        // The stored authorization value is copied into the shared Strings field. onItemSelected
        // reuses it later for the engine status request.
        Strings.authorization = AppHelper.getString(this, AppConstants.authorizationKey);

        Call<List<ApiDevice>> vehicleCall = service.getVehiclesList(Strings.authorization);
        vehicleCall.enqueue(new Callback<List<ApiDevice>>() {
            @Override
            public void onResponse(Call<List<ApiDevice>> call, Response<List<ApiDevice>> response) {
                // Only a successful reply with code 200 fills the spinner. Any other code shows a
                // toast and closes the progress dialog.
                if (response.isSuccessful() && 200 == response.code()) {
                    // The raw list is kept so that spinner positions can be mapped back to device
                    // ids in onItemSelected.
                    vehicles = response.body();
                    populateVehicleSpinner(toVehicleItems(response.body()));
                } else {
                    Toast.makeText(EngineAccessActivity.this, getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
                    AppHelper.dismissProgressDialog();
                }
            }


            @Override
            public void onFailure(Call<List<ApiDevice>> call, Throwable throwable) {
                AppHelper.logError(throwable, getClass().getSimpleName());
                // On a network failure the user can retry. Retrying calls onConnected, which runs
                // this load again.
                AppHelper.showRetryDialog(EngineAccessActivity.this, retryListener);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // In demo mode every row maps to device id 5, and no status request is sent.
        if (demoMode) {
            AppHelper.putLong(this, AppConstants.deviceIdKey, 5L);
            return;
        }
        // The chosen device id is saved so sendEngineCommand can target it and toVehicleItems can
        // preselect it on a later load.
        AppHelper.putLong(this, AppConstants.deviceIdKey, vehicles.get(position).getId());
        selectedPosition = position;
        long deviceId = vehicles.get(position).getId();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.addInterceptor(loggingInterceptor);
        ApiService service = new Retrofit.Builder()
                .baseUrl("https://api.tracker.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build()
                .create(ApiService.class);
        // Uses the authorization value that loadVehicles stored in Strings. The reply is handled
        // by EngineStatusCallback, which is given this activity.
        Call<EngineStatus> call = service.getEngineStatus(Strings.authorization, deviceId);
        call.enqueue(new EngineStatusCallback(this));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onBackPressed() {
        // Returns the last selected position to the caller under lastSelectedIndexKey. finish is
        // called before the default back handling runs.
        setResult(RESULT_OK, new Intent().putExtra(AppConstants.lastSelectedIndexKey, selectedPosition));
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow returns the same result as the back button.
            setResult(RESULT_OK, new Intent().putExtra(AppConstants.lastSelectedIndexKey, selectedPosition));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * this method displays vehicles list in spinner
     */
    public final void populateVehicleSpinner(List<MenuItem2> apiDevices) {
        // A new adapter replaces any earlier one, so a reload after a retry rebuilds the whole
        // list.
        GeofenceAdapter adapter = new GeofenceAdapter(this, R.layout.vehicle_list_item, apiDevices);
        vehicleSpinner.setAdapter(adapter);
        // toVehicleItems sets selectedVehicleIndex when a row's id matches the stored device id.
        // If no row matches, the field keeps its earlier value, which is 0 on the first load, so
        // the first row is selected.
        if (selectedVehicleIndex != -1)
            vehicleSpinner.setSelection(selectedVehicleIndex);
        AppHelper.dismissProgressDialog();

    }

    /**
     * This method converts api vehicles list to spinner vehicle list
     *
     * @param apiDeviceList api device list
     * @return vehicleItem list
     */
    public final List<MenuItem2> toVehicleItems(List<ApiDevice> apiDeviceList) {
        List<MenuItem2> vehiclesListItems = new ArrayList<>();
        // Device id saved by an earlier selection in onItemSelected. It decides which row gets
        // preselected.
        long selectedId = AppHelper.getLong(this, AppConstants.deviceIdKey);
        for (int i = 0; i < apiDeviceList.size(); i++) {
            MenuItem2 vehicleListItem = new MenuItem2();
            Gson gson = new Gson();
            // The vehicle number is nested two levels deep. The device's attribute string is
            // parsed first, and then the attribute string inside that result is parsed again to
            // reach the number.
            DeviceAttributesModel attributes = gson.fromJson(apiDeviceList.get(i).getDeviceAttributes(), DeviceAttributesModel.class);
            DeviceNumberAndModelAttributes details = gson.fromJson(attributes.getDeviceAttributes(), DeviceNumberAndModelAttributes.class);
            // The number becomes the subtitle only when it is present and non-empty; otherwise the
            // row reads Not Available.
            if (details != null && details.getNumber() != null && !details.getNumber().isEmpty()) {
                vehicleListItem.subtitle = details.getNumber();
            } else
                vehicleListItem.subtitle = "Not Available";
            vehicleListItem.title = apiDeviceList.get(i).getName();
            vehicleListItem.id = apiDeviceList.get(i).getId();
            // For example, if the stored id is 42 and the third device has id 42,
            // selectedVehicleIndex becomes 2. When several devices share an id, the last match
            // wins.
            if (vehicleListItem.id == selectedId) {
                selectedVehicleIndex = i;
            }
            vehiclesListItems.add(vehicleListItem);
        }
        return vehiclesListItems;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Demo users cannot send commands, so a toggle only shows the no-devices dialog.
        if (demoMode) {
            AppHelper.showNoDevicesDialog(this);
        } else {
            // isChecked is passed on as isEngineOff: a checked switch means turn the engine off.
            // This matches showEngineOffLayout, which leaves the switch checked.
            showConfirmDialog(isChecked);
        }
    }

    /**
     * this method displays confirmation dialog for user
     *
     * @param isEngineOff true for engine off and vice-versa
     */
    public void showConfirmDialog(final Boolean isEngineOff) {
        engineDialog = new Dialog(this);
        // The dialog is not cancelable, so it closes only through its cancel button or the command
        // callbacks, and each of those paths either confirms or reverts the switch.
        engineDialog.setCancelable(false);
        engineDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        engineDialog.setContentView(R.layout.engine_on_off_dialog);
        dialogTitle = (TextView) engineDialog.findViewById(R.id.engine_dialog_title);
        Button cancelOption = (Button) engineDialog.findViewById(R.id.engine_cancel_button);
        Button confirmOption = (Button) engineDialog.findViewById(R.id.engine_confirm_button);
        // The title text and the confirm button colour follow the requested action.
        if (isEngineOff) {
            dialogTitle.setText(getString(R.string.do_you_want_to_turn_engine, "Off"));
            confirmOption.setTextColor(ContextCompat.getColor(this, R.color.salmon));
        } else {
            dialogTitle.setText(getString(R.string.do_you_want_to_turn_engine, "On"));
            confirmOption.setTextColor(ContextCompat.getColor(this, R.color.seafoam_blue));
        }

        passwordEditText = (EditText) engineDialog.findViewById(R.id.engine_verify_password);
        showPasswordText = (TextView) engineDialog.findViewById(R.id.show_password_text);
        showPasswordText.setOnClickListener(this);
        // The count is reset so that a fresh dialog starts hidden, and the first tap on show
        // reveals the password.
        passwordShownCount = 0;
        cancelOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling flips the switch back without firing onCheckedChanged again.
                restoreSwitchState(EngineAccessActivity.this);
                engineDialog.dismiss();
            }
        });
        confirmOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty password is caught here, and no request is sent.
                if (passwordEditText.getText().toString().isEmpty()) {
                    Toast.makeText(EngineAccessActivity.this, getString(R.string.please_enter_the_password), Toast.LENGTH_SHORT).show();
                } else {
                    // The credentials are built as the stored phone number, a colon, and the
                    // trimmed password. They are Base64-encoded, and trim then removes the line
                    // break that Base64.DEFAULT adds at the end.
                    String loginAttempt = AppHelper.getString(EngineAccessActivity.this, AppConstants.userPhoneNumberKey) +
                            ":" + passwordEditText.getText().toString().trim();
                    loginAttempt = Base64.encodeToString(loginAttempt.getBytes(), Base64.DEFAULT);
                    loginAttempt = loginAttempt.trim();
                    // The dialog stays open until the server replies, so the callbacks can still
                    // dismiss it.
                    sendEngineCommand(loginAttempt, isEngineOff);
                }
            }
        });

        engineDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the show/hide text in the dialog registers this activity as its click listener.
        if (v.getId() == R.id.show_password_text) {
            // Each tap flips the state: 0 reveals the password and sets the count to 1, and 1
            // hides it again and sets it back to 0.
            if (passwordShownCount == 0) {
                showPasswordText.setText(getString(R.string.hide));
                passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ++passwordShownCount;
            } else {
                --passwordShownCount;
                showPasswordText.setText(getString(R.string.show));
                passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    /**
     * this method sends the data to server for engine on/off
     *
     * @param loginAttempt Base64 encoded credentials
     * @param turnOff    true for engine turning off
     */
    public final void sendEngineCommand(String loginAttempt, final Boolean turnOff) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.addInterceptor(loggingInterceptor);
        ApiService apiService = new Retrofit.Builder()
                .baseUrl("https://api.tracker.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build()
                .create(ApiService.class);
        // Targets the device id that onItemSelected saved to preferences.
        long deviceId = AppHelper.getLong(EngineAccessActivity.this, AppConstants.deviceIdKey);
        EngineStatus engineStatus = new EngineStatus();
        engineStatus.setDeviceId(deviceId);
        // turnOff picks the command type: engineStop to cut the engine, engineResume to restore
        // it. showCommandSentDialog later reads this type back from the reply.
        if (turnOff) {
            engineStatus.setType("engineStop");
        } else {
            engineStatus.setType("engineResume");
        }
        // The freshly entered credentials authorize this command, in place of the authorization
        // value in Strings.
        Call<EngineStatus> call = apiService.postEngineStatus(loginAttempt, engineStatus);

        call.enqueue(new Callback<EngineStatus>() {
            @Override
            public void onResponse(Call<EngineStatus> call, Response<EngineStatus> response) {
                // On success the layout switches to the requested state first, and then the
                // confirmation dialog closes.
                if (response.isSuccessful() && response.code() == 200) {
                    updateEngineLayout(EngineAccessActivity.this, turnOff);
                    engineDialog.dismiss();
                    showCommandSentDialog(response.body());

                } else if (response.code() == 401) {
                    // A 401 reply means the password was rejected. The switch is flipped back and
                    // a wrong-password toast is shown.
                    restoreSwitchState(EngineAccessActivity.this);
                    Toast.makeText(EngineAccessActivity.this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                    engineDialog.dismiss();
                } else {
                    // Any other status also reverts the switch and shows a generic retry-later
                    // message.
                    restoreSwitchState(EngineAccessActivity.this);
                    Toast.makeText(EngineAccessActivity.this, getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
                    engineDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<EngineStatus> call, Throwable throwable) {
                AppHelper.logError(throwable, getClass().getSimpleName());
                // On a network failure the toggle is undone and the retry dialog is offered.
                // Retrying calls onConnected, which reloads the vehicle list.
                restoreSwitchState(EngineAccessActivity.this);
                AppHelper.showRetryDialog(EngineAccessActivity.this, retryListener);
                engineDialog.cancel();
            }
        });
    }

    /**
     * Tells the user the command was accepted. Both buttons only close the dialog.
     */
    public final void showCommandSentDialog(EngineStatus body) {
        final Dialog commandSentDialog = new Dialog(this);
        commandSentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        commandSentDialog.setContentView(R.layout.informative_dialog_layout);
        TextView titleText = (TextView) commandSentDialog.findViewById(R.id.informative_title);
        TextView messageText = (TextView) commandSentDialog.findViewById(R.id.informative_desc);
        Button turnOffEngine = (Button) commandSentDialog.findViewById(R.id.informative_yes_option);
        Button ignoreInstruction = (Button) commandSentDialog.findViewById(R.id.informative_no_option);
        String engineStatus = "";
        // The type in the reply decides the wording: engineResume reads as ON, and any other type
        // reads as OFF.
        if (body.getType().equals("engineResume")) {
            engineStatus = "ON";
            messageText.setText("Engine will be turned on in few seconds");
        } else {
            engineStatus = "OFF";
            messageText.setText("The engine will be turned off when vehicle is running at lesser than 10km/hr or after 10 sec in nonrunning condition");
        }
        titleText.setText("Engine " + engineStatus + " command has been sent");
        ignoreInstruction.setText(R.string.cancel);
        turnOffEngine.setText(R.string.ok);
        ignoreInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSentDialog.dismiss();
            }
        });
        turnOffEngine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandSentDialog.dismiss();
            }
        });
        commandSentDialog.show();
    }

    /*
   * this method updates UI according to engine status
   * @param activity: EngineAccessActivity class object
   * @param engineOff: true shows the engine off layout
   * */
    public static void updateEngineLayout(EngineAccessActivity activity, boolean engineOff) {
        // Chooses the layout for the requested state on the given activity.
        if (engineOff) {
            activity.showEngineOffLayout();
        } else {
            activity.showEngineOnLayout();
        }
    }

    /*
   * reverts the switch to its previous state without notifying the listener
   * */
    public static void restoreSwitchState(EngineAccessActivity activity) {
        // The listener is removed first so the programmatic setChecked cannot reopen the
        // confirmation dialog, and it is reattached afterwards.
        activity.engineSwitch.setOnCheckedChangeListener(null);
        // Inverts the current checked state, which undoes the user's single toggle.
        if (activity.engineSwitch.isChecked()) {
            activity.engineSwitch.setChecked(false);
        } else
            activity.engineSwitch.setChecked(true);
        activity.engineSwitch.setOnCheckedChangeListener(activity);
    }

    /*
   * this method updates UI according to engine status ON
   * */
    public final void showEngineOnLayout() {
        engineSwitch.setThumbDrawable(ContextCompat.getDrawable(this, R.drawable.engine_on_button));
        engineSwitch.setTrackDrawable(ContextCompat.getDrawable(this, R.drawable.engine_access_right_arrow));
        smallEngineOnText.setVisibility(View.GONE);
        // An unchecked switch stands for engine on. setChecked runs only when the state differs,
        // since a change would notify the attached listener.
        if (engineSwitch.isChecked()) {
            engineSwitch.setChecked(false);
        }
        largeEngineOnText.setVisibility(View.VISIBLE);
        smallEngineOffText.setVisibility(View.VISIBLE);
        largeEngineOffText.setVisibility(View.GONE);
    }

    /*
   * this method updates UI according to engine status OFF
   * */
    public final void showEngineOffLayout() {
        engineSwitch.setThumbDrawable(ContextCompat.getDrawable(this, R.drawable.engine_off_button));
        engineSwitch.setTrackDrawable(ContextCompat.getDrawable(this, R.drawable.engine_access_left_arrow));
        largeEngineOffText.setVisibility(View.VISIBLE);
        // A checked switch stands for engine off. As in showEngineOnLayout, the state is changed
        // only when it differs.
        if (!(engineSwitch.isChecked())) {
            engineSwitch.setChecked(true);
        }
        smallEngineOffText.setVisibility(View.GONE);
        smallEngineOnText.setVisibility(View.VISIBLE);
        largeEngineOnText.setVisibility(View.GONE);
    }


    @Override
    public void onConnected() {
        // Retrying from the dialog restarts the vehicle load, which shows the progress dialog
        // again.
        loadVehicles();
    }
}
