/*
 * Registration screen that collects name, phone and password and verifies the phone with a
 * one-time code in two submit clicks. The first click validates the form and calls generateOtp; a
 * successful reply stores the Token, starts a two-minute resend countdown and sets otpSent. The
 * next click writes the typed code into that same Token and sends it to verifyOtp. A separate
 * image flow offers camera and gallery sources, passes the picked image to an external cropper and
 * saves the returned bitmap as a JPEG. registerDeviceToken fetches a Firebase instance ID and
 * posts it, with the phone captured earlier, under an authorization key.
 */
package in.prilafen.sam.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.RegisterCompleteCallback;
import app.callback.RegisterOtpCallback;
import app.callback.RegisterOtpListener;

import in.prilafen.sam.utils.AppHelper;

import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;
import c.a.a.sms.SmsReceiver;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.cyleto.prilafen.R;

import in.prilafen.sam.model.Token;
import in.prilafen.sam.model.UserDeviceToken;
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
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {


    public ImageView profileImage;
    public TextView showPasswordText;
    public EditText passwordField;
    public TextView toSignInText;
    /**
     * Set when the chooser opens. onActivityResult falls back to it when a capture result carries
     * no data URI, because camera intents were told to write here through EXTRA_OUTPUT.
     */
    public Uri photoUri;
    /**
     * Filled only from a successful generateOtp response. The verify branch writes the typed code
     * into it, which relies on otpSent never being true before this is set.
     */
    public Token token;
    /**
     * Request code for the camera/gallery chooser, kept different from cropRequestCode (1) so
     * onActivityResult can tell the two results apart.
     */
    public int captureRequestCode = 100;
    public EditText phoneField;
    public EditText nameField;
    public TextView otpField;
    public View progressView;
    public TextView progressText;
    public TextView timerText;
    public Button resendButton;
    public CountDownTimer resendTimer;
    public Button submitButton;
    /**
     * 0 while the password is masked, 1 while it is shown; the show/hide click flips between
     * exactly these two values.
     */
    public int passwordToggleState = 0;
    /**
     * name, phoneNumber and password stay null until requestOtp passes every check; phoneNumber is
     * later read through getPhoneNumber when the device token is posted.
     */
    public String name = null;
    public String phoneNumber = null;
    public String password = null;
    public int cropRequestCode = 1;
    /**
     * Decides what the submit button does: false requests a code, true verifies the entered one.
     * It is set only after a successful generateOtp reply.
     */
    public boolean otpSent = false;

    public String TAG = RegisterActivity.class.getSimpleName();

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.profile);
        // The action bar may be absent, so the up arrow and the cancel navigation icon are set
        // only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable cancelButton = ContextCompat.getDrawable(this, R.drawable.cancelbutton);
            toolbar.setNavigationIcon(cancelButton);
        }

        profileImage = (ImageView) findViewById(R.id.user_dialog_profile_image);
        showPasswordText = (TextView) findViewById(R.id.show_password_text);
        passwordField = (EditText) findViewById(R.id.user_password);
        toSignInText = (TextView) findViewById(R.id.to_sign_in_button_screen);

        phoneField = (EditText) findViewById(R.id.vehicle_number_value);
        nameField = (EditText) findViewById(R.id.vehicle_or_driver_name_value_id);
        otpField = (TextView) findViewById(R.id.imei_value_id);
        progressView = (View) findViewById(R.id.view_id_4);
        progressText = (TextView) findViewById(R.id.imei_id);
        timerText = (TextView) findViewById(R.id.timer_textid);
        resendButton = (Button) findViewById(R.id.resend_otp_textid);
        resendButton.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.add_user_button_id);
        submitButton.setOnClickListener(this);


        showPasswordText.setOnClickListener(this);
        toSignInText.setOnClickListener(this);

        ImageView editImage = (ImageView) findViewById(R.id.edit_image);
        editImage.setOnClickListener(this);

        // Gives the SMS receiver a listener built around this activity, so received messages can
        // reach this screen.
        SmsReceiver.setOtpListener(new RegisterOtpListener(this));

    }

    /**
     * Checks the form in order: name present, phone present, phone at least 10 characters,
     * password at least 5. The first failure shows a toast and closes the progress dialog opened
     * above. For example, phone "98765" passes the empty check and stops at the length check.
     */
    public final void requestOtp() {
        AppHelper.showProgressDialog(RegisterActivity.this);

        if (nameField.getText().toString().isEmpty()) {
            Toast.makeText(this, "Name is Required", Toast.LENGTH_SHORT).show();
            AppHelper.dismissProgressDialog();
        } else if (phoneField.getText().toString().isEmpty()) {
            Toast.makeText(this, "Phone Number is Required", Toast.LENGTH_SHORT).show();
            AppHelper.dismissProgressDialog();
        } else if (phoneField.getText().toString().length() < 10){
            Toast.makeText(this, "Invalid Phone number", Toast.LENGTH_SHORT).show();
            AppHelper.dismissProgressDialog();
        } else if (passwordField.getText().toString().length() < 5) {
            Toast.makeText(this, "Make sure your password is atleast 5 characters long", Toast.LENGTH_LONG).show();
            AppHelper.dismissProgressDialog();
        } else {

            // Values are copied only once every check has passed.
            name = nameField.getText().toString();
            phoneNumber = phoneField.getText().toString();
            password = passwordField.getText().toString();

            // The code entry views appear as soon as the request is sent, before any reply.
            progressText.setVisibility(View.VISIBLE);
            otpField.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // set your desired log level
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            // Each request builds a fresh client with 30-second connect and read timeouts and
            // BASIC logging of request and response lines.
            httpClient.connectTimeout(30, TimeUnit.SECONDS);
            httpClient.readTimeout(30, TimeUnit.SECONDS);

            // add logging as last interceptor
            httpClient.interceptors().add(logging);
           ApiService apiService = new Retrofit.Builder().baseUrl("https://api.service.example:8082/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build()).build().create(ApiService.class);
            apiService.generateOtp(phoneField.getText().toString()).enqueue(new Callback<Token>() {
                @Override
                public void onResponse(Call<Token> call, Response<Token> response) {
                    // Success needs exactly HTTP 200; any other code lands in the retry branch.
                    // Only on success are the token stored, the countdown started and otpSent set,
                    // so the next submit verifies instead of requesting again.
                    if (response.isSuccessful() && 200 == response.code()) {
                        token = response.body();
                        Log.d(TAG, "onResponse: otp in api request  " + token);
                        startResendTimer();
                        otpSent = true;
                        submitButton.setText(getString(R.string.create_profile));
                    }else {
                        Toast.makeText(RegisterActivity.this, getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
                        submitButton.setText(getString(R.string.request_it_again));
                    }AppHelper.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<Token> call, Throwable t) {
                    // Reached on network or conversion errors: the error is logged and the button
                    // invites another request, leaving otpSent unchanged.
                    AppHelper.logError(t, getClass().getSimpleName());
                    Toast.makeText(RegisterActivity.this, getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
                    submitButton.setText(getString(R.string.request_it_again));
                    AppHelper.dismissProgressDialog();
                }
            });


        }
    }


    public final void startResendTimer() {
         // 120000 ms total with 1000 ms ticks gives a two-minute countdown that updates once per
         // second; the started timer is kept in resendTimer.
         resendTimer = new OtpCountdownTimer(this, 120000, 1000).start();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // An OK chooser result goes to cropImage. Cancelled or failed results only show a toast,
        // and the crop check below still runs afterwards.
        if (resultCode == RESULT_OK) {

            if (requestCode == captureRequestCode) {
                final boolean isCamera;
                // A missing data URI is taken as a camera capture, since the camera wrote to
                // photoUri. Otherwise the intent action decides between camera and gallery.
                if (data == null || data.getData() == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }

                Uri selectedImageUri;
                if (isCamera) {
                    selectedImageUri = photoUri;
                    cropImage(selectedImageUri);

                } else {
                    // A gallery pick supplies its own content URI, which is cropped directly.
                    selectedImageUri = data == null ? null : data.getData();
                    cropImage(selectedImageUri);

                }
            }

        } else if (resultCode == RESULT_CANCELED) {

            Toast.makeText(getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT)
                    .show();
        } else {

            Toast.makeText(getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                    .show();
        }

        // Checked separately from the capture branch. A crop result is used only when its extras
        // carry a "data" bitmap.
        if (requestCode == cropRequestCode) {

            if (data != null && data.getExtras() != null && data.getExtras().getParcelable("data") != null) {
                Bundle extras = data.getExtras();

                Bitmap thePic = extras.getParcelable("data");

                Bitmap bitmap = thePic;
                // The file name is fixed, so each new crop overwrites the previous saved image.
                File folder = new File(Environment.getExternalStorageDirectory()
                        + File.separator + "SAMImages" + File.separator);
                folder.mkdir();

                Uri savedImageURI = null;
                try {
                    File file = new File(folder, "UserImage" + ".jpg");
                    savedImageURI = Uri.fromFile(file);
                    OutputStream fos = getContentResolver().openOutputStream(savedImageURI);
                    if (fos != null) {
                        // If compression reports failure or an IOException is thrown,
                        // savedImageURI becomes null and nothing is stored, yet the bitmap is
                        // still shown below.
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos))
                            savedImageURI = null;
                        fos.close();
                    }
                } catch (IOException e) {
                    savedImageURI = null;
                }
                if (savedImageURI != null)
                    AppHelper.putString(RegisterActivity.this, AppConstants.userId + "", savedImageURI.toString());

                profileImage.setImageBitmap(thePic);

            }
        }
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

                //prompt for selecting image
                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "DeleteThis" + File.separator);

                folder.mkdir();
                String fileName = "UserImage" + System.currentTimeMillis() + ".jpg";

                File sdImageMainDirectory = new File(folder, fileName);
                photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", sdImageMainDirectory);
                AppHelper.putString(RegisterActivity.this, AppConstants.userId + "", photoUri.toString());
                List<Intent> intentList = new ArrayList<Intent>();
                Intent pickIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // One explicit capture intent is built per installed camera activity, each pointed
                // at photoUri.
                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(pickIntent, 0);
                for (ResolveInfo res : resInfo) {
                    String packageName = res.activityInfo.packageName;
                    Intent cameraIntent = new Intent(pickIntent);
                    cameraIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    cameraIntent.setPackage(packageName);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // the camera intent is added to the chooser list here
                    cameraIntent.putExtra("outputFormat", intentList.add(cameraIntent));
                }

                Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

                Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

                // The camera intents are offered next to the gallery picker in one chooser, so the
                // result comes back under captureRequestCode whatever source is used.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));

                startActivityForResult(chooserIntent, captureRequestCode);
                break;

            case R.id.show_password_text:
                // Shows plain text and switches the label to "hide" while the state is 0;
                // otherwise it restores masking.
                if (passwordToggleState == 0) {
                    showPasswordText.setText(getString(R.string.hide));
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordToggleState++;
                } else {
                    passwordToggleState--;
                    showPasswordText.setText(getString(R.string.show));
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                break;

            case R.id.to_sign_in_button_screen:
                finish();
                break;

            case R.id.add_user_button_id:
                // Before a code has been sent, the click runs the request and validation path
                // instead.
                if (otpSent) {
                    if (otpField.getText().toString().isEmpty()) {
                        Toast.makeText(this, getString(R.string.otp_needed_to_create_account), Toast.LENGTH_SHORT).show();
                    } else {


                        // The typed code is trimmed, parsed as an integer and placed in the token
                        // returned by generateOtp, which is then sent back whole.
                        token.setToken(Integer.parseInt(otpField.getText().toString().trim()));


                            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                            // set your desired log level
                            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

                            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

                            httpClient.connectTimeout(30, TimeUnit.SECONDS);
                            httpClient.readTimeout(30, TimeUnit.SECONDS);

                            // add logging as last interceptor
                            httpClient.interceptors().add(logging);
                            ApiService apiService = new Retrofit.Builder().baseUrl("https://api.service.example:8082/api/")
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(httpClient.build()).build().create(ApiService.class);
                            // Handling of the reply is left to RegisterOtpCallback, which is given
                            // this activity.
                            apiService.verifyOtp(token).enqueue(new RegisterOtpCallback(this));

                    }
                } else {
                    requestOtp();
                }
                break;


            case R.id.resend_otp_textid:
                // Resending runs the same validated request and restarts a two-minute countdown.
                requestOtp();
                resendTimer = new OtpCountdownTimer(this, 120000, 1000).start();
                break;

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Static accessor that RegisterHandler uses to read the phone number captured by requestOtp.
     */
    public static String getPhoneNumber(RegisterActivity ra) {
        return ra.phoneNumber;
    }



    public final void registerDeviceToken(final String authorizationKey) {
            // The success and failure handlers are attached to separate getInstanceId tasks. Both
            // are scoped to this activity, so the Tasks API drops them once it stops.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new RegisterHandler(authorizationKey));


    FirebaseInstanceId.getInstance().getInstanceId().addOnFailureListener(this, new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            Toast.makeText(RegisterActivity.this, R.string.make_sure_your_play_services_are_working, Toast.LENGTH_SHORT).show();

            String message = "Register Failed\n" + e.toString();
            // The error is logged under a tag read from the stored phone number.
            Timber.tag(AppHelper.getString(RegisterActivity.this, AppConstants.userPhoneNumberKey)).e(message);
        }
    });
}

    /**
     * Success handler for the instance ID request. It builds the device-token payload and posts it
     * with the authorization key given at construction.
     */
    public class RegisterHandler implements OnSuccessListener<InstanceIdResult> {
        public final RegisterActivity activity = RegisterActivity.this;
        public final String authorizationKey;

        public RegisterHandler(String authorizationKey) {
            this.authorizationKey = authorizationKey;
        }

                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    UserDeviceToken userDeviceToken = new UserDeviceToken();
                    // The phone number goes into the email field. Platform 1 and the device's
                    // ANDROID_ID identify this installation.
                    userDeviceToken.setUserEmail(getPhoneNumber(RegisterActivity.this));
                    userDeviceToken.setDeviceToken(instanceIdResult.getToken());
                    userDeviceToken.setPlatform(1);
                    String android_id = Settings.Secure.getString(RegisterActivity.this.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    userDeviceToken.setDeviceIdentifier(android_id);

                    // The trimmed key is set on the shared Strings.authorization and persisted
                    // before the request, and the request sends that same value.
                    Strings.authorization = authorizationKey.trim();
                    AppHelper.putString(RegisterActivity.this, AppConstants.authorizationKey, authorizationKey.trim());


                    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                    // set your desired log level
                    logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

                    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

                    httpClient.connectTimeout(30, TimeUnit.SECONDS);
                    httpClient.readTimeout(30, TimeUnit.SECONDS);

                    // add logging as last interceptor
                    httpClient.interceptors().add(logging);
                    ApiService apiService = new Retrofit.Builder().baseUrl("https://api.service.example:8082/api/")
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(httpClient.build()).build().create(ApiService.class);
                    apiService.postUserDeviceToken(Strings.authorization, userDeviceToken)
                            .enqueue(new RegisterCompleteCallback(this));

                }
    }






    /**
     * Asks an external activity to crop to a square 128 by 128 image returned inline
     * ("return-data"), which onActivityResult reads from the "data" extra. URI read permission is
     * granted so the cropper can open FileProvider or gallery URIs. If no activity handles the
     * action, a toast is shown instead.
     */
    public final void cropImage(Uri picUri) {

        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(picUri, "image/*");
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.putExtra("crop", true);
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX",128);
            cropIntent.putExtra("outputY",128);
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, cropRequestCode);



        } catch (ActivityNotFoundException anfe) {
            //display an error message
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(RegisterActivity.this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
