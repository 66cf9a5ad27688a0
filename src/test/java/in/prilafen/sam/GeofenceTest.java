/*
 * Tests the geofence screen against the test server: it lists a vehicle's zones and draws them as
 * circles on the map, adds, edits, switches off and deletes zones, and drives the map controls.
 * restartServer runs before each test so zone counts start from the seed data, and leave() presses
 * back after each test so the screen's position poller stops. open() logs in, builds the activity
 * and waits until the list shows the expected count with nothing pending. card() lays the list out
 * at a fixed size before fetching a card, so the card's view holder exists. zone() reads a saved
 * zone back from the server so the tests can compare it with what the screen sent.
 */
package in.prilafen.sam;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyleto.prilafen.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import in.prilafen.sam.utils.AppHelper;
import c.a.a.constants.AppConstants;
import in.prilafen.sam.activities.GeofenceActivity;
import in.prilafen.sam.model.Geofence;
import in.prilafen.sam.model.GeofenceMapPojo;
import in.prilafen.sam.rest.ApiService;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GeofenceTest extends AppTestBase {
    /**
     * Centre of the seed zone named Home; the drawn circle, the pulse and the camera target are
     * all compared with it.
     */
    private static final LatLng HOME = new LatLng(12.9716, 77.5946);
    /**
     * Set by open() or by a test and read by leave(); null means no screen was opened, so there is
     * nothing to close.
     */
    private GeofenceActivity activity;
    /**
     * Kept so a test can recreate the activity, as a rotation would.
     */
    private ActivityController<GeofenceActivity> controller;

    @Before
    public void freshServer() {
        restartServer();
    }

    @After
    public void leave() {
        if (activity != null) activity.onBackPressed(); // stops the position poller
    }

    /** Logs in as the seed user, opens the screen and waits until this many zones are listed. */
    private GeofenceActivity open(int zones) {
        logIn(PHONE, PASSWORD);
        controller = Robolectric.buildActivity(GeofenceActivity.class).setup();
        activity = controller.get();
        // The wait needs the adapter to exist, to hold exactly this count, and quiet() to hold, so
        // the assertions that follow do not race the list load.
        idleUntil(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == zones && quiet());
        return activity;
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.geofence_listing_view);
    }

    /** A view of the zone card at this position. */
    private View card(int position, int id) {
        RecyclerView list = list();
        // RecyclerView binds view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition returns null for the card.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String cardText(int position, int id) {
        return ((TextView) card(position, id)).getText().toString();
    }

    private void clickAndWait(View view, java.util.concurrent.Callable<Boolean> done) {
        view.performClick();
        // The done condition must hold together with quiet(), so a click that starts requests is
        // not judged finished on a state seen before their replies return.
        idleUntil(() -> done.call() && quiet());
    }

    private JsonObject zone(String name) {
        // Linear search of the server's zones by name, returning null when none matches;
        // editsAZone relies on that null as its wait condition until the renamed zone exists.
        for (com.google.gson.JsonElement e : server.geofences()) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void listsTheVehiclesZonesExceptAntitheftAndDrawsThem() throws Exception {
        // the main screen's anti-theft switch makes a zone like this one
        ApiService api = new Retrofit.Builder().baseUrl("https://api.tracker.example:8082/api/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
        // Basic credentials in the form phone:password, Base64-encoded on one line, which the two
        // direct API calls below take.
        String auth = android.util.Base64.encodeToString((PHONE + ":" + PASSWORD).getBytes(), android.util.Base64.NO_WRAP);
        Geofence antitheft = new Geofence();
        antitheft.setName("Antitheft");
        // The area uses the server's text form CIRCLE (latitude longitude, radius in metres).
        antitheft.setArea("CIRCLE (12.97 77.6, 50)");
        GeofenceMapPojo link = new GeofenceMapPojo();
        link.setDeviceId(11);
        // The id of the created zone is linked to device 11, so the zone belongs to the vehicle
        // the screen lists first.
        link.setGeofenceId(api.postGeofence(auth, antitheft).execute().body().getId());
        api.postGeofenceAndDeviceId(auth, link).execute();

        // The vehicle now has two zones but open(1) waits for one, so the screen must leave the
        // anti-theft zone out of the list.
        open(1);
        Spinner spinner = activity.findViewById(R.id.geofence_vehicles_listing_spinner);
        assertEquals(2, spinner.getAdapter().getCount());
        // getPosition returns the first equal item, so getting 1 back shows that the second
        // spinner entry does not equal the first.
        assertEquals(1, ((ArrayAdapter) spinner.getAdapter()).getPosition(spinner.getAdapter().getItem(1)));
        assertEquals("Home", cardText(0, R.id.name_of_geofence_textview));
        assertEquals("200 m", cardText(0, R.id.geofence_radius));
        assertEquals("MG Road, Bengaluru", cardText(0, R.id.geofence_address_id));
        assertEquals("On", cardText(0, R.id.online_status_button));
        // Only one circle is drawn, so the anti-theft zone is kept off the map as well.
        assertEquals(1, activity.map.getCircles().size());
        Circle circle = activity.map.getCircles().get(0);
        assertEquals(HOME, circle.getCenter());
        assertEquals(200, circle.getRadius(), 0);
    }

    @Test
    public void addsZonesWhereThePinIsAndLinksThemToTheVehicle() {
        open(1);
        String[][] zones = {{"School", "Residency Road", "12.9352", "77.6245"}, {"Gym", "Koramangala", "12.95", "77.64"}};
        for (int i = 0; i < zones.length; i++) {
            String[] z = zones[i];
            // The seed zone plus the ones added so far: 2 after the first pass and 3 after the
            // second.
            int listed = i + 2;
            // The first press of the button enters add mode, which shows the name field; the press
            // further down saves.
            activity.findViewById(R.id.fab).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.geofence_name_id).getVisibility());
            // the map is moved under the centre pin
            activity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(z[2]), Double.parseDouble(z[3])), 15));
            ((TextView) activity.findViewById(R.id.geofence_name_id)).setText(z[0]);
            ((TextView) activity.findViewById(R.id.geofence_location_id)).setText(z[1]);
            // the size shown is the size saved
            assertEquals("500 m", text(activity, R.id.zone_value));

            // The same button now saves; the wait ends when the list reaches the expected count.
            clickAndWait(activity.findViewById(R.id.fab), () -> list().getAdapter().getItemCount() == listed);
            assertEquals("Geofence Successfully added", ShadowToast.getTextOfLatestToast());
            // The saved area comes from the camera target and the 500 m shown on entering add
            // mode; the first row gives CIRCLE (12.9352 77.6245, 500).
            assertEquals("CIRCLE (" + z[2] + " " + z[3] + ", 500)", zone(z[0]).get("area").getAsString());
            assertEquals(z[1], zone(z[0]).get("description").getAsString());
            // New cards follow the seed card, so the zone added on pass i sits at position i + 1.
            assertEquals(z[0], cardText(i + 1, R.id.name_of_geofence_textview));
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.geofence_name_id).getVisibility());
        }
    }

    @Test
    public void refusesToSaveWithoutNameAddressOrChange() {
        open(1);
        View fab = activity.findViewById(R.id.fab);
        TextView name = activity.findViewById(R.id.geofence_name_id);
        // The first press opens add mode and the second tries to save with an empty name.
        fab.performClick();
        fab.performClick();
        assertEquals(activity.getString(R.string.please_enter_the_name_of_safezone), ShadowToast.getTextOfLatestToast());
        name.setText("School");
        fab.performClick();
        // With a name set but no address, the next check refuses the save instead.
        assertEquals(activity.getString(R.string.please_enter_location), ShadowToast.getTextOfLatestToast());

        // Cancel leaves add mode before the edit attempt, and quiet() waits out the list read that
        // cancel starts.
        shadowOf(activity).clickMenuItem(R.id.action_geofence_cancel);
        idleUntil(AppTestBase::quiet);
        // Opening the seed card for editing and saving with nothing changed is refused with its
        // own message.
        card(0, R.id.edit_geofence_button).performClick();
        fab.performClick();
        assertEquals(activity.getString(R.string.nochanges_were_made), ShadowToast.getTextOfLatestToast());
        idleUntil(AppTestBase::quiet);
        // None of the three refusals created a zone on the server.
        assertEquals(1, server.geofences().size());
    }

    @Test
    public void editsAZone() {
        open(1);
        // The edit button loads the card's name, address and size into the edit fields.
        card(0, R.id.edit_geofence_button).performClick();
        assertEquals("Home", text(activity, R.id.geofence_name_id));
        assertEquals("MG Road, Bengaluru", text(activity, R.id.geofence_location_id));
        assertEquals("200 m", text(activity, R.id.zone_value));
        ((TextView) activity.findViewById(R.id.geofence_name_id)).setText("Home sweet home");

        // First waits for the server to hold a zone under the new name, then for the card to show
        // that name.
        clickAndWait(activity.findViewById(R.id.fab), () -> zone("Home sweet home") != null);
        idleUntil(() -> cardText(0, R.id.name_of_geofence_textview).equals("Home sweet home") && quiet());
        // A rename keeps the centre and the 200 m radius.
        assertEquals("CIRCLE (12.9716 77.5946, 200)", zone("Home sweet home").get("area").getAsString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.geofence_name_id).getVisibility());
    }

    @Test
    public void switchesAZoneOff() {
        open(1);
        // Waits until the card's button reads Off; the server record and the circle colour are
        // checked after that.
        clickAndWait(card(0, R.id.online_status_button), () -> cardText(0, R.id.online_status_button).equals("Off"));
        assertEquals(false, zone("Home").getAsJsonObject("attributes").get("enabled").getAsBoolean());
        // A disabled zone's circle is drawn with the greyish stroke colour.
        assertEquals(activity.getColor(R.color.greyish), activity.map.getCircles().get(0).getStrokeColor());
    }

    @Test
    public void deletesAZoneAfterAsking() {
        open(1);
        // Removal asks first; declining keeps the zone and shows a toast saying nothing was
        // deleted.
        card(0, R.id.geofene_remove_id).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete Home?", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        ask.findViewById(R.id.dialog_negative_button).performClick();
        assertEquals(activity.getString(R.string.no_safezone_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.geofences().size());

        card(0, R.id.geofene_remove_id).performClick();
        // Confirming deletes the zone, and with no zones left the empty-list view becomes visible.
        clickAndWait(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button),
                () -> activity.findViewById(R.id.no_geofence).getVisibility() == View.VISIBLE);
        assertEquals(0, server.geofences().size());
    }

    @Test
    public void tappingACardPulsesItsCircle() {
        open(1);
        // Tapping a card adds a second circle at the zone centre with radius 0 and moves the
        // camera to that centre.
        card(0, R.id.geofence_listing_card).performClick();
        assertEquals(2, activity.map.getCircles().size());
        Circle pulse = activity.map.getCircles().get(1);
        assertEquals(HOME, pulse.getCenter());
        assertEquals(0, pulse.getRadius(), 0);
        assertEquals(HOME, activity.map.getCameraPosition().target);
        // Three seconds of main-looper time let the pulse grow to the zone's 200 m and then be
        // removed, which leaves one circle again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(200, pulse.getRadius(), 0);
        assertEquals(1, activity.map.getCircles().size());
    }

    @Test
    public void labelButtonSwapsTheMapStyle() {
        open(1);
        // Keeps the starting style so the second click can be checked to restore it.
        String on = activity.map.getMapStyle().json;
        click(activity, R.id.label_view);
        assertEquals(MapStyleOptions.loadRawResourceStyle(activity, R.raw.mapstyle_label_off_view).json, activity.map.getMapStyle().json);
        click(activity, R.id.label_view);
        assertEquals(on, activity.map.getMapStyle().json);
    }

    @Test
    public void locationButtonMovesToTheVehiclesLivePosition() {
        open(1);
        ((Spinner) activity.findViewById(R.id.geofence_vehicles_listing_spinner)).setSelection(1);
        LatLng activa = new LatLng(12.9141, 77.6101);
        idleUntil(() -> activity.findViewById(R.id.no_geofence).getVisibility() == View.VISIBLE
                && activa.equals(activity.map.getCameraPosition().target) && quiet());
        assertEquals(12L, AppHelper.getLong(activity, AppConstants.deviceIdKey));
        // The camera is moved away first, so the button is seen to bring it back to the vehicle at
        // zoom 15.
        activity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(HOME, 10));
        click(activity, R.id.vehicle_current_location);
        assertEquals(activa, activity.map.getCameraPosition().target);
        assertEquals(15, activity.map.getCameraPosition().zoom, 0);
    }

    @Test
    public void demoModeRestrictsEditsWithTheNoDeviceDialog() {
        logIn("admin", "admin");
        // With the demo flag on, the spinner lists the demo vehicle and a save shows the notice
        // dialog instead of posting, so the server keeps its single seed zone.
        AppHelper.putBoolean(context(), AppConstants.isItDemoKey, true);
        activity = Robolectric.buildActivity(GeofenceActivity.class).setup().get();
        idleUntil(AppTestBase::quiet);
        Spinner spinner = activity.findViewById(R.id.geofence_vehicles_listing_spinner);
        View row = spinner.getAdapter().getView(1, null, spinner);
        assertEquals("Demo Bike", ((TextView) row.findViewById(R.id.vehicle_name)).getText().toString());
        View fab = activity.findViewById(R.id.fab);
        fab.performClick();
        ((TextView) activity.findViewById(R.id.geofence_name_id)).setText("School");
        fab.performClick();
        assertTrue(AppHelper.noticeDialog.isShowing());
        assertEquals(1, server.geofences().size());
    }

    @Test
    public void cancelLeavesEditMode() {
        open(1);
        activity.findViewById(R.id.fab).performClick();
        // Add mode shows the size seekbar; cancelling hides it and the name field again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.zone_seekbar).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_geofence_cancel);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.zone_seekbar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.geofence_name_id).getVisibility());
    }

    @Test
    public void aZoneListTheServerRefusesLeavesNoProgressShowing() {
        open(1);
        // Makes the next zone-list read fail with status 500; the progress dialog must still be
        // closed after cancel triggers that read.
        server.failNext(500, "geofences");
        shadowOf(activity).clickMenuItem(R.id.action_geofence_cancel);
        idleUntil(AppTestBase::quiet);
        assertFalse(activity.progressDialog.isShowing());
        server.failNext(500, "geofences"); // the list read after a zone is switched
        // The condition always passes, so this only waits for quiet().
        clickAndWait(card(0, R.id.online_status_button), () -> true);
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void destroyingTheScreenEndsItsPositionPoller() {
        open(1);
        // The poller thread starts only after the screen is set up, so the test waits for it
        // before holding on to it.
        idleUntil(() -> activity.thread != null);
        Thread poller = activity.thread;
        controller.recreate(); // as on rotation
        activity = controller.get();
        // The destroyed instance's poller must stop after recreation while the new instance
        // carries on.
        idleUntil(() -> !poller.isAlive() && quiet());
    }

    @Test
    public void aUserWithNoVehiclesSeesTheDemoOnes() {
        logIn("9123456780", "viewer1");
        activity = Robolectric.buildActivity(GeofenceActivity.class).setup().get();
        idleUntil(AppTestBase::quiet);
        assertEquals(5L, AppHelper.getLong(activity, AppConstants.deviceIdKey)); // a demo vehicle's
    }

    @Test
    public void aListAskedForTheVehicleBeforeLandsNotOverTheChosenOnes() {
        open(1);
        // A list read for device 0 starts, then the choice moves to 11; the late reply must be
        // dropped so the list still shows the single zone of device 11.
        activity.selectedDeviceId = 0; // as before the vehicles are read
        activity.refreshGeofenceList();
        activity.selectedDeviceId = 11;
        idleUntil(AppTestBase::quiet);
        assertEquals(1, list().getAdapter().getItemCount());
    }
}
