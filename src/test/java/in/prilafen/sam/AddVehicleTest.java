/*
 * Robolectric tests for the add-vehicle screen, each run with a logged-in session and a newly
 * built screen. The first test adds a vehicle with a picked photo and checks three results. The
 * demo flag must be cleared. The server must hold the typed values. The profile's vehicle list
 * must show the photo. Other tests cover a crop that yields no picture, the order in which empty
 * fields are refused, and a server error that keeps the screen open.
 */
package in.prilafen.sam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyleto.prilafen.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import in.prilafen.sam.utils.AppHelper;
import c.a.a.constants.AppConstants;
import in.prilafen.sam.activities.AddVehicleActivity;
import in.prilafen.sam.activities.ProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give bitmaps written to and read from files real pixels, which the photo
 * assertions depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddVehicleTest extends AppTestBase {

    private AddVehicleActivity a;

    @Before
    public void open() throws Exception {
        ProfileTest.freshFileProvider();
        // The session is stored before buildActivity, so it is already in preferences when the
        // screen's setup runs.
        logIn(PHONE, PASSWORD);
        a = Robolectric.buildActivity(AddVehicleActivity.class).setup().get();
    }

    /**
     * Fills all five required fields. The field with the user_password id takes the vehicle model,
     * as the stored deviceAttributes below show ("Toyota Innova").
     */
    private void fillAll() {
        type(a, R.id.vehicle_or_driver_name_value_id, "Innova");
        type(a, R.id.vehicle_number_value, "KA03EF9012");
        type(a, R.id.user_password, "Toyota Innova");
        type(a, R.id.sim_contact_number_value_id, "9000000099");
        type(a, R.id.imei_value_id, "358240059999999");
    }

    @Test
    public void addsTheVehicleWithItsPhotoAndLeavesDemo() throws Exception {
        // Set beforehand so the test can check that a successful add clears it.
        AppHelper.putBoolean(context(), AppConstants.isItDemoKey, true);
        click(a, R.id.edit_image);
        File png = new File(a.getCacheDir(), "gallery.png");
        Bitmap photo = ProfileTest.writePng(new FileOutputStream(png));
        ProfileTest.pickPhoto(a, new Intent().setData(Uri.fromFile(png)), Uri.fromFile(png), photo);
        // assertSame checks that the image view holds the very bitmap given to the photo picker,
        // not a copy.
        assertSame(photo, ((BitmapDrawable) a.imageView.getDrawable()).getBitmap());

        fillAll();
        click(a, R.id.add_vehicle_button_id);
        // The add request is answered on an OkHttp thread, so the main looper runs until the
        // screen finishes.
        idleUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(ShadowToast.showedToast("Device added successfully"));
        assertFalse(AppHelper.getBoolean(context(), AppConstants.isItDemoKey));
        JsonObject device = server.device(1000);
        assertEquals("Innova", device.get("name").getAsString());
        assertEquals("358240059999999", device.get("uniqueId").getAsString());
        assertEquals(2, device.get("ownerId").getAsInt());
        // Model, plate and SIM number sit in one JSON string under attributes.deviceAttributes, so
        // they are compared as exact text, field order included.
        assertEquals("{\"model\":\"Toyota Innova\",\"number\":\"KA03EF9012\",\"phoneNumber\":\"9000000099\"}",
                device.getAsJsonObject("attributes").get("deviceAttributes").getAsString());
        // the profile screen shows the new vehicle with its photo
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The login already owns two vehicles, so the new one is the third row, at adapter
        // position 2. The rows arrive asynchronously, hence the wait.
        idleUntil(() -> profile.vehicleList.getChildCount() == 3);
        assertTrue(ProfileTest.showsPhoto(profile.vehicleList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.vehicle_image)));
    }

    @Test
    public void cropWithoutPictureStoresNoPhoto() {
        // The camera result leads to a crop request. A cancelled crop, and then a crop result
        // naming a file that was never written, must both leave capturedImageUri null.
        click(a, R.id.edit_image);
        ShadowActivity screen = shadowOf(a);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(crop, Activity.RESULT_CANCELED, new Intent());
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(a.getCacheDir(), "crop.jpg"))));
        assertNull(a.capturedImageUri);
    }

    @Test
    public void eachEmptyFieldIsRefused() {
        // Each row holds what to type before the next click and the toast that click must show;
        // fields[i] is where row i's value goes. At i = 2, "KA03EF9012" goes into the number field
        // and the refusal moves on to the model. fields[0] is never read because steps[0][0] is
        // null.
        String[][] steps = {
                {null, "Please enter the vehicle or driver name"},
                {"Innova", "Please enter the vehicle number"},
                {"KA03EF9012", "Please enter the vehicle brand/model"},
                {"Toyota Innova", "Please enter the SIM number"},
                {"9000000099", "Please enter the IMEI number"}};
        int[] fields = {0, R.id.vehicle_or_driver_name_value_id, R.id.vehicle_number_value, R.id.user_password,
                R.id.sim_contact_number_value_id};
        for (int i = 0; i < steps.length; i++) {
            if (steps[i][0] != null) type(a, fields[i], steps[i][0]);
            click(a, R.id.add_vehicle_button_id);
            assertEquals(steps[i][1], ShadowToast.getTextOfLatestToast());
        }
        // The IMEI is never typed, so even the last click is refused and the screen stays open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void serverErrorAsksToTryAgain() {
        fillAll();
        // The next request is made to fail; the screen must show the try-again toast rather than
        // finish.
        server.failNext(500);
        click(a, R.id.add_vehicle_button_id);
        idleUntil(() -> "Please try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
