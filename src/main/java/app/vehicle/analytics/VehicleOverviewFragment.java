/*
 * Shows one vehicle's daily summary for a chosen day: distance, average and maximum speed, and
 * run, idle and stoppage time. It also hosts the engine access, geofence and anti-theft controls.
 * showDay fetches the summary for the selected date, and updateSummary fills the views once the
 * fragment is still attached. onCreateView loads today, or a fixed demo day in demo mode. Tapping
 * anti-theft fetches all vehicles, VehicleListCallback hands them to showAntiTheftDialog, and
 * confirming passes the matched device to the activity's setupAntiTheft. updateAntiTheft flips a
 * device's antiTheftStatus and sends it, and AntiTheftCallback reloads the activity's vehicles.
 * Each request builds its own Retrofit client with 30-second timeouts and sends the shared
 * Strings.authorization value.
 */
package app.vehicle.analytics;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.BaseFragment;
import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;

import in.prilafen.sam.utils.AppHelper;

import com.crashlytics.android.Crashlytics;
import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.EngineAccessActivity;
import in.prilafen.sam.activities.GeofenceActivity;
import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.model.ApiDevice;
import in.prilafen.sam.model.Summary;
import in.prilafen.sam.rest.ApiService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VehicleOverviewFragment
        extends BaseFragment
        implements View.OnClickListener, VehicleOverviewActivity.DateListener {

    /**
     * The summary value views are bound in onCreateView, so updateSummary must not run before it.
     */
    public TextView distanceView;
    public TextView runTimeView;
    public TextView idleTimeView;
    public TextView maxSpeedView;
    public   TextView stoppageTimeView;
    public  TextView avgSpeedView;
    public View rootView;
    /**
     * Holds the yyyy-MM-dd date last passed to showDay. isToday compares it with today's date in
     * the same format.
     */
    public String selectedDate;
    /**
     * Read from the stored demo flag in onCreateView. In demo mode, the anti-theft control shows
     * the no-devices dialog instead of calling the server.
     */
    public Boolean isDemoMode;
    public LinearLayout antiTheftControl;
    public  LinearLayout geofenceControl;
    public  LinearLayout engineAccessButton;
    public  ImageView dropDownIcon;


    /**
     * Used as the log tag here and by AntiTheftCallback.
     */
    public final String TAG = VehicleOverviewFragment.class.getSimpleName();

    /**
     * These hold the formatted run and idle times from the last non-empty summary.
     */
    public StringBuilder runTimeBuilder;
    public StringBuilder idleTimeBuilder;
    public  TextView controlsButton;
    public  LinearLayout controlsLayout;

    /**
     * Both fields are static, so they are shared by every instance of this fragment. onClick sets
     * them just before animateDropDown reads them.
     */
    public static float startRotation = 180;
    public static float targetRotation;

    /**
     * Copied from the activity's selectedIndex in onCreateView, outside demo mode only, and used
     * to index its antiTheftStatuses array.
     */
    public int selectedDeviceIndex;
    /**
     * Set from getActivity() in onCreateView before the first showDay call. That call reads
     * preferences through it, and the callbacks show toasts and dialogs with it.
     */
    public   Activity activity;
    /**
     * Holds the device whose id matches the stored device id. showAntiTheftDialog resets it to
     * null and searches again each time it runs, and the dialog's confirm button reads it when
     * tapped.
     */
    public  ApiDevice antiTheftDevice ;


    /**
     * Toggles antiTheftStatus on the given device and records geofenceId in antiTheftGeofenceId,
     * then sends the whole device to updateDeviceDetails. The reply goes to AntiTheftCallback,
     * which casts context to VehicleOverviewActivity, so context must be that activity.
     */
    public void updateAntiTheft(ApiDevice deviceNew, long geofenceId, final Context context) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(30, TimeUnit.SECONDS);
        client.readTimeout(30, TimeUnit.SECONDS);
        client.addInterceptor(interceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.fleet.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        // The client is built before this check, but a null device sends nothing. It logs a
        // non-fatal exception to Crashlytics and shows a toast.
        if (deviceNew == null) {
            Crashlytics.logException(new Throwable("Unable to Update AntiTheft"));
            Toast.makeText(context, "Unable to Update AntiTheft", Toast.LENGTH_SHORT).show();
            return;
        }
        // The status is flipped from what the device holds: true is sent as false, and false as
        // true.
        boolean currentAntiTheftStatus = deviceNew.getBoolean("antiTheftStatus");
        deviceNew.set("antiTheftStatus", !currentAntiTheftStatus);
        deviceNew.set("antiTheftGeofenceId", geofenceId);
        Call<ApiDevice> call = apiService.updateDeviceDetails(Strings.authorization, deviceNew);
        call.enqueue(new AntiTheftCallback(this,context));
    }


    /**
     * Uses only the first summary entry, and an empty list fills the views with zeros. Average
     * speed is distance divided by run time, times 3.6, cut to an int. For example, 36000 over
     * 3600 gives 10, and 10 times 3.6 gives 36.
     */
    public final void updateSummary(List<Summary> summeryObject) {

        if (summeryObject.size() != 0) {

            int value = 0;
            // A zero run time leaves the average at 0 instead of dividing by zero.
            if (summeryObject.get(0).getRunTime() != 0) {
                value = (int) (summeryObject.get(0).getDistance() / summeryObject.get(0).getRunTime() * 3.6);
            }

            runTimeBuilder = new StringBuilder().append(AppHelper.formatHours(summeryObject.get(0).getRunTime()));
            idleTimeBuilder = new StringBuilder().append(AppHelper.formatHours(summeryObject.get(0).getIdleTime()));


            // For today, stoppage time is the seconds elapsed since local midnight minus idle and
            // run time. At 10:00, with 3600 s running and 1800 s idle, that is 36000 - 5400 =
            // 30600.
            if (isToday()) {
                long currentTimeMillis = Calendar.getInstance().getTimeInMillis();

                Calendar c2 = Calendar.getInstance();
                c2.set(Calendar.HOUR_OF_DAY, 0);
                c2.set(Calendar.MINUTE, 0);
                c2.set(Calendar.SECOND, 0);
                c2.set(Calendar.MILLISECOND, 0);
                long beginTime = c2.getTimeInMillis();

                // seconds elapsed since midnight that were neither idle nor running
                long value1 = ((currentTimeMillis - beginTime) / 1000) - summeryObject.get(0).getIdleTime() - summeryObject.get(0).getRunTime();

                stoppageTimeView.setText(AppHelper.formatHours(value1));


            } else if (summeryObject.get(0).getIdleTime() == 0 && summeryObject.get(0).getRunTime() == 0) {
                stoppageTimeView.setText(getString(R.string.twenty_four));
            } else {
                // A past day has 86400 seconds. With 7200 s idle and 3600 s run, stoppage is 86400
                // - 10800 = 75600.
                int value2 = 86400 - summeryObject.get(0).getIdleTime() - summeryObject.get(0).getRunTime();
                stoppageTimeView.setText(AppHelper.formatHours(value2));
            }


            // The pattern keeps at most one decimal digit. For example, a distance of 12345
            // divided by 1000 is 12.345, which is shown as "12.3".
            DecimalFormat df = new DecimalFormat("####.#");
            float displayValue = (float) summeryObject.get(0).getDistance() / 1000;
            distanceView.setText(String.format(Locale.ENGLISH, "%1$s", df.format(displayValue)));
            // Max speed is cut to a whole number before display.
            maxSpeedView.setText(String.format(Locale.ENGLISH, "%1$d", (int) summeryObject.get(0).getMaxSpeed()));
            avgSpeedView.setText("" + value);
            idleTimeView.setText(String.format(Locale.ENGLISH, "%1$s", idleTimeBuilder));
            runTimeView.setText(String.format(Locale.ENGLISH, "%1$s", runTimeBuilder));
        } else {
            // With no summary for today, all time since midnight counts as stoppage. Any other day
            // shows the twenty_four string.
            if (isToday()) {
                long currentTimeMillis = Calendar.getInstance().getTimeInMillis();

                Calendar c2 = Calendar.getInstance();
                c2.set(Calendar.HOUR_OF_DAY, 0);
                c2.set(Calendar.MINUTE, 0);
                c2.set(Calendar.SECOND, 0);
                c2.set(Calendar.MILLISECOND, 0);
                long beginTime = c2.getTimeInMillis();
                long value1 = ((currentTimeMillis - beginTime) / 1000);

                stoppageTimeView.setText(AppHelper.formatHours(value1));

            } else {
                stoppageTimeView.setText(getString(R.string.twenty_four));
            }
            distanceView.setText("0");
            maxSpeedView.setText("0");
            avgSpeedView.setText("0");
            idleTimeView.setText(getString(R.string.zero_timing));
            runTimeView.setText(getString(R.string.zero_timing));

        }
    }

    /**
     * Both the drop-down icon and the controls button toggle the control panel. The anti-theft
     * control starts the device-list request, and the other controls open screens for a result.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.drop_down_id:
            case R.id.controls_button:
                // Opening sets the rotation from 0 to 180, and closing sets it from 180 back to 0.
                // animateDropDown negates the start when closing, so the close runs from -180 to
                // 0.
                if (controlsLayout.getVisibility() == View.GONE) {
                    controlsLayout.setVisibility(View.VISIBLE);
                    geofenceControl.setVisibility(View.VISIBLE);
                    targetRotation = 180;
                    startRotation = 0;
                    animateDropDown(true);

                } else {
                    controlsLayout.setVisibility(View.GONE);
                    geofenceControl.setVisibility(View.GONE);
                    targetRotation = 0;
                    startRotation = 180;
                    animateDropDown(false);
                }
                break;

            // Started through the activity with request code 201, so the activity's
            // onActivityResult gets the result, not this fragment's.
            case R.id.control_engine_access:
                Intent engineAccessIntent = new Intent(activity, EngineAccessActivity.class);
                activity.startActivityForResult(engineAccessIntent, 201);
                break;
            case R.id.control_antitheft:

                if (isDemoMode)
                    AppHelper.showNoDevicesDialog(activity);
                else {
                    // The request is sent only when checkOverlayPermission returns true for
                    // request code 103. The progress dialog shown here is closed by
                    // VehicleListCallback on every outcome.
                    if (AppHelper.checkOverlayPermission(getActivity(), 103)) {
                        AppHelper.showProgressDialog(activity);

                        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

                        OkHttpClient.Builder client = new OkHttpClient.Builder();
                        client.connectTimeout(30, TimeUnit.SECONDS);
                        client.readTimeout(30, TimeUnit.SECONDS);
                        client.addInterceptor(interceptor);

                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl("https://api.fleet.example:8082/api/")
                                .addConverterFactory(GsonConverterFactory.create())
                                .client(client.build())
                                .build();

                        ApiService apiService = retrofit.create(ApiService.class);
                        // Reloads the shared authorization string from storage before the call.
                        // showDay and updateAntiTheft read Strings.authorization without reloading
                        // it.
                        Strings.authorization = AppHelper.getString(activity, AppConstants.authorizationKey);
                        Call<List<ApiDevice>> callApiResponse = apiService.getVehiclesList(Strings.authorization);
                        callApiResponse.enqueue(new VehicleListCallback(this));
                    }
                }

                break;


            // Playback on the activity is stopped before the geofence screen opens with request
            // code 202. As the last case, it needs no break.
            case R.id.control_geofence:
                ((VehicleOverviewActivity) getActivity()).stopPlayback();
                Intent intent = new Intent(activity, GeofenceActivity.class);
                activity.startActivityForResult(intent, 202);
        }
    }

    /**
     * Binds the views and makes this fragment the click listener for five controls, then loads the
     * day's summary. Outside demo mode, it also colours the engine and anti-theft rings from
     * stored and activity state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_vehicle_overview, container, false);

        distanceView = (TextView) rootView.findViewById(R.id.distance_value_id);
        maxSpeedView = (TextView) rootView.findViewById(R.id.max_speed_value_id);
        avgSpeedView = (TextView) rootView.findViewById(R.id.avg_speed_value_id);
        idleTimeView = (TextView) rootView.findViewById(R.id.idle_time_value_id);
        stoppageTimeView = (TextView) rootView.findViewById(R.id.stoppage_time_value_id);
        runTimeView = (TextView) rootView.findViewById(R.id.runtime_value_id);
        controlsButton = (TextView) rootView.findViewById(R.id.controls_button);
        controlsLayout = (LinearLayout) rootView.findViewById(R.id.controls);
        geofenceControl = (LinearLayout) rootView.findViewById(R.id.control_geofence);
        antiTheftControl = (LinearLayout) rootView.findViewById(R.id.control_antitheft);
        dropDownIcon = (ImageView) rootView.findViewById(R.id.drop_down_id);
        engineAccessButton = (LinearLayout) rootView.findViewById(R.id.control_engine_access);


        controlsButton.setOnClickListener(this);
        engineAccessButton.setOnClickListener(this);
        geofenceControl.setOnClickListener(this);
        dropDownIcon.setOnClickListener(this);
        antiTheftControl.setOnClickListener(this);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String mydate;
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date());

        activity = getActivity();
        isDemoMode = AppHelper.getBoolean(activity, AppConstants.isItDemoKey);

        // Demo mode parses a fixed demo day and shows it, so isToday is false unless that day is
        // today. It skips the engine and anti-theft setup.
        if (isDemoMode) {
            c1.setTime(VehicleOverviewActivity.parseDate("2017-06-07"));
            mydate = sdf.format(c1.getTime());
            showDay(mydate);
        } else {
            mydate = sdf.format(c1.getTime());
            showDay(mydate);
            // A stored engine status of 0 gives the engine-off ring. Any other value gives the
            // seafoam ring.
            if (AppHelper.getInt(activity, AppConstants.engineStatusKey) == 0)
                engineAccessButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.controls_engine_off_ring));
            else
                engineAccessButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.controls_seafoam_color_ring));

            VehicleOverviewActivity vehicleOverviewActivity = ((VehicleOverviewActivity) activity);

            selectedDeviceIndex = vehicleOverviewActivity.selectedIndex;

            // When the array is null, only the plain label is set and the layout's default
            // background stays. A true entry for the selected index gives the engine-off ring and
            // "Anti-Theft On".
            boolean[] antiTheftStatuses = ((VehicleOverviewActivity) activity).antiTheftStatuses;
            if (antiTheftStatuses == null) {
                ((TextView) rootView.findViewById(R.id.controls_antitheft_text_id)).setText("Anti-Theft");
            } else {
                if (antiTheftStatuses[selectedDeviceIndex]) {
                    antiTheftControl.setBackground(ContextCompat.getDrawable(activity, R.drawable.controls_engine_off_ring));
                    ((TextView) rootView.findViewById(R.id.controls_antitheft_text_id)).setText("Anti-Theft On");
                } else {
                    antiTheftControl.setBackground(ContextCompat.getDrawable(activity, R.drawable.controls_seafoam_color_ring));
                    ((TextView) rootView.findViewById(R.id.controls_antitheft_text_id)).setText("Anti-Theft");
                }
            }

        }

        return rootView;
    }


    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView: ");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach: ");
        super.onDetach();
    }

    /**
     * Nothing extra is saved. The views, the demo flag and the selected date are rebuilt in
     * onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * A static relay that lets VehicleListCallback open the anti-theft dialog on the given
     * fragment.
     */
    public static void updateDeviceList(VehicleOverviewFragment vehicleOverviewFragment, List<ApiDevice> deviceList) {
        vehicleOverviewFragment.showAntiTheftDialog(deviceList);
    }

    /**
     * Stores the date for isToday, then requests the summary of the stored device id. The callback
     * ignores replies once the fragment is detached. A network failure only logs, so the views
     * keep their previous values.
     */
    @Override
    public void showDay(String date) {

        this.selectedDate=date;

        long deviceId = AppHelper.getLong(activity, AppConstants.deviceIdKey);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(30, TimeUnit.SECONDS);
        client.readTimeout(30, TimeUnit.SECONDS);
        client.addInterceptor(interceptor);


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.fleet.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        // The same date is passed as both ends of the range, so the request covers that single
        // day.
        Call<List<Summary>> call = apiService.getSummary(Strings.authorization, deviceId, date, date);
        call.enqueue(new Callback<List<Summary>>() {
            @Override
            public void onResponse(Call<List<Summary>> call, Response<List<Summary>> response) {
                // the page's views and strings need it attached; the user may have left the screen
                if (!isAdded()) return;
                if (response.isSuccessful() && response.code() == 200) {
                    Log.d(TAG, "onResponse: " + call.request().url());
                    updateSummary(response.body());
                } else {
                    Log.d(TAG, "onResponse: code not matching" + " : code = " + response.code() + " " + call.request().url());
                    Toast.makeText(activity, "please try again later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<Summary>> call, Throwable t) {

                AppHelper.logError(t, getClass().getSimpleName());

                Log.d(TAG, "code :" + call.request().url() + "onFailure: " + t.toString());
            }
        });
    }

    /**
     * Builds a full-width dialog with no title, then finds the current device by the stored device
     * id. When no device matches, it shows a toast and returns without showing the dialog.
     */
    public final void showAntiTheftDialog(List<ApiDevice> deviceList) {
        final Dialog antiTheftDialog = new Dialog(activity);
        antiTheftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        antiTheftDialog.setContentView(R.layout.antitheft_dialog);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = antiTheftDialog.getWindow();
        // The window's current attributes are copied first, so only the width and height change.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        long deviceId = AppHelper.getLong(activity, AppConstants.deviceIdKey);

        antiTheftDevice = null;
        // The loop has no break, so if several devices share the id, the last match wins.
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceId == deviceList.get(i).getId())
                antiTheftDevice = deviceList.get(i);
        }
        if (antiTheftDevice == null) {
            Toast.makeText(activity, getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
            return;
        }

        final TextView antiTheftTitle = (TextView) antiTheftDialog.findViewById(R.id.antitheft_title);
        TextView antiTheftDesc = (TextView) antiTheftDialog.findViewById(R.id.antitheft_desc);
        Button antiTheftOn = (Button) antiTheftDialog.findViewById(R.id.antitheft_on);
        Button antiTheftCancel = (Button) antiTheftDialog.findViewById(R.id.antitheft_cancel);
        ImageView antiTheftImage = (ImageView) antiTheftDialog.findViewById(R.id.antitheft_image);


        // An active status gives the turn-off prompt and hides the description and image. An
        // inactive status gives the turn-on prompt and shows them.
        if (antiTheftDevice.getBoolean("antiTheftStatus")) {
            antiTheftTitle.setText("Do you want to turn Off Antitheft feature?");
            antiTheftOn.setText("Turn Off");
            antiTheftDesc.setVisibility(View.GONE);
            antiTheftImage.setVisibility(View.GONE);
        } else {
            antiTheftTitle.setText("Do you want to turn On Antitheft feature?");
            antiTheftOn.setText("Turn On");
            antiTheftDesc.setVisibility(View.VISIBLE);
            antiTheftImage.setVisibility(View.VISIBLE);
        }

        // Cancel closes the dialog and any progress dialog still open, and sends nothing.
        antiTheftCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                antiTheftDialog.dismiss();
                AppHelper.dismissProgressDialog();
            }
        });

        // The device is read from the antiTheftDevice field when tapped. A later
        // showAntiTheftDialog run could have replaced it by then.
        antiTheftOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((VehicleOverviewActivity) activity).setupAntiTheft(antiTheftDevice);
                antiTheftDialog.dismiss();
            }
        });

        antiTheftDialog.show();

    }


    /**
     * Both sides use yyyy-MM-dd in the default locale, so a date passed to showDay in that format
     * matches today's string exactly.
     */
    public final boolean isToday() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String dt = dateFormat.format(date);
        return dt.equals(selectedDate);
    }


    /**
     * Rotates the icon about its centre for 200 ms. fillAfter keeps the final angle, so the arrow
     * stays turned after the animation ends.
     */
    public void animateDropDown(boolean state) {
        RotateAnimation rotateAnimation;
        if (state)
            rotateAnimation = new RotateAnimation(startRotation, targetRotation, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        else
            rotateAnimation = new RotateAnimation(-1 * startRotation, targetRotation, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        dropDownIcon.startAnimation(rotateAnimation);
    }


}
