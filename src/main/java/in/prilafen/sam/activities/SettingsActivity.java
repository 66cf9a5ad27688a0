/*
 * Runs the settings screen: password change, forgot password, map view type, the overspeed limit
 * dialog and two alert switches. On create it reads a demo flag from private preferences. In demo
 * mode the overspeed dialog and the switches only show a dialog. Otherwise it shows the progress
 * dialog and fetches the current user with the stored authorization, handing the result to a
 * separate callback. Each switch change fetches the user again, keeps it in currentUser and sends
 * it back with the changed flag; if a request fails the switch is flipped back. Password change
 * chains two dialogs: the current password is checked by fetching the user with phone and password
 * credentials, and only then does the new-password dialog open.
 */
package in.prilafen.sam.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import in.prilafen.sam.rest.ServiceFactory;

import in.prilafen.sam.utils.AppHelper;

import app.settings.SpeedLimitCancelListener;
import app.settings.SpeedSeekBarListener;

import app.callback.SettingsCallback;

import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;

import com.cyleto.prilafen.R;

import okhttp3.OkHttpClient;

import in.prilafen.sam.model.User;
import in.prilafen.sam.rest.ApiService;

import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    /**
     * Views from the layout and the password dialogs; the password dialog fields are reassigned
     * each time a dialog is built, so they always point at the latest dialog's views.
     */
    public TextView changePassTextView, forgetPassTextView,mapViewTextView, overspeedTextView,
                     showNewPassTextView, showConfirmPassTextView, showCurrentPassTextView;
    public Switch overspeedSwitch, deviceRemoveSwitch;
    /**
     * Stays null until a 200 user response is stored in onCheckedChanged; the overspeed dialog
     * refuses to open while it is null, and both update methods read and change it.
     */
    public User currentUser = null;
    public String logTag =  SettingsActivity.class.getSimpleName();
    public EditText currentPassEditText,newPassEditText, confirmPassEditText;
    public Button changePassNextButton, confirmPassButton;
    /**
     * Each count is 0 while its password field is masked and 1 while it is shown; the click
     * handlers only move it between these two values.
     */
    public int currentPassToggleCount = 0, newPassToggleCount = 0, confirmPassToggleCount = 0;
    /**
     * Shared by showProgress, onCheckedChanged and dismissProgress; it is created in onCreate, so
     * those must not run before it.
     */
    public ProgressDialog progressDialog;
    /**
     * Filled from the user returned when the current password is verified, and read by
     * updatePassword to build the request body.
     */
    public String userName, userEmail;
    /**
     * Read once in onCreate; the overspeed dialog and the switch handler check it before making
     * any request.
     */
    public boolean isDemo;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy wrapper so its font handling applies to
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The back icon is set only when an action bar exists; the empty title keeps the toolbar
        // free of text.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this,R.drawable.back_button));
        }
        setTitle("");


        changePassTextView =  findViewById(R.id.change_pass_text_list);
        forgetPassTextView = findViewById(R.id.forget_pass_text_list);
        overspeedTextView = findViewById(R.id.overspeed_text_list);
        overspeedSwitch =  findViewById(R.id.overspeed_switch);
        deviceRemoveSwitch = findViewById(R.id.device_remove_switch);
        mapViewTextView = findViewById(R.id.map_view_tv);

        // Clicks go to onClick, which switches on the view id; switch changes go to
        // onCheckedChanged.
        changePassTextView.setOnClickListener(this);
        forgetPassTextView.setOnClickListener(this);
        overspeedTextView.setOnClickListener(this);
        forgetPassTextView.setOnClickListener(this);
        overspeedSwitch.setOnCheckedChangeListener(this);
         deviceRemoveSwitch.setOnCheckedChangeListener(this);
        deviceRemoveSwitch.setOnCheckedChangeListener(this);
        mapViewTextView.setOnClickListener(this);

        // Built before any request is made, so later code can show and dismiss it without null
        // checks.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));

        SharedPreferences appSharedPref = getSharedPreferences("APP SHAREDPREF", Context.MODE_PRIVATE);
        // A missing key reads as false, so the server path is taken unless demo mode was stored.
        isDemo = appSharedPref.getBoolean(AppConstants.isItDemoKey, false);
        if (isDemo) {
            AppHelper.showNoDevicesDialog(this);
        } else {
            // The progress dialog is shown before the fetch, and this method never dismisses it;
            // the callback is given the activity.
            showProgress();
            // Each request builds a fresh client: basic request logging, 30-second connect and
            // read timeouts, and the builder's interceptor list passed to ServiceFactory. The same
            // block is repeated in every request method below.
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
            ApiService apiService = ServiceFactory.createService(
                    ServiceFactory.buildRetrofit("https://backend.example:8082/api/",
                            ServiceFactory.buildClient(clientBuilder.interceptors(), loggingInterceptor, clientBuilder)),
                    ApiService.class);
            // The stored token is copied into the static Strings.authorization, which every later
            // switch and update request reads, so those requests depend on this non-demo path
            // having run.
            Strings.authorization = AppHelper.getString(this, AppConstants.authorizationKey);
            Call<User> getGroups = apiService.getUserDetail(Strings.authorization);
            // The response is handled by SettingsCallback, which receives this activity and so can
            // reach its fields.
            getGroups.enqueue(new SettingsCallback(this));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so both ways out of the screen behave
        // the same.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the activity finishes and starts the vehicle overview
        // screen.
        super.onBackPressed();
        finish();
        startActivity(new Intent(SettingsActivity.this,VehicleOverviewActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.change_pass_text_list:
                showCurrentPasswordDialog();
                break;

            case R.id.forget_pass_text_list:
                    AppHelper.showForgotPasswordDialog(this);
                break;

            case R.id.map_view_tv:
                // The dialog is built on each click. It preselects the radio button from the
                // stored MAP_VIEW_TYPE: only the satellite key selects satellite, and any other
                // stored value selects default.
                final Dialog mapViewDialog = new Dialog(this);
                mapViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mapViewDialog.setContentView(R.layout.map_view_selector_dialog);
                RadioGroup radioGroup =  mapViewDialog.findViewById(R.id.map_view_rg);
                String mapViewType = AppHelper.getString(this, "MAP_VIEW_TYPE");
                if (mapViewType.equals(AppConstants.satelliteMapTypeKey)){
                    radioGroup.check(R.id.satellite_rb);

                } else {
                    radioGroup.check(R.id.default_rb);
                }
                // Each change is saved at once, with no confirm step; closing the dialog keeps
                // whatever was last selected.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i){
                        // Ids other than the two radio buttons are ignored and nothing is saved.
                        if (i == R.id.satellite_rb){
                            AppHelper.putString(SettingsActivity.this, "MAP_VIEW_TYPE",AppConstants.satelliteMapTypeKey);
                        } else if (i == R.id.default_rb){
                            AppHelper.putString(SettingsActivity.this, "MAP_VIEW_TYPE",AppConstants.defaultMapTypeKey);
                        }
                        Log.d(logTag, "onCheckedChanged: ");
                    }
                });
                mapViewDialog.show();
                break;

            case R.id.overspeed_text_list:
                // Checks run in order: demo mode, a user not yet loaded, then an activity that is
                // finishing; any of them stops the dialog from opening.
                if (isDemo){
                    AppHelper.showNoDevicesDialog(this);
                    return;
                }

                if (currentUser == null){
                    Toast.makeText(this,"Sorry Overspeed not available. Try again later",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isFinishing()){
                    return;
                }

                if (currentUser == null) {
                    Toast.makeText(this,"OverSpeed alert is not avaialble, try again later",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The limit starts at 0 when the user has no attributes. For example, a stored
                // limit of 80 shows "80 km/hr" and puts the bar at 80; the label shows the raw
                // value, while the bar keeps its progress within its own range.
                long speedLimitValue = 0;
                if (currentUser.getAttributes() != null){
                    speedLimitValue = currentUser.getInteger(User.KEY_SPEED_LIMIT);
                }

                // The dialog is kept in the static AppHelper.noticeDialog, replacing any earlier
                // one, so code outside this class can reach it.
                AppHelper.noticeDialog = new Dialog(this);
                AppHelper.noticeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                AppHelper.noticeDialog.setContentView(R.layout.overspeed_limit_dialog);
                final TextView over_speed_progress_display =  AppHelper.noticeDialog.findViewById(R.id.overspeed_seekbar_value);
                over_speed_progress_display.setText(speedLimitValue + " km/hr");
                final SeekBar over_speed_seekbar =  AppHelper.noticeDialog.findViewById(R.id.overspeed_seekbar);
                over_speed_seekbar.setProgress((int)(speedLimitValue));
                // The thumb and the progress track are both tinted with the same color resource.
                over_speed_seekbar.getThumb().setColorFilter(ContextCompat.getColor(this, R.color.seafoam_blue),
                        PorterDuff.Mode.SRC_IN);
                over_speed_seekbar.getProgressDrawable().setColorFilter(ContextCompat.getColor(this,R.color.seafoam_blue),
                        PorterDuff.Mode.SRC_IN);
                // The seekbar listener is given the label so it can update the text as the bar
                // moves.
                over_speed_seekbar.setOnSeekBarChangeListener(new SpeedSeekBarListener(over_speed_progress_display));
                // No confirm button is wired here; the cancel listener receives the user, the
                // seekbar and this activity, so it is the only handler that gets the chosen value.
                AppHelper.noticeDialog.setOnCancelListener(new SpeedLimitCancelListener(currentUser,
                        over_speed_seekbar,this));
                AppHelper.noticeDialog.show();
                over_speed_seekbar.getProgress();
                break;
        }
    }

    /**
     * The dialog is shown only when it is not already showing, so back-to-back calls do not stack
     * it.
     */
    public final void showProgress(){
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // In demo mode the switch keeps its new visual state and no request is sent.
        if (isDemo) {
            AppHelper.showNoDevicesDialog(this);
            return;
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30L,TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L,TimeUnit.SECONDS);
        ApiService apiService = ServiceFactory.createService(
                ServiceFactory.buildRetrofit("https://backend.example:8082/api/",
                        ServiceFactory.buildClient(clientBuilder.interceptors(), loggingInterceptor, clientBuilder)),
                ApiService.class);
        Call<User> getGroups = apiService.getUserDetail(Strings.authorization);
        getGroups.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // On 200 the fetched user replaces currentUser before the update call, and the
                // progress stays up for the update method to dismiss. Any other code reverts the
                // switch and dismisses the progress here.
                if (response.code() == 200){
                    currentUser = response.body();
                    // The button's id chooses which flag is updated; an id matching neither switch
                    // stores the user and sends nothing.
                    if (compoundButton.getId() == R.id.overspeed_switch) {
                        updateOverspeedStatus(b);
                    } else if (compoundButton.getId() == R.id.device_remove_switch) {
                        updateDeviceRemovedStatus(b);
                    }
                } else {
                    Toast.makeText(SettingsActivity.this, SettingsActivity.this.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
                    // The listener is detached before the flip so that toggleSwitchById does not
                    // call back into this method and start another request; it is attached again
                    // afterwards. The same pattern guards every revert below.
                    compoundButton.setOnCheckedChangeListener(null);
                    toggleSwitchById(compoundButton.getId());
                    compoundButton.setOnCheckedChangeListener(SettingsActivity.this);
                    dismissProgress(SettingsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                AppHelper.logError(t,getClass().getSimpleName());
                Toast.makeText(SettingsActivity.this, SettingsActivity.this.getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
                Log.d(logTag, "onFailure: "+t.toString());
                compoundButton.setOnCheckedChangeListener(null);
                toggleSwitchById(compoundButton.getId());
                compoundButton.setOnCheckedChangeListener(SettingsActivity.this);
                dismissProgress(SettingsActivity.this);
            }
        });
    }

    // Flips the switch with the given view id, used to undo a failed update
    public final void toggleSwitchById(long toggleByIDValue) {
        if (toggleByIDValue == R.id.device_remove_switch){
            if (deviceRemoveSwitch.isChecked()){
                deviceRemoveSwitch.setChecked(false);
            } else {
                deviceRemoveSwitch.setChecked(true);
            }
        } else if (toggleByIDValue == R.id.overspeed_switch){
            if (overspeedSwitch.isChecked()){
                overspeedSwitch.setChecked(false);
            } else {
                overspeedSwitch.setChecked(true);
            }
        }
    }

    /**
     * Needs a non-null currentUser; onCheckedChanged assigns it just before calling here. The
     * whole user object is sent back with the new overspeed flag, using the shared authorization.
     */
    public final void updateOverspeedStatus(boolean b){
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30L,TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L,TimeUnit.SECONDS);
        ApiService apiService = ServiceFactory.createService(
                ServiceFactory.buildRetrofit("https://backend.example:8082/api/",
                        ServiceFactory.buildClient(clientBuilder.interceptors(), loggingInterceptor, clientBuilder)),
                ApiService.class);

        currentUser.set(User.KEY_OVERSPEED_STATUS, b);
        currentUser.set(User.KEY_SPEED_LIMIT,currentUser.getInteger(User.KEY_SPEED_LIMIT));
        Call<User> updateSpeedLimit = apiService.updateUser(Strings.authorization,currentUser.getId(), currentUser);
        updateSpeedLimit.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.code() == 200){
                    // The message reports the flag as returned by the server, not the requested
                    // value b.
                    boolean newStatus = response.body().getBoolean(User.KEY_OVERSPEED_STATUS);
                    String status;
                    if (newStatus) {
                        status = "On";
                    } else {
                        status = "Off";
                    }
                    Toast.makeText(SettingsActivity.this, "OverSpeed Alert is turned " + status, Toast.LENGTH_SHORT).show();
                } else {
                    // A non-200 reply puts the switch back to its state before the tap, with the
                    // listener detached during the flip.
                    Toast.makeText(SettingsActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                    overspeedSwitch.setOnCheckedChangeListener(null);
                    toggleSwitchById(R.id.overspeed_switch);
                    overspeedSwitch.setOnCheckedChangeListener(SettingsActivity.this);
                }
                // The progress is dismissed after both branches of the response, ending the
                // spinner that onCheckedChanged started.
                dismissProgress(SettingsActivity.this);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                AppHelper.logError(t,getClass().getSimpleName());
                Toast.makeText(SettingsActivity.this, SettingsActivity.this.getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
                overspeedSwitch.setOnCheckedChangeListener(null);
                toggleSwitchById(R.id.overspeed_switch);
                overspeedSwitch.setOnCheckedChangeListener(SettingsActivity.this);
                dismissProgress(SettingsActivity.this);
            }
        });
    }

    /**
     * Same flow as updateOverspeedStatus but for the device-removed flag. Only that one attribute
     * is set before the whole user is sent.
     */
    public final void updateDeviceRemovedStatus(boolean b){
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30L,TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L,TimeUnit.SECONDS);
        ApiService apiService = ServiceFactory.createService(
                ServiceFactory.buildRetrofit("https://backend.example:8082/api/",
                        ServiceFactory.buildClient(clientBuilder.interceptors(), loggingInterceptor, clientBuilder)),
                ApiService.class);
        currentUser.set(User.KEY_DEVICE_REMOVED_STATUS, b);
        Call<User> updateSpeedLimit = apiService.updateUser(Strings.authorization,currentUser.getId(), currentUser);
        updateSpeedLimit.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.code() == 200){
                    // The message reports the server's returned flag, so it shows what was stored
                    // rather than what was tapped.
                    boolean deviceRemovedStatus = response.body().getBoolean(User.KEY_DEVICE_REMOVED_STATUS);
                    String status;
                    if (deviceRemovedStatus) {
                        status = "On";
                    } else {
                        status = "Off";
                    }
                    Toast.makeText(SettingsActivity.this, "Device Removed Alert is turned " + status, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingsActivity.this, "Please try again later", Toast.LENGTH_SHORT).show();
                    deviceRemoveSwitch.setOnCheckedChangeListener(null);
                    toggleSwitchById(R.id.device_remove_switch);
                    deviceRemoveSwitch.setOnCheckedChangeListener(SettingsActivity.this);
                }
                dismissProgress(SettingsActivity.this);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                AppHelper.logError(t,getClass().getSimpleName());
                Toast.makeText(SettingsActivity.this, SettingsActivity.this.getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
                deviceRemoveSwitch.setOnCheckedChangeListener(null);
                toggleSwitchById(R.id.device_remove_switch);
                deviceRemoveSwitch.setOnCheckedChangeListener(SettingsActivity.this);
                dismissProgress(SettingsActivity.this);
            }
        });

    }

    /**
     * Static and given the activity, so anonymous callbacks can call it; calling it when the
     * dialog is not showing does nothing.
     */
    public static void dismissProgress(SettingsActivity activity){
        if (activity.progressDialog.isShowing()){
            activity.progressDialog.dismiss();
        }
    }

    /**
     * Each call builds a new dialog and points the shared fields at its views. The show/hide label
     * flips the field between plain text and masked text using currentPassToggleCount.
     */
    public void showCurrentPasswordDialog(){
        final Dialog changePasswordDialog = new Dialog(this);
        changePasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changePasswordDialog.setContentView(R.layout.current_change_pass_dialog);
        currentPassEditText = changePasswordDialog.findViewById(R.id.currentpass_edittext);
        showCurrentPassTextView = changePasswordDialog.findViewById(R.id.show_currentpassword_id);
        showCurrentPassTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPassToggleCount == 0) {
                    showCurrentPassTextView.setText(getString(R.string.hide));
                    currentPassEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    currentPassToggleCount = currentPassToggleCount + 1;
                } else {
                    currentPassToggleCount = currentPassToggleCount - 1;
                    showCurrentPassTextView.setText(getString(R.string.show));
                    currentPassEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        changePassNextButton = changePasswordDialog.findViewById(R.id.change_pass_next_button);
        changePassNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is refused here. A field of spaces passes, and
                // verifyCurrentPassword then trims it to an empty password in the credentials.
                if (!currentPassEditText.getText().toString().isEmpty()) {
                    verifyCurrentPassword(currentPassEditText.getText().toString(), changePasswordDialog);
                } else {
                    Toast.makeText(SettingsActivity.this, R.string.current_password_to_continue, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel dismisses the dialog only if it is still showing, so a second tap does nothing.
        Button cancelButton = changePasswordDialog.findViewById(R.id.change_pass_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (changePasswordDialog.isShowing()){
                    changePasswordDialog.dismiss();
                }
            }
        });
        changePasswordDialog.show();
    }

    /**
     * Checks the password by fetching the user with credentials built from it, with no progress
     * dialog. The dialog passed in stays open on a 401 or another error, so the user can try
     * again.
     */
    public final void verifyCurrentPassword(String currentPassword, final Dialog currentPassDialog){
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30L,TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L,TimeUnit.SECONDS);
        ApiService apiService = ServiceFactory.createService(
                ServiceFactory.buildRetrofit("https://backend.example:8082/api/",
                        ServiceFactory.buildClient(clientBuilder.interceptors(), loggingInterceptor, clientBuilder)),
                ApiService.class);
        // Credentials are the stored phone number and the entered password, Base64-encoded
        StringBuilder sb = new StringBuilder();
        sb.append(AppHelper.getString(this, AppConstants.userPhoneNumberKey));
        sb.append(":");
        sb.append(currentPassword.trim());
        // For example, phone 5551234 and password abcd give "5551234:abcd" before encoding.
        // Base64.DEFAULT ends its output with a newline, which the trim below removes before the
        // value is sent.
        String authKey = Base64.encodeToString(sb.toString().getBytes(), Base64.DEFAULT);
        String trimmedKey= authKey.trim();
        // The encoded credentials go where onCreate passes the stored authorization, so a 200 here
        // means the server accepted the phone number and password.
        Call<User> getUsers= apiService.getUserDetail(trimmedKey);
        getUsers.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                int resCode = response.code();
                // On 200 the user's email and name are saved for updatePassword, the first dialog
                // closes, and the new-password dialog opens. A 401 reports a wrong password, and
                // any other code asks to try again.
                if (resCode == 200){
                    User user = response.body();
                    userEmail = user.getEmail();
                    userName = user.getName();
                    if (currentPassDialog.isShowing()){
                        currentPassDialog.dismiss();
                    }
                    showChangePasswordDialog();
                } else if (resCode == 401){
                    Toast.makeText(SettingsActivity.this,getString(R.string.password_incorrect),Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingsActivity.this,getString(R.string.please_try_again_later),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                AppHelper.logError(t,getClass().getSimpleName());
                Toast.makeText(SettingsActivity.this,getString(R.string.make_sure_your_internet_working_fine),Toast.LENGTH_SHORT).show();
                Log.d(logTag, "onFailure: "+ t.toString());
            }
        });

    }

    /**
     * The second dialog has show/hide toggles for both fields, each with its own count, and a
     * confirm button that checks the input before calling updatePassword.
     */
    public final void showChangePasswordDialog(){
        final Dialog changePasswordDialog = new Dialog(this);
        changePasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changePasswordDialog.setContentView(R.layout.new_change_pass_dialog);
        newPassEditText = changePasswordDialog.findViewById(R.id.newpass_edittext);
        showNewPassTextView = changePasswordDialog.findViewById(R.id.show_newpassword_textview);
        showNewPassTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newPassToggleCount == 0) {
                    showNewPassTextView.setText(getString(R.string.hide));
                    newPassEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPassToggleCount = newPassToggleCount + 1;
                } else {
                    newPassToggleCount = newPassToggleCount - 1;
                    showNewPassTextView.setText(getString(R.string.show));
                    newPassEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        confirmPassEditText = changePasswordDialog.findViewById(R.id.confirmpass_edittext);
        showConfirmPassTextView = changePasswordDialog.findViewById(R.id.show_confirmpassword_textview);
        showConfirmPassTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmPassToggleCount == 0) {
                    showConfirmPassTextView.setText(getString(R.string.hide));
                    confirmPassEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPassToggleCount = confirmPassToggleCount + 1;
                } else {
                    confirmPassToggleCount = confirmPassToggleCount - 1;
                    showConfirmPassTextView.setText(getString(R.string.show));
                    confirmPassEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        confirmPassButton = changePasswordDialog.findViewById(R.id.confirm_pass_button);
        confirmPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed before checking. The checks run in order: new password
                // empty, confirm empty, match, then length; for example "abcd" (4 characters) is
                // refused and "abcde" is accepted.
                String newPass = newPassEditText.getText().toString().trim();
                String confirmPass = confirmPassEditText.getText().toString().trim();
                if (newPass.isEmpty()){
                    Toast.makeText(SettingsActivity.this,getString(R.string.new_pass_to_continue),Toast.LENGTH_SHORT).show();
                } else if (confirmPass.isEmpty()) {
                    Toast.makeText(SettingsActivity.this,getString(R.string.confirm_pass_to_continue),Toast.LENGTH_SHORT).show();
                }else {
                    if (newPass.equals(confirmPass)){
                        // A password of 4 or fewer characters shows the limit message and returns,
                        // leaving the dialog open.
                        if (newPass.length() <= 4){
                            Toast.makeText(SettingsActivity.this, R.string.password_limit,Toast.LENGTH_LONG).show();
                            return;
                        }
                        updatePassword(newPass);
                    } else {
                        Toast.makeText(SettingsActivity.this, R.string.password_not_matching, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        Button cancelButton = changePasswordDialog.findViewById(R.id.change_pass_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (changePasswordDialog.isShowing()){
                    changePasswordDialog.dismiss();
                }
            }
        });
        changePasswordDialog.show();
    }

    /**
     * Uses AppHelper's progress dialog, not this activity's, and closes it after every response or
     * failure. The body carries the email and name saved during verification plus the new
     * password, and no authorization value is passed in this call.
     */
    public final void updatePassword(String password){
        AppHelper.showProgressDialog(this);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30L,TimeUnit.SECONDS);
        clientBuilder.readTimeout(30L,TimeUnit.SECONDS);

        ApiService apiService = ServiceFactory.createService(
                ServiceFactory.buildRetrofit("https://backend.example:8082/api/",
                        ServiceFactory.buildClient(clientBuilder.interceptors(), loggingInterceptor, clientBuilder)),
                ApiService.class);
        User newUser = new User();
        newUser.setEmail(userEmail);
        newUser.setName(userName);
        newUser.setPassword(password);
        Call<Void> updatePassword= apiService.updateUserPassword(newUser);
        updatePassword.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                int resCode = response.code();
                // On 200 the session is cleared, this activity finishes and the login screen
                // opens, so the user must log in again. A 401 or other code shows a message and
                // stays on this screen.
                if (resCode == 200){
                    Toast.makeText(SettingsActivity.this,R.string.login_to_continue, Toast.LENGTH_LONG).show();
                    AppHelper.clearSession(SettingsActivity.this);
                    finish();
                    startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                } else if (resCode == 401){
                    Toast.makeText(SettingsActivity.this,getString(R.string.unauthorized_to_change_password),Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingsActivity.this, R.string.unable_to_change_pass, Toast.LENGTH_SHORT).show();
                }
                AppHelper.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                AppHelper.logError(t,getClass().getSimpleName());
                Toast.makeText(SettingsActivity.this,getString(R.string.make_sure_your_internet_working_fine),Toast.LENGTH_SHORT).show();
                AppHelper.dismissProgressDialog();
            }
        });

    }

}
