/*
 * Shows alert events from roughly the last two weeks for the user's saved devices, grouped under
 * day headers with the newest day first. onCreate stores false under the new-notification key and
 * calls fetchNotifications. fetchNotifications works out the date range, reads the saved device
 * ids and the authorization value from preferences, and sends an asynchronous Retrofit request. A
 * successful response goes to handleEvents, which keeps seven event types. It then goes to
 * buildNotificationItems, which turns each event into a DeviceInfo row, groups the rows by day and
 * gives DateItem and DeviceItem entries to a NotificationAdapter. A network failure shows a retry
 * dialog whose listener is this activity, so onConnected runs the fetch again.
 */
package in.prilafen.sam.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;
import c.a.a.listener.ConnectionListener;
import app.geofence.ui.NotificationAdapter;
import c.a.a.pager.model.DateItem;
import c.a.a.pager.model.DeviceInfo;
import c.a.a.pager.model.DeviceItem;
import c.a.a.pager.model.ListItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyleto.prilafen.R;

import in.prilafen.sam.model.ApiDevice;
import in.prilafen.sam.model.DeviceAttributesModel;
import in.prilafen.sam.model.DeviceNumberAndModelAttributes;
import in.prilafen.sam.model.Event;
import in.prilafen.sam.model.Message;
import in.prilafen.sam.rest.ApiService;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotificationActivity extends AppCompatActivity implements ConnectionListener{

    public RecyclerView recyclerView;
    /**
     * Flat list given to the adapter: each DateItem header is followed by the DeviceItem rows for
     * that day; buildNotificationItems only appends to it.
     */
    public List<ListItem> items = new ArrayList<>();
    /**
     * Day strings in yyyy-MM-dd form, set by fetchNotifications before the request; startDate is
     * 13 days before today and endDate is tomorrow.
     */
    public String startDate;
    public String endDate;
    /**
     * Target of the retry dialog; onCreate sets it to this activity unless it is already set,
     * which routes retries to onConnected.
     */
    public ConnectionListener retryListener;
    public String logTag = NotificationActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_button));
        }
        setTitle("");
        recyclerView = (RecyclerView) findViewById(R.id.notification_recyclerview);
        // Visiting this screen stores false under the new-notification key before anything is
        // loaded.
        AppHelper.putBoolean(this, AppConstants.newNotificationKey,false);
        if (retryListener == null){
            retryListener = this;
        }
        // The list is empty until the asynchronous response arrives and buildNotificationItems
        // attaches the adapter.
        fetchNotifications();
    }

    //requests the events of the last two weeks for the saved devices, unless the app runs in demo mode
    public final void fetchNotifications(){
        // The dialog is dismissed on the empty-list path and in both network callbacks.
        AppHelper.showProgressDialog(this);
        String isItDemo;
        isItDemo = AppConstants.isItDemoKey;
        // In demo mode no request is sent; the no-devices dialog is shown instead.
        SharedPreferences preferences = getSharedPreferences("APP SHAREDPREF", MODE_PRIVATE);
        boolean demo = preferences.getBoolean(isItDemo, false);
        if (demo) {
            AppHelper.showNoDevicesDialog(this);
            return;
        }
        Date date = new Date();
        final Calendar c = Calendar.getInstance();
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Only passes 0 and 13 change anything. On pass 0 the calendar moves forward one day so
        // endDate is tomorrow, then moves back to today. On pass 13 it sits 13 days before today,
        // which gives startDate. So the range covers 15 calendar days, today's date included.
        for (int i = 0; i < 14; i++) {
            c.setTime(date);
            c.add(Calendar.DAY_OF_WEEK, -i);
            if (i == 0) {
                c.add(Calendar.DAY_OF_WEEK, i+1);
                endDate = sdf.format(c.getTime());
                c.add(Calendar.DAY_OF_WEEK, i - 1);
            }
            if (i == 13) {
                startDate = sdf.format(c.getTime());
            }
        }
        // Each call builds its own client with 30-second connect and read timeouts and BASIC
        // request logging.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.interceptors().add(logging);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.gpstracking.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        // The saved vehicle list is a JSON array of ApiDevice; only the ids are sent, in the same
        // order. An empty string means nothing is saved, so a toast is shown and no request is
        // made.
        String vehicleListString = AppHelper.getString(this, AppConstants.savedVehicleListKey);
        List<Long> deviceLong = new ArrayList<>();
        if (!vehicleListString.isEmpty()){
            Type type = new TypeToken<List<ApiDevice>>() {}.getType();
            List<ApiDevice> savedDevices = new Gson().fromJson(vehicleListString, type);
            for (int j = 0; j < savedDevices.size(); j++){
                deviceLong.add(j, savedDevices.get(j).getId());
            }
        } else {
            Toast.makeText(this, getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
            AppHelper.dismissProgressDialog();
            return;
        }
        // The token is copied into the shared static Strings.authorization and then passed as the
        // request's authorization argument.
        Strings.authorization = AppHelper.getString(this, AppConstants.authorizationKey);
        Call<List<Event>> call = service.getNotificationList(Strings.authorization, deviceLong, startDate, endDate);
        call.enqueue(new Callback<List<Event>>() {
            @Override
            public void onResponse(@NonNull Call<List<Event>> call, @NonNull Response<List<Event>> response) {
                // Both checks must pass, so a 2xx code other than 200 also takes the toast branch
                // and shows nothing.
                if (response.isSuccessful() && HttpsURLConnection.HTTP_OK == response.code()){
                    List<Event> responseEvents = response.body();
                    handleEvents(responseEvents);
                } else {
                    Toast.makeText(NotificationActivity.this, getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
                }
                AppHelper.dismissProgressDialog();
            }

            @Override
            public void onFailure(@NonNull Call<List<Event>> call, @NonNull Throwable t) {
                // Transport errors and errors while handling the response land here. The retry
                // dialog reports back through retryListener.
                AppHelper.logError(t, logTag);
                AppHelper.dismissProgressDialog();
                AppHelper.showRetryDialog(NotificationActivity.this, retryListener);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Returning true marks every menu item as handled; only the Up arrow closes the screen.
        return true;
    }

    public final void handleEvents(List<Event> responseEvents) {
        //Filter Array List for extracting important events from all the events
        List<Event> importantEvents = new ArrayList<>();
        // Events whose type is not one of these seven exact strings are dropped before any rows
        // are built.
        for (Event event : responseEvents) {
            if (event.getType().equals("geofenceEnter") ||
                    event.getType().equals("geofenceExit") ||
                    event.getType().equals("deviceOverspeed") ||
                    event.getType().equals("lowBattery") ||
                    event.getType().equals("powerCut") ||
                    event.getType().equals("powerOff") ||
                    event.getType().equals("vibration")
                    ){
                importantEvents.add(event);
            }
        }
        buildNotificationItems(importantEvents);
    }

    private void buildNotificationItems(List<Event> importantEvents) {
        //Create Double ArrayLists
        List<DeviceInfo> eventArrayList = new ArrayList<>();
        DeviceInfo eventList;
        for (Event event:importantEvents) {
            Date eventServerTime = null; String licensePlate;
            // The device attributes are JSON nested inside JSON. The event's device_attributes
            // string parses into DeviceAttributesModel, whose own attributes string is parsed
            // again to get the vehicle number.
            String deviceAttributes = event.getString("device_attributes");
            Gson gson = new Gson();
            DeviceAttributesModel device = gson.fromJson(deviceAttributes, DeviceAttributesModel.class);
            DeviceNumberAndModelAttributes vehicle = gson.fromJson(device.getDeviceAttributes(), DeviceNumberAndModelAttributes.class);
            // A missing, null or empty number gives the label "Not Available".
            if (vehicle != null && vehicle.getNumber() != null && !vehicle.getNumber().isEmpty()) {
                licensePlate = vehicle.getNumber();
            }
            else {
                licensePlate = "Not Available";
            }
            try {
                // Only the yyyy-MM-dd prefix of the server time is read, and the rest of the text
                // is ignored. Every event from one IST day gets the same midnight Date, and
                // buildNotificationItems uses that Date as its grouping key.
                DateFormat msSince1970Format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                msSince1970Format.setTimeZone(TimeZone.getTimeZone("IST"));
                eventServerTime = msSince1970Format.parse(event.getServerTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Each case builds a DeviceInfo with its own message suffix and state constant. The
            // two geofence cases carry the geofence name and geometry, overspeed carries the
            // limit, and the other four carry latitude and longitude.
            switch (event.getType()) {
                case "deviceOverspeed":
                    String strDescription = event.getString(Message.KEY_DEVICE_NAME)+" -"+" Speed limit exceeded";
                    String strEventTime = formatServerTime(event.getServerTime());
                    // The overspeed attribute is read as an integer and widened to double for the
                    // DeviceInfo constructor.
                    double speedLimit = event.getInteger(Message.KEY_OVERSPEED);
                    Drawable speedLimitIcon = ContextCompat.getDrawable(NotificationActivity.this, R.drawable.speed);
                    eventList = new DeviceInfo(strDescription, strEventTime, speedLimit, speedLimitIcon, licensePlate,
                            AppConstants.stateZero, eventServerTime);
                    eventArrayList.add(eventList);
                    break;
                case "geofenceEnter":
                    String strDescription1 = event.getString(Message.KEY_DEVICE_NAME)+" -"+" entered Safezone";
                    String strEventTime2 = formatServerTime(event.getServerTime());
                    String geofenceName = event.getString(Message.KEY_GEOFENCE_NAME);
                    String geofenceGeometry = event.getString(Message.KEY_GEOFENCE_GEOMETRY);
                    Drawable geofenceIcon = ContextCompat.getDrawable(NotificationActivity.this, R.drawable.location_pin);
                    eventList = new DeviceInfo(strDescription1, strEventTime2, geofenceName, geofenceGeometry, geofenceIcon,
                            licensePlate, AppConstants.stateOne, eventServerTime);
                    eventArrayList.add(eventList);
                    break;
                case "geofenceExit":
                    String strDescription2 = event.getString(Message.KEY_DEVICE_NAME)+" -"+" exited Safezone";
                    String strEventTime3 = formatServerTime(event.getServerTime());
                    String geofenceName1 = event.getString(Message.KEY_GEOFENCE_NAME);
                    String geofenceGeometry1 = event.getString(Message.KEY_GEOFENCE_GEOMETRY);
                    Drawable gefenceIcon1 = ContextCompat.getDrawable(NotificationActivity.this, R.drawable.location_pin);
                    eventList = new DeviceInfo(strDescription2, strEventTime3, geofenceName1, geofenceGeometry1, gefenceIcon1,
                            licensePlate, AppConstants.stateOne, eventServerTime);
                    eventArrayList.add(eventList);
                    break;
                case "powerCut":
                    String strDescription3 = event.getString(Message.KEY_DEVICE_NAME)+" -"+" Device Removed";
                    String strEventTime4 = formatServerTime(event.getServerTime());
                    double latitude = event.getDouble(Message.KEY_LATITUDE);
                    double longitude = event.getDouble(Message.KEY_LONGITUDE);
                    Drawable drawable = ContextCompat.getDrawable(NotificationActivity.this, R.drawable.location_pin);
                    eventList = new DeviceInfo(strDescription3, strEventTime4, latitude, longitude,
                            drawable, licensePlate, AppConstants.stateTwo, eventServerTime);
                    eventArrayList.add(eventList);
                    break;
                case "powerOff":
                    String strDescription4 = event.getString(Message.KEY_DEVICE_NAME)+" -"+" Device Powered Off";
                    String strEventTime6 = formatServerTime(event.getServerTime());
                    double latitude2 = event.getDouble(Message.KEY_LATITUDE);
                    double longitude2 = event.getDouble(Message.KEY_LONGITUDE);
                    Drawable drawable2 = ContextCompat.getDrawable(NotificationActivity.this, R.drawable.location_pin);
                    eventList = new DeviceInfo(strDescription4, strEventTime6, latitude2, longitude2,
                            drawable2, licensePlate, AppConstants.stateThree, eventServerTime);
                    eventArrayList.add(eventList);
                    break;
                case "lowBattery":
                    String strDescription5 = event.getString(Message.KEY_DEVICE_NAME)+" -"+" Low Battery";
                    String strEventTime7 = formatServerTime(event.getServerTime());
                    double latitude3 = event.getDouble(Message.KEY_LATITUDE);
                    double longitude3 = event.getDouble(Message.KEY_LONGITUDE);
                    Drawable drawable3 = ContextCompat.getDrawable(NotificationActivity.this, R.drawable.location_pin);
                    eventList = new DeviceInfo(strDescription5, strEventTime7, latitude3, longitude3, drawable3,
                            licensePlate, AppConstants.stateFour, eventServerTime);
                    eventArrayList.add(eventList);
                    break;
                case "vibration":
                    String strDescription6 = event.getString(Message.KEY_DEVICE_NAME)+" -"+" Sensed Vibration";
                    String strEventTime8 = formatServerTime(event.getServerTime());
                    double latitude4 = event.getDouble(Message.KEY_LATITUDE);
                    double longitude4 = event.getDouble(Message.KEY_LONGITUDE);
                    Drawable drawable4 = ContextCompat.getDrawable(NotificationActivity.this, R.drawable.location_pin);
                    eventList = new DeviceInfo(strDescription6, strEventTime8, latitude4, longitude4,
                            drawable4, licensePlate, AppConstants.stateFive, eventServerTime);
                    eventArrayList.add(eventList);
                    break;
            }
        }
        // The reversed comparator makes the TreeMap iterate from the latest day to the earliest,
        // so the newest day header comes first.
        Comparator<Date> comparator = Collections.reverseOrder();
        TreeMap<Date, List<DeviceInfo>> groupedDevices = new TreeMap<>(comparator);
        DateItem dateItem;
        for (DeviceInfo event:eventArrayList) {
            // The day Date built above is the key, so events sharing a day end up in one list in
            // the order they were built.
            List<DeviceInfo> list = groupedDevices.get(event.timestamp);
            if (list == null) {
                list = new ArrayList<>();
                groupedDevices.put(event.timestamp, list);
            }
            list.add(event);
        }
        for (Date key:groupedDevices.keySet()) {
            dateItem = new DateItem(key);
            items.add(dateItem);
            int i = groupedDevices.get(key).size();
            // Walking each day's list from its last index to index 0 reverses the order the rows
            // were built in. For a list of three rows, rows 2, 1 and 0 follow the header.
            while (--i >= 0) {
                DeviceItem deviceItem = new DeviceItem(groupedDevices.get(key).get(i));
                items.add(deviceItem);
            }
        }
        // The layout manager and a new adapter over the full items list are attached once the rows
        // are complete.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new NotificationAdapter(this, items));
    }

    public final String formatServerTime(String serverTime) {
        // The full timestamp is read as a wall-clock time in the "IST" zone ID. The output format
        // below has no zone set, so it prints in the device's default zone.
        DateFormat msSince1970Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        msSince1970Format.setTimeZone(TimeZone.getTimeZone("IST"));
        Date date;
        try {
            date = msSince1970Format.parse(serverTime);
        } catch (ParseException e) {
            Log.d(logTag, "Unable to parse");
            date = null;
        }
        // K is the 0 to 11 hour. If the device zone is also IST, 13:05:00 becomes "1:05 PM" and
        // 12:30:00 becomes "0:30 PM".
        DateFormat readableFormat = new SimpleDateFormat("K:mm a", Locale.getDefault());
        return readableFormat.format(date);
    }


    @Override
    public void onConnected() {
        // Called by the retry dialog through retryListener; it repeats the whole fetch, including
        // the demo and saved-list checks.
        fetchNotifications();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper so the views this activity
        // inflates get that library's font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
