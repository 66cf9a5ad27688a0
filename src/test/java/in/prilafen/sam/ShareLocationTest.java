/*
 * Tests the location-sharing screen, where the owner picks a vehicle and manages which phone
 * numbers may view it. Before each test the server restarts, the owner logs in, and the activity
 * opens on the first vehicle, which has one viewer. viewers polls while advancing the main looper
 * 20 ms at a time, because list rows only appear after layout passes. selectActiva switches to the
 * second vehicle, whose list is empty, and addViewer goes through the add dialog.
 * server.permissions() confirms what was stored.
 */
package in.prilafen.sam;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cyleto.prilafen.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import in.prilafen.sam.activities.ShareLocationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareLocationTest extends AppTestBase {
    /**
     * Rebuilt in open before every test; addingWithNoVehicleSendsNothing replaces it with an
     * activity for another account.
     */
    private ShareLocationActivity a;

    @Before
    public void open() {
        restartServer();
        logIn(PHONE, PASSWORD);
        a = Robolectric.buildActivity(ShareLocationActivity.class).setup().get();
        viewers(1);
    }

    /** Waits (laying out frames) until the selected vehicle's viewer list has this many rows. */
    private void viewers(int count) {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // A non-null permission list means the first load has finished; the empty-state view
            // must show exactly when the expected count is 0.
            return a.permissionAdapter.permissions != null && a.permissionList.getChildCount() == count
                    && a.noUserView.getVisibility() == (count == 0 ? View.VISIBLE : View.GONE);
        });
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void selectActiva() {
        // Position 1 is the second vehicle, whose id is 12 and which has no permissions.
        a.vehicleSpinner.setSelection(1);
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return a.selectedVehicle.id == 12 && a.permissionAdapter.permissions.isEmpty();
        });
        viewers(0);
    }

    private void addViewer(String phone) {
        a.findViewById(R.id.add_number2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog, R.id.phone_number_field, phone);
        // The positive button sends the number; the server's answer arrives asynchronously.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsTheSelectedVehiclesViewers() {
        assertEquals(2, a.vehicleSpinner.getCount());
        assertEquals("Swift", text(a.vehicleSpinner.getSelectedView(), R.id.vehicle_name));
        assertEquals("KA01AB1234", text(a.vehicleSpinner.getSelectedView(), R.id.vehicle_number));
        assertEquals("Ravi Kumar", text(a.permissionList.getChildAt(0), R.id.viewer_name));
        assertEquals("9123456780", text(a.permissionList.getChildAt(0), R.id.viewer_number));
        selectActiva();
    }

    @Test
    public void addingAViewerCreatesThePermissionAndReloads() {
        selectActiva();
        addViewer("9123456780");
        viewers(1);
        assertEquals("Ravi Kumar", text(a.permissionList.getChildAt(0), R.id.viewer_name));
        JsonArray permissions = server.permissions();
        // The list holds the existing permission plus the new one at index 1, which links device
        // 12 and stores the phone under viewerEmail.
        assertEquals(2, permissions.size());
        JsonObject added = permissions.get(1).getAsJsonObject();
        assertEquals(12, added.get("deviceId").getAsInt());
        assertEquals("9123456780", added.get("viewerEmail").getAsString());
    }

    @Test
    public void unknownNumberIsRefused() {
        addViewer("9000000000");
        // Waits for any toast, then checks its text; the unregistered number leaves a single
        // stored permission.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This phone number is not yet registered", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.permissions().size());
    }

    @Test
    public void deletingAViewerAsksDeletesAndReloads() {
        a.permissionList.getChildAt(0).findViewById(R.id.delete_permission).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Confirming deletes the permission, and the list reloads to empty.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        viewers(0);
        assertEquals(0, server.permissions().size());
    }

    @Test
    public void addingWithNoVehicleSendsNothing() {
        // Logs in as the second account, whose rebuilt screen counts as ready once its list
        // heading shows.
        logIn("9123456780", "viewer1");
        a = Robolectric.buildActivity(ShareLocationActivity.class).setup().get();
        idleUntil(() -> a.listHeading.getVisibility() == View.VISIBLE);
        addViewer(PHONE);
        // Waits for AppTestBase.quiet before counting, and the stored permissions stay at one.
        idleUntil(AppTestBase::quiet);
        assertEquals(1, server.permissions().size());
    }

    @Test
    public void aDeviceWithoutAttributesIsListed() {
        // A device with no attributes still converts, with "Not Available" as its subtitle.
        assertEquals("Not Available", a.toVehicles(deviceWithoutAttributes()).get(0).subtitle);
    }
}
