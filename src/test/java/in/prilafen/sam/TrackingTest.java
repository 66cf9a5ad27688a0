/*
 * Drives the tracking screen under Robolectric against the test server and checks what its vehicle
 * list and map show. open builds the activity and can shorten the map fragment's poll interval
 * before the activity starts. frames then advances the main looper's clock in fixed steps until a
 * condition holds, and placed uses it to wait for a single marker at a given coordinate. Each test
 * logs in, opens the screen, drives it, and is torn down by leave.
 */
package in.prilafen.sam;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.cyleto.prilafen.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import c.a.a.constants.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackingTest extends AppTestBase {
    private ActivityController<TrackingActivity> controller;
    private TrackingActivity a;
    private TrackingMapFragment map;

    @Before
    public void viewer() {
        restartServer();
        logIn("9123456780", "viewer1");
    }

    @After
    public void leave() {
        // Some tests destroy the activity themselves, so this check keeps it from being destroyed
        // a second time.
        if (!a.isDestroyed()) controller.destroy();
    }

    /** Opens the screen, polling every pollMs instead of every 10 s when given. */
    private void open(long pollMs) {
        controller = Robolectric.buildActivity(TrackingActivity.class).create();
        a = controller.get();
        map = a.trackingMapFragment;
        // The default 10 s interval is asserted before any override, so every test also checks
        // that default.
        assertEquals(10000, map.refreshIntervalMs);
        // The override happens after create but before start, resume and visible.
        if (pollMs > 0) map.refreshIntervalMs = pollMs;
        controller.start().postCreate(null).resume().visible();
    }

    private void frames(Duration step, Callable<Boolean> condition) {
        idleUntil(() -> {
            // idleFor moves the paused main looper's clock forward by step and runs the posts that
            // fall due in that span; the condition is tested after each step.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            return condition.call();
        });
    }

    private static boolean at(Marker marker, double latitude, double longitude) {
        LatLng p = marker.getPosition();
        // A tolerance of 1e-9 degrees compares coordinates as effectively equal while avoiding
        // exact double equality.
        return Math.abs(p.latitude - latitude) < 1e-9 && Math.abs(p.longitude - longitude) < 1e-9;
    }

    private GoogleMap placed(double latitude, double longitude) {
        // The map must be ready and hold exactly one marker, so a stale extra marker keeps this
        // waiting.
        frames(Duration.ofMillis(100), () -> map.googleMap != null && map.googleMap.getMarkers().size() == 1
                && at(map.googleMap.getMarkers().get(0), latitude, longitude));
        return map.googleMap;
    }

    @Test
    public void sharedVehicleIsPlacedAtItsLatestPosition() {
        open(0);
        GoogleMap google = placed(12.9716, 77.5946);
        assertEquals(1, a.vehiclesSpinner.getCount());
        assertEquals("Swift", ((TextView) a.vehiclesSpinner.getSelectedView().findViewById(R.id.vehicle_name)).getText().toString());
        assertEquals("KA01AB1234", ((TextView) a.vehiclesSpinner.getSelectedView().findViewById(R.id.vehicle_number)).getText().toString());
        Marker marker = google.getMarkers().get(0);
        assertEquals(270f, marker.getRotation(), 0f);
        assertEquals(AppConstants.vehicleIcons[1], marker.getIcon().resourceId);
        // The camera is expected to centre on the fix at zoom 16.
        assertEquals(new LatLng(12.9716, 77.5946), google.getCameraPosition().target);
        assertEquals(16f, google.getCameraPosition().zoom, 0f);
    }

    @Test
    public void pollingMovesTheMarkerToTheNextFix() {
        // A 200 ms poll lets the new fix arrive well within the 1 s steps below.
        open(200);
        GoogleMap google = placed(12.9716, 77.5946);
        Marker marker = google.getMarkers().get(0);
        // The server stamps this fix at 23:59:59 today, so it becomes the latest position for
        // device 11.
        server.addPosition(11, 12.9800, 77.6000);
        // The same Marker object is polled, so the test requires that the marker is moved rather
        // than replaced.
        frames(Duration.ofSeconds(1), () -> at(marker, 12.9800, 77.6000));
        assertEquals(1, google.getMarkers().size());
    }

    @Test
    public void refreshReloadsTheVehiclesAndThePosition() {
        open(0);
        GoogleMap google = placed(12.9716, 77.5946);
        // Compared by identity below, so refresh must build a new adapter.
        Object before = a.vehicleAdapter;
        server.addPosition(11, 12.9800, 77.6000);
        a.findViewById(R.id.refresh).performClick();
        placed(12.9800, 77.6000);
        assertTrue(a.vehicleAdapter != before);
        assertEquals(1, google.getMarkers().size());
    }

    @Test
    public void leavingStopsThePolling() throws Exception {
        open(200);
        GoogleMap google = placed(12.9716, 77.5946);
        controller.pause();
        map.liveThread.join(2000);
        assertFalse(map.liveThread.isAlive());
        assertTrue(google.getMarkers().isEmpty());
    }

    @Test
    public void aPositionReplyAfterLeavingIsDropped() throws Exception {
        open(0);
        placed(12.9716, 77.5946);
        // Starts one fetch directly, then waits in real time, up to 200 × 50 ms = 10 s, until
        // something is queued on the main looper.
        map.fetchLatestPosition();
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(50);
        // The screen is torn down before the queued reply runs.
        controller.pause().stop().destroy();
        // Running the queued reply after destroy must not throw.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(map.isAdded());
    }

    @Test
    public void leavingBeforeTheMapIsReadyIsQuiet() {
        // Without visible() or idling, the map callback has not run, so pause happens while
        // googleMap is still null.
        controller = Robolectric.buildActivity(TrackingActivity.class).create().start().postCreate(null).resume();
        a = controller.get();
        controller.pause();
        assertNull(a.trackingMapFragment.googleMap);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDeviceWithoutAttributesIsListed() {
        open(0);
        // A device without attributes still yields a row, with "Not Available" as its subtitle.
        assertEquals("Not Available", a.toVehicles(deviceWithoutAttributes()).get(0).subtitle);
    }

    @Test
    public void noSharedVehicleSaysSoAndCloses() {
        logIn(PHONE, PASSWORD);
        open(0);
        // This waits for a dialog that has the informative title view, because the latest dialog
        // may at first be a different one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.informative_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Shared vehicle not found", ((TextView) dialog.findViewById(R.id.informative_title)).getText().toString());
        // Confirming the dialog is expected to both finish the activity and dismiss the dialog.
        dialog.findViewById(R.id.informative_yes_option).performClick();
        assertTrue(a.isFinishing());
        assertFalse(dialog.isShowing());
    }
}
