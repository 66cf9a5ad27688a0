/*
 * Exercises the profile screen against a fresh tracking server. It covers listing the user and
 * both vehicles, saving vehicle and user edits back to the server, taking photos through the
 * chooser and crop steps, and the limits of demo mode. Before each test, FileProvider's cached
 * roots are cleared, the server is restarted and the user logs in, so server data and photo
 * storage start the same every time. open waits until both vehicle rows and the user name are
 * bound. Photo tests write a small PNG where a picker or camera would, answer both activity
 * results with pickPhoto, and check that a 6-pixel-wide bitmap is shown.
 */
package in.prilafen.sam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.prilafen.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import in.prilafen.sam.utils.AppHelper;
import c.a.a.constants.AppConstants;
import in.prilafen.sam.activities.ProfileActivity;
import in.prilafen.sam.activities.VehicleOverviewActivity;
import stubs.server.TrackingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make Bitmap.compress and image decoding work on real pixels, which showsPhoto
 * relies on when it reads the bitmap width.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestBase {

    @Before
    public void freshServer() throws Exception {
        // The cache is cleared before the server restarts and login, so the first FileProvider use
        // in each test resolves roots against that test's storage.
        freshFileProvider();
        restartServer();
        logIn(PHONE, PASSWORD);
    }

    /** FileProvider keeps its roots in a static cache; each test has its own external storage, as a new process would. */
    static void freshFileProvider() throws Exception {
        // sCache is a private static map, so it is reached by reflection; if the field were
        // absent, this line would throw NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static ProfileActivity open() {
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Waits for both the two rows and a non-empty user name, since the tests read both right
        // after open returns.
        idleUntil(() -> a.vehicleList.getChildCount() == 2 && !text(a, R.id.username).isEmpty());
        return a;
    }

    private static View row(ProfileActivity a, int position) {
        // No layout pass is forced here, because open has already seen both rows laid out as
        // children.
        return a.vehicleList.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aVehicleWithoutAttributesIsListedWithoutAPlate() {
        // toVehicleItems turns a device without attributes into an item whose model reads Not
        // Available.
        assertEquals("Not Available", open().toVehicleItems(deviceWithoutAttributes()).get(0).model);
    }

    /** A 6x6 PNG written where a camera or gallery app would leave it. */
    static Bitmap writePng(OutputStream out) throws Exception {
        // A width of 6 is what showsPhoto checks to tell this picture apart from any other
        // drawable.
        Bitmap png = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.RED);
        // The try block closes the stream passed in, so callers can open it inline. PNG is
        // lossless, so the quality value of 100 has no effect.
        try (OutputStream o = out) {
            png.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return png;
    }

    /** Answers the chooser with the picked or taken photo, then the crop screen with the cropped bitmap. */
    static void pickPhoto(Activity a, Intent chooserResult, Uri expectedCropSource, Bitmap cropped) {
        ShadowActivity screen = shadowOf(a);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, chooserResult);
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // Between the two results, the screen must have started the crop action on the same uri
        // the photo came from.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(expectedCropSource, crop.getData());
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // Idling lets the screen show the cropped bitmap before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean showsPhoto(ImageView view) {
        Drawable d = view.getDrawable();
        // A null drawable, a non-bitmap drawable or a bitmap of any other width all count as
        // showing no photo.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 6;
    }

    @Test
    public void showsTheUserAndTheVehicles() {
        ProfileActivity a = open();
        assertEquals("Asha Rao", text(a, R.id.username));
        assertEquals("Swift", ((TextView) row(a, 0).findViewById(R.id.vehicle_name)).getText().toString());
        assertEquals("KA01AB1234", ((TextView) row(a, 0).findViewById(R.id.vehicle_number)).getText().toString());
        assertEquals("Activa", ((TextView) row(a, 1).findViewById(R.id.vehicle_name)).getText().toString());
        assertEquals("KA05MN6789", ((TextView) row(a, 1).findViewById(R.id.vehicle_number)).getText().toString());
    }

    @Test
    public void vehicleEditSavesNameNumberAndMarkerIcon() {
        ProfileActivity a = open();
        row(a, 0).findViewById(R.id.edit_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView icons = dialog.findViewById(R.id.marker_recycler_view_id);
        // Scrolling only requests a layout. Idling for 100 ms lets that pass run, so position 5
        // has a bound holder below.
        icons.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        type(dialog, R.id.vehicle_name_value, "Swift Dzire");
        type(dialog, R.id.vehicle_number_value, "KA02CD5678");
        View icon = icons.findViewHolderForAdapterPosition(5).itemView;
        icon.findViewById(R.id.marker_icon_id).performClick();
        // The ring on the tapped icon shows at once, before anything is saved.
        assertEquals(View.VISIBLE, icon.findViewById(R.id.marker_selected_ring_id).getVisibility());
        dialog.findViewById(R.id.save_button).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertEquals("Vehicle details updated", ShadowToast.getTextOfLatestToast());
        // Device 11 is the first row, the one edited above.
        JsonObject swift = server.device(11);
        assertEquals("Swift Dzire", swift.get("name").getAsString());
        JsonObject attributes = swift.getAsJsonObject("attributes");
        // The chosen icon is stored as its adapter position, which is 5 here.
        assertEquals(5, attributes.get("markerPosition").getAsInt());
        // deviceAttributes is JSON kept as a string inside attributes, so contains is used. The
        // new plate is saved, and the model is still saved alongside it.
        assertTrue(attributes.get("deviceAttributes").getAsString().contains("\"number\":\"KA02CD5678\""));
        assertTrue(attributes.get("deviceAttributes").getAsString().contains("\"model\":\"Maruti Swift\""));
    }

    @Test
    public void markerIconSelectionMovesAfterScrolling() {
        ProfileActivity a = open();
        row(a, 0).findViewById(R.id.edit_button).performClick();
        RecyclerView icons = ShadowDialog.getLatestDialog().findViewById(R.id.marker_recycler_view_id);
        icons.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The view for icon 2 is kept so its ring can be checked after icon 12, ten positions
        // further on, is chosen.
        View first = icons.findViewHolderForAdapterPosition(2).itemView;
        first.findViewById(R.id.marker_icon_id).performClick();
        icons.scrollToPosition(12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        icons.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.marker_icon_id).performClick();
        // Choosing icon 12 hides the ring on the earlier icon's view, even though that view was
        // scrolled away.
        assertEquals(View.GONE, first.findViewById(R.id.marker_selected_ring_id).getVisibility());
    }

    @Test
    public void renameKeepsTheMarkerIcon() {
        ProfileActivity a = open();
        row(a, 0).findViewById(R.id.edit_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.vehicle_name_value, "Swift Dzire");
        dialog.findViewById(R.id.save_button).performClick();
        idleUntil(() -> !dialog.isShowing());
        // Saving without touching the icons leaves markerPosition at 1.
        assertEquals(1, server.device(11).getAsJsonObject("attributes").get("markerPosition").getAsInt());
    }

    @Test
    public void userEditSavesTheName() {
        ProfileActivity a = open();
        click(a, R.id.edit_user_profile);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.user_name_value);
        // The dialog opens with the current user name already filled in.
        assertEquals("Asha Rao", name.getText().toString());
        name.setText("Asha R. Rao");
        dialog.findViewById(R.id.save_button).performClick();
        // The dialog closes as soon as save is tapped, before the server answers, so the success
        // toast is awaited separately.
        assertFalse(dialog.isShowing());
        idleUntil(() -> "User details updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Asha R. Rao", server.user(PHONE).get("name").getAsString());
    }

    /** The main screen, whose UserCallback shows the user and keys the user's photo by the user's id. */
    private static VehicleOverviewActivity mainScreen() {
        VehicleOverviewActivity main = Robolectric.buildActivity(VehicleOverviewActivity.class).setup().get();
        // A shown user name means the user call has answered.
        idleUntil(() -> "Asha Rao".equals(main.userNameView.getText().toString()));
        return main;
    }

    @Test
    public void userPhotoFromTheGalleryShowsAndStays() throws Exception {
        // Opening the main screen first lets its user callback run, so the photo below is stored
        // under the user's id.
        mainScreen();
        ProfileActivity a = open();
        click(a, R.id.edit_user_profile);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.edit_user_image).performClick();
        // The gallery file is written to the cache dir. Its file uri is both the chooser's answer
        // and the expected crop source.
        File png = new File(a.getCacheDir(), "gallery.png");
        Bitmap photo = writePng(new FileOutputStream(png));
        pickPhoto(a, new Intent().setData(Uri.fromFile(png)), Uri.fromFile(png), photo);
        // The photo shows both on the profile and in the still-open edit dialog.
        assertTrue(showsPhoto(a.profileImage));
        assertTrue(showsPhoto(a.dialogProfileImage));

        // A new main screen and a new profile screen both load the stored photo, so it outlasts
        // the screen that took it.
        VehicleOverviewActivity main = mainScreen();
        idleUntil(() -> showsPhoto(main.userImageView));
        ProfileActivity again = open();
        idleUntil(() -> showsPhoto(again.profileImage));
    }

    @Test
    public void vehiclePhotoFromTheCameraShowsAndStays() throws Exception {
        ProfileActivity a = open();
        row(a, 0).findViewById(R.id.edit_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.edit_image).performClick();
        // cameraImageUri is set once edit_image is tapped. Writing the PNG there is what a camera
        // app would do.
        Bitmap photo = writePng(a.getContentResolver().openOutputStream(a.cameraImageUri));
        // A chooser answer that is a capture intent with no data makes the screen crop its own
        // cameraImageUri.
        pickPhoto(a, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), a.cameraImageUri, photo);
        // The list is rebuilt after the photo, so the row view is looked up again on every check.
        idleUntil(() -> showsPhoto(row(a, 0).findViewById(R.id.vehicle_image)));
        // the list has a new adapter now; the dialog still saves its vehicle
        type(dialog, R.id.vehicle_name_value, "Swift Dzire");
        dialog.findViewById(R.id.save_button).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertEquals("Swift Dzire", server.device(11).get("name").getAsString());

        ProfileActivity again = open();
        assertTrue(showsPhoto(row(again, 0).findViewById(R.id.vehicle_image)));
        // Only the edited vehicle gains a photo; the second row still has no drawable.
        assertNull(((ImageView) row(again, 1).findViewById(R.id.vehicle_image)).getDrawable());
    }

    @Test
    public void cropWithoutPictureKeepsTheProfile() {
        ProfileActivity a = open();
        click(a, R.id.edit_user_profile);
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_user_image).performClick();
        ShadowActivity screen = shadowOf(a);
        // First the photo is answered as a capture, then the crop answer arrives without a data
        // bitmap.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // With no cropped bitmap, nothing is stored, so the user's image key still reads back
        // empty.
        assertEquals("", AppHelper.getString(a, AppConstants.userId + "UserImage"));
    }

    @Test
    public void demoShowsDemoVehiclesAndRestrictsEdits() {
        // The demo flag and the stored authorization are both set before open, so the screen loads
        // the demo vehicles.
        AppHelper.putBoolean(context(), AppConstants.isItDemoKey, true);
        AppHelper.putString(context(), AppConstants.authorizationKey, "YWRtaW46YWRtaW4=");
        ProfileActivity a = open();
        assertEquals("Demo Car", ((TextView) row(a, 0).findViewById(R.id.vehicle_name)).getText().toString());
        assertEquals("DL 12C 1234", ((TextView) row(a, 0).findViewById(R.id.vehicle_number)).getText().toString());
        assertEquals("Demo Bike", ((TextView) row(a, 1).findViewById(R.id.vehicle_name)).getText().toString());

        // In demo mode, editing a vehicle gives a toast and the notice dialog with its add-device
        // view instead of the edit dialog.
        row(a, 0).findViewById(R.id.edit_button).performClick();
        assertEquals("This feature is not available in Demo", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHelper.noticeDialog.isShowing() && AppHelper.noticeDialog.findViewById(R.id.no_device_add) != null);
        AppHelper.noticeDialog.dismiss();
        // The notice was dismissed above, so this check shows that the user edit reopens it.
        click(a, R.id.edit_user_profile);
        assertTrue(AppHelper.noticeDialog.isShowing());
    }

    @Test
    public void failedLoadShowsRetryThatReloads() {
        // Cleared so the wait below cannot be satisfied by a dialog left over from an earlier
        // test.
        AppHelper.retryDialog = null;
        // The finally block starts a new server even if the wait throws, so later tests always
        // have one running.
        server.stop();
        ProfileActivity a;
        try {
            a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            idleUntil(() -> AppHelper.retryDialog != null && AppHelper.retryDialog.isShowing());
        } finally {
            server = TrackingServer.start();
        }
        // Nothing was listed from the failed load.
        assertEquals(0, a.vehicleList.getChildCount());
        AppHelper.retryDialog.findViewById(R.id.informative_yes_option).performClick();
        idleUntil(() -> a.vehicleList.getChildCount() == 2);
        // A successful reload closes the retry dialog.
        assertFalse(AppHelper.retryDialog.isShowing());
    }
}
