/*
 * Gathers app-wide values in static fields: string keys, a map bounding box, numeric state codes,
 * a table of vehicle icon ids and a few mutable globals such as userId, demoFlag and
 * deviceDrawable. Almost every field is non-final, so any code can reassign it, and all of them
 * live only as long as the process. The key strings must stay unchanged for any data already
 * stored or passed under them to be found again.
 */
package c.a.a.constants;

import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.cyleto.prilafen.R;

public class AppConstants {
    /**
     * LatLngBounds takes the southwest corner first and the northeast second; here the first
     * latitude, 23.63936, is below the second, 28.20453, as that order requires.
     */
    public static final LatLngBounds INDIA_BOUNDS = new LatLngBounds(new LatLng(23.6393600,68.14712), new LatLng(28.2045300, 97.3446600));
    public static String deviceIdKey = "deviceID";
    public static String selectedItemNumberKey = "selectedItemNumber";
    public static String userLoggedInKey = "userLoggedIn";
    public static String authorizationKey = "AUTHORIZATION";
    public static String permissionGrantedKey = "PermissionGranted";
    public static String userPhoneNumberKey = "userPhoneNumber";
    public static String isItDemoKey = "isItDemoConstant";
    public static String firstTimeUserKey = "firstTimeUser";
    public static String deviceImageKey = "deviceImage";
    /**
     * Twenty slots, each null until assigned; an index above 19 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String[] recentItems = new String[20];
    public static String deviceUserImageKey = "deviceuserImage";
    public static String newNotificationKey = "NewNotificationBoolean";
    public static String usernameKey = "username";
    public static String savedVehicleListKey = "savePojoVehicleListPojo";
    /**
     * Each of these named ints equals the number in its name; stateZero to stateFive cover 0 to 5.
     */
    public static int zeroValue = 0;
    public static int oneValue = 1;
    public static String engineStatusKey = "engineStatusVariable";
    public static int stateZero = 0;
    public static int stateOne = 1;
    public static int stateTwo = 2;
    public static int stateThree = 3;
    public static int stateFour = 4;
    public static int stateFive = 5;
    public static String alertTypeKey = "alertType";
    public static String alertBundleKey = "alertBundle";
    public static String deviceNameKey = "deviceName";
    public static String lastSelectedIndexKey = "lastSelectedIndex";
    public static double maxValue = 100.0;
    /**
     * Zero until assigned at run time.
     */
    public static long userId;
    /**
     * Twenty-one drawable ids, so valid indexes run from 0 to 20.
     */
    public static int[] vehicleIcons = new int[]{
            R.drawable.moving_point,
            R.drawable.scooty,
            R.drawable.red_bike,
            R.drawable.blue_bike,
            R.drawable.red_bullet,
            R.drawable.duke_bike,
            R.drawable.silver_bullet,
            R.drawable.black_bike,
            R.drawable.grey_car,
            R.drawable.black_car,
            R.drawable.golden_car,
            R.drawable.grey_sedan,
            R.drawable.red_car,
            R.drawable.white_car,
            R.drawable.blue_car,
            R.drawable.swift_car,
            R.drawable.van,
            R.drawable.blue_bus,
            R.drawable.school_bus,
            R.drawable.blue_truck,
            R.drawable.red_truck
    };
    public static boolean demoFlag = false;
    /**
     * Null until some code assigns it.
     */
    public static Drawable deviceDrawable;
    public static String shouldTurnOffAntiTheftKey = "shouldTurnOffAntiTheft";
    public static String hasDeviceKey = "hasDevice";
    public static String satelliteMapTypeKey = "satelliteMapType";
    public static String defaultMapTypeKey = "defaultMapType";
    public static String eventParamKey = "eventParam";

}
