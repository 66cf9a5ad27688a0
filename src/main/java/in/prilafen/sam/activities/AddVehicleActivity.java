/*
 * Form screen that validates five vehicle fields and posts them to a REST API as a new device,
 * with a separate flow for picking and cropping an image. Tapping the image builds a chooser of
 * gallery plus per-app camera intents that write to a FileProvider Uri; onActivityResult sends the
 * camera or gallery result to cropImage, which starts a crop activity under a second request code.
 * The crop result comes back through onActivityResult again, where the bitmap is saved as a JPEG
 * and shown. captureUri, imageType and the two request codes are the state shared across these
 * calls.
 */
package in.prilafen.sam.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import com.google.gson.Gson;
import com.cyleto.prilafen.R;

import c.a.a.constants.AppConstants;
import app.callback.AddDeviceCallback;

import in.prilafen.sam.model.Device;
import in.prilafen.sam.model.DeviceNumberAndModelAttributes;
import in.prilafen.sam.rest.ApiService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddVehicleActivity extends AppCompatActivity implements View.OnClickListener {
    public EditText  nameInput,numberInput,modelInput,simInput,imeiInput;
    /**
     * Request code for the source chooser; results with it are passed on to cropImage.
     */
    public int captureRequestCode = 100;
    /**
     * Request code for the crop activity; results with it carry the cropped bitmap.
     */
    public int cropRequestCode = 1;
    /**
     * File Uri the camera apps write to, kept here because the camera result often has no data to
     * read it from.
     */
    public Uri captureUri;
    public Button addButton;
    /**
     * Set to deviceImageKey when the image is tapped and used after cropping to pick which
     * ImageView shows the bitmap.
     */
    public String imageType = AppConstants.userId + "";
    /**
     * Points at the saved JPEG, or null when saving failed.
     */
    public Uri capturedImageUri;
    public ImageView imageView;
    public ImageView profileImageView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        nameInput = (EditText) findViewById(R.id.vehicle_or_driver_name_value_id);
        numberInput = (EditText) findViewById(R.id.vehicle_number_value);
        modelInput = (EditText) findViewById(R.id.user_password);
        imeiInput = (EditText) findViewById(R.id.imei_value_id);
        simInput = (EditText) findViewById(R.id.sim_contact_number_value_id);
        addButton = (Button) findViewById(R.id.add_vehicle_button_id);
        profileImageView = (ImageView) findViewById(R.id.user_dialog_profile_image);

        imageView = (ImageView) findViewById(R.id.edit_image);
        imageView.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_image:
                imageType = AppConstants.deviceImageKey;
                // Folder under external storage root; mkdir's result is not checked, so a failure
                // shows up only when the camera writes the file.
                File imagesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "DeleteThis" + File.separator);
                imagesFolder.mkdir();
                // Timestamp keeps each capture file name distinct.
                String fileName = imageType + System.currentTimeMillis() + ".jpg";
                File image = new File(imagesFolder, fileName);
                // The authority, package name plus ".provider", must match a provider declared in
                // the manifest or this call throws.
                captureUri = FileProvider.getUriForFile(AddVehicleActivity.this, getApplicationContext().getPackageName() + ".provider", image);
                List<Intent> cameraIntents = new ArrayList<Intent>();
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // One explicit intent per camera app, each told to write its photo to captureUri.
                List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
                for (ResolveInfo res : listCam) {
                    String packageName = res.activityInfo.packageName;
                    Intent intent = new Intent(captureIntent);
                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                    // The add call is what puts each copy into cameraIntents; its boolean result
                    // becomes the outputFormat extra.
                    intent.putExtra("outputFormat", cameraIntents.add(intent));
                }

                Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

                // Gallery is the chooser's main intent and camera intents are extra entries; both
                // return under captureRequestCode and are told apart in onActivityResult.
                Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
                startActivityForResult(chooserIntent, captureRequestCode);
                break;
            case R.id.add_vehicle_button_id:

                // Trimming makes blank input count as empty; fields are checked in the order name,
                // number, model, SIM, IMEI, and the first empty one shows its toast and stops.
                String vehicleName=nameInput.getText().toString().trim();
                String imei=imeiInput.getText().toString().trim();
                String number=numberInput.getText().toString().trim();
                String model=modelInput.getText().toString().trim();
                String simnumber=simInput.getText().toString().trim();

                if(vehicleName.isEmpty()){
                    Toast.makeText(this, getString(R.string.vehicle_or_driver_name_text), Toast.LENGTH_SHORT).show();
                   return;

                }
                if(number.isEmpty()){
                    Toast.makeText(this, getString(R.string.vehicle_number_text), Toast.LENGTH_SHORT).show();
                    return;

                }
                if(model.isEmpty()){
                    Toast.makeText(this, getString(R.string.vehicle_brand), Toast.LENGTH_SHORT).show();
                    return;

                }
                if(simnumber.isEmpty()){
                    Toast.makeText(this,getString( R.string.please_enter_sim_number), Toast.LENGTH_SHORT).show();
                    return;

                }
                if(imei.isEmpty()){
                    Toast.makeText(this, getString(R.string.enter_imei), Toast.LENGTH_SHORT).show();
                    return;

                }
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;
                logging.setLevel(level);
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                httpClient.connectTimeout(30L, TimeUnit.SECONDS);
                httpClient.readTimeout(30L, TimeUnit.SECONDS);
                httpClient.addInterceptor(logging);
                Retrofit retrofit =
                        new Retrofit.Builder()
                                .baseUrl("https://api.fleet-tracker.example:8082/api/")
                                .addConverterFactory(GsonConverterFactory.create())
                                .client(httpClient.build())
                                .build();

                ApiService apiService = retrofit.create(ApiService.class);
                // Name and IMEI go directly on the device; model, number and phone are serialized
                // to one JSON string stored under deviceAttributes.
                Device device=new Device();
                device.setName(vehicleName);
                device.setUniqueId(imei);
                DeviceNumberAndModelAttributes attributes=new DeviceNumberAndModelAttributes();
                attributes.setModel(model);
                attributes.setNumber(number);
                attributes.setPhoneNumber(simnumber);
                device.set("deviceAttributes",new Gson().toJson(attributes));
                // Authorization is read through AppHelper.getString; the progress dialog is shown
                // before the call is enqueued, and AddDeviceCallback receives this activity.
                Call<Device> call=apiService.postDeviceInfo(AppHelper.getString(this,AppConstants.authorizationKey), device);
                AppHelper.showProgressDialog(this);
                call.enqueue(new AddDeviceCallback(this));
                break;

        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The cancel and failure toasts follow whichever request ended, including the crop.
        if (resultCode == RESULT_OK) {
            if (requestCode == captureRequestCode) {
                // Camera apps that wrote to EXTRA_OUTPUT may return null data, so that case uses
                // captureUri; a gallery pick returns its content Uri in getData.
                boolean isCamera = data == null || data.getAction() != null && data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE);
                if (isCamera) {
                    cropImage(captureUri);
                } else {
                    cropImage(data.getData() == null ? null : data.getData());
                }
            }

        } else if (resultCode == RESULT_CANCELED)
            Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();

        // Checked outside the RESULT_OK branch; it relies on the "data" extra that return-data
        // asks for.
        if (requestCode == cropRequestCode && data != null && data.getParcelableExtra("data") != null) {
            Bundle extras = data.getExtras();
            Bitmap selectedBitmap = extras.getParcelable("data");
            capturedImageUri = null;


            // Saved crops go to a different folder from camera captures, named deviceImage plus a
            // timestamp.
            File imagesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "TrackerImages" + File.separator);
            imagesFolder.mkdir();
            OutputStream fileOutputStream = null;
            try {
                String fileName = "deviceImage" + System.currentTimeMillis() + ".jpg";
                File image = new File(imagesFolder, fileName);
                capturedImageUri = Uri.fromFile(image);
                fileOutputStream = getContentResolver().openOutputStream(capturedImageUri);
                if (fileOutputStream != null) {

                    // JPEG at quality 90; if compression reports failure the Uri is cleared even
                    // though the file may exist.
                    if (!selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream))
                        capturedImageUri = null;
                    fileOutputStream.close();

                }
            } catch (IOException e) {
                capturedImageUri = null;
            }
            // deviceImageKey sends the bitmap to the tapped image; any other imageType sends it to
            // the profile image.
            if(AppConstants.deviceImageKey.equals(imageType))
            imageView.setImageBitmap(selectedBitmap);
            else
            profileImageView.setImageBitmap(selectedBitmap);


        }

    }
    /**
     * Asks the crop app for a 1:1, 128x128 crop returned as a bitmap in the "data" extra, which
     * onActivityResult reads; read permission is granted so it can open a FileProvider or gallery
     * Uri. When no app handles the crop action, the exception is caught and a toast is shown
     * instead.
     */
    public final void cropImage(Uri imageUri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(imageUri, "image/*");
            // set crop properties
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.putExtra("crop", true);
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            // indicate output X and Y
            cropIntent.putExtra("outputX", 128);
            cropIntent.putExtra("outputY", 128);
            // retrieve data on return
            cropIntent.putExtra("return-data", true);
            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, cropRequestCode);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            // display an error message
            Toast toast = Toast
                    .makeText(this, "Whoops - your device doesn't support the crop action!",
                            Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
