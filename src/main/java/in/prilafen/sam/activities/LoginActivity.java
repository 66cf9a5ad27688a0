/*
 * Runs the login screen. If a stored flag says a user is already logged in, it restores the saved
 * authorization string and jumps straight to the vehicle overview. Otherwise it shows the phone
 * and password form and asks for location and storage permissions. A submit encodes
 * "phone:password" in Base64 and fetches the vehicle list with it, and a 200 reply starts Firebase
 * token registration. The fields authToken and userEmail are set by openHomeScreen before the
 * async callbacks read them, so registration only works after a submit.
 */
package in.prilafen.sam.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;
import app.callback.PermissionRequestClickListener;
import app.callback.LoginCallback;

import in.prilafen.sam.utils.AppHelper;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.cyleto.prilafen.R;

import in.prilafen.sam.model.ApiDevice;
import in.prilafen.sam.model.UserDeviceToken;
import in.prilafen.sam.rest.ApiService;

import java.net.HttpURLConnection;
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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    public EditText phoneNumberInput;
    public EditText passwordInput;
    public TextView showPasswordText;
    public TextView forgetPasswordText;
    public TextView toSignUpButton;
    /**
     * Checks elsewhere index this array as [0], [1] and [2], so its order and length of three must
     * stay in step with those checks.
     */
    public String[] requiredPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Flips between 0 (password masked) and 1 (password shown) in onClick.
     */
    public int passwordToggleState = 0;
    public String logTag = LoginActivity.class.getSimpleName();
    public String authToken;
    public int vehicleCount;
    /**
     * Starts true, so the first submit goes ahead until a permission result sets it false.
     */
    public boolean permissionsReady = true;
    /**
     * Loaded from permissionGrantedKey, which the permission handlers set to true after a denial;
     * checkPermissions uses it to choose the settings-screen dialog.
     */
    public boolean permanentlyDenied;
    public String userEmail;
    /**
     * Kept apart from 100 (runtime permission request) and 101 (app settings screen) so
     * onActivityResult can tell the results apart.
     */
    public int overlayRequestCode = 102;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The logged-in flag is read from this preferences file, but the authorization string
        // comes from AppHelper storage under authorizationKey.
        SharedPreferences preferences = getSharedPreferences("APP SHAREDPREF", Context.MODE_PRIVATE);
        boolean check = preferences.getBoolean(AppConstants.userLoggedInKey, false);
        if (check) {
            String base64 = AppHelper.getString(LoginActivity.this, AppConstants.authorizationKey);
            // Loads the stored credential into the shared static before the overview starts,
            // because that static is what LoginHandler also fills on a fresh login.
            Strings.authorization = base64;
            Intent intent = new Intent(LoginActivity.this, VehicleOverviewActivity.class);
            startActivity(intent);
            // Finishing keeps the login screen off the back stack for a user who is already logged
            // in.
            finish();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            setContentView(R.layout.content_new_login);
            passwordInput = findViewById(R.id.user_password);
            showPasswordText = findViewById(R.id.show_password_text);
            toSignUpButton = findViewById(R.id.to_sign_up_button);
            phoneNumberInput = findViewById(R.id.vehicle_number_value);
            forgetPasswordText = findViewById(R.id.forget_pass_text);
            passwordToggleState = 0;
            SharedPreferences permissionPreferences = getSharedPreferences("APP SHAREDPREF", Context.MODE_PRIVATE);
            // Read before checkPermissions because it picks which branch that method takes.
            permanentlyDenied = permissionPreferences.getBoolean(AppConstants.permissionGrantedKey, false);
            checkPermissions();
            forgetPasswordText.setOnClickListener(this);
            showPasswordText.setOnClickListener(this);
            toSignUpButton.setOnClickListener(this);
        }
    }

    /**
     * Makes two separate getInstanceId calls, one for success and one for failure. Both listeners
     * are tied to this activity, so the Tasks API drops them when the activity stops.
     */
    public final void registerDeviceToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(LoginActivity.this, new LoginHandler());

        FirebaseInstanceId.getInstance().getInstanceId().addOnFailureListener(LoginActivity.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(LoginActivity.this, R.string.make_sure_your_play_services_are_working, Toast.LENGTH_SHORT).show();
                String message = "Login Failed" + '\n' + e.toString();
                // Tags the log entry with the stored phone number so failures can be grouped per
                // user.
                Timber.tag(AppHelper.getString(LoginActivity.this, AppConstants.userPhoneNumberKey)).e(message);
            }
        });
    }

    /**
     * Handles a fresh instance token by posting it to the server with the Base64 credential from
     * openHomeScreen and handing the reply to LoginCallback.
     */
    public class LoginHandler implements OnSuccessListener<InstanceIdResult> {
        public final LoginActivity activity = LoginActivity.this;

            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {

                UserDeviceToken setUserToken = new UserDeviceToken();
                String registrationToken = instanceIdResult.getToken();
                // userEmail holds the untrimmed phone field text that openHomeScreen saved.
                setUserToken.setUserEmail(userEmail);
                setUserToken.setDeviceToken(registrationToken);
                setUserToken.setPlatform(1);
                setUserToken.setDeviceIdentifier(Settings.Secure.getString(LoginActivity.this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
                // authToken must already be set by openHomeScreen, which only calls
                // registerDeviceToken after a 200 reply. The trim drops the trailing newline that
                // Base64.DEFAULT adds.
                Strings.authorization = authToken.trim();
                // Storing the credential here lets onCreate restore it on the next launch through
                // the logged-in path.
                AppHelper.putString(LoginActivity.this, AppConstants.authorizationKey, authToken.trim());
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                OkHttpClient okHttpClient =
                        new OkHttpClient.Builder()
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS)
                                .addInterceptor(httpLoggingInterceptor)
                                .build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.service.example:8082/api/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(okHttpClient)
                        .build();
                ApiService apiService = retrofit.create(ApiService.class);
                Call<Void> token = apiService.postUserDeviceToken(Strings.authorization, setUserToken);
                // LoginCallback gets this handler, and through its activity field, the screen.
                token.enqueue(new LoginCallback(this));
            }
    }

    /**
     * Has three outcomes when any of the three permissions is missing. If the system would show a
     * rationale, a dialog handled by PermissionRequestClickListener appears. If an earlier denial
     * was stored, a dialog sends the user to the app settings screen. Otherwise the system dialog
     * is requested with code 100. The overlay check at the end runs every time, whether or not
     * permissions are missing.
     */
    public final void checkPermissions() {

        //Granting Location and Storage Permissions

        if (
                ContextCompat.checkSelfPermission(this, requiredPermissions[0]) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, requiredPermissions[1]) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, requiredPermissions[2]) != PackageManager.PERMISSION_GRANTED
        ) {

            // Android returns true here after an earlier denial where "don't ask again" was not
            // chosen.
            if (
                    ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[0]) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[1]) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[2])

            ) {
                final Dialog dialog = new Dialog(this);
                // Not cancelable, so the user has to press the dialog button to go on.
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.permissions_dialog);
                Button button = dialog.findViewById(R.id.permission_button);

                button.setOnClickListener(new PermissionRequestClickListener(this, dialog));

                dialog.show();
            } else if (permanentlyDenied) {
                final Dialog permissionDialog;

                permissionDialog = new Dialog(this);
                permissionDialog.setCancelable(false);
                permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                permissionDialog.setContentView(R.layout.permissions_dialog);
                Button permissionButton = permissionDialog.findViewById(R.id.permission_button);
                permissionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.cancel();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // The result comes back to onActivityResult with code 101, which checks
                        // the permissions again.
                        startActivityForResult(intent, 101);
                        Toast.makeText(getBaseContext(), "Go to Permissions to Grant Contacts,Location,SMS and Storage", Toast.LENGTH_LONG).show();
                    }
                });

                permissionDialog.show();
            } else {
                ActivityCompat.requestPermissions(this, requiredPermissions, 100);
            }
        }



        //Display over  apps  Permission check
        
        AppHelper.checkOverlayPermission(this, overlayRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a return from the settings screen, the toast and cleared flag follow if at least
        // one of the three permissions is granted. Otherwise the flow runs again and the denied
        // flag is stored as true.
        if (requestCode == 101) {
            if (
                    (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED) ||
                            (ContextCompat.checkSelfPermission(this, requiredPermissions[1]) == PackageManager.PERMISSION_GRANTED) ||
                            (ContextCompat.checkSelfPermission(this, requiredPermissions[2]) == PackageManager.PERMISSION_GRANTED)) {

                Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
                AppHelper.putBoolean(this, AppConstants.permissionGrantedKey, false);
            } else {
                checkPermissions();
                Toast.makeText(this, "Permissions are not Granted", Toast.LENGTH_SHORT).show();
                AppHelper.putBoolean(this, AppConstants.permissionGrantedKey, true);
            }
        }

        if (requestCode == overlayRequestCode) {
            if (Build.VERSION.SDK_INT >= 23) {
                Settings.canDrawOverlays(this);
            }
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.show_password_text:
                // For example, from state 0 a tap unmasks the password, sets the label to "hide"
                // and moves to state 1. A second tap reverses each of these.
                if (passwordToggleState == 0) {
                    showPasswordText.setText(getString(R.string.hide));
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordToggleState++;
                } else {
                    passwordToggleState--;
                    showPasswordText.setText(getString(R.string.show));
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.to_sign_up_button:
                Intent intent2 = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent2);
                break;

            case R.id.forget_pass_text:
                AppHelper.showForgotPasswordDialog(LoginActivity.this);
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 100 is the request code that checkPermissions passes to requestPermissions.
        if (requestCode == 100) {

            // An empty result counts as not granted
            boolean isGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    // Storing true makes the next checkPermissions send the user to app settings
                    // when no rationale applies.
                    AppHelper.putBoolean(this, AppConstants.permissionGrantedKey, true);
                    break;
                }
            }

            permissionsReady = isGranted;
            if (!isGranted) {
                // With a rationale still possible, the next submit calls checkPermissions, which
                // shows the rationale dialog. If none is possible, the user chose not to be asked
                // again, so only the settings route remains.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[0]) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[1]) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[2])

                ) {
                    permissionsReady = false;

                } else {
                    Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
                    permissionsReady = false;
                    AppHelper.putBoolean(this, AppConstants.permissionGrantedKey, true);
                }
            }
        }
    }

    /**
     * Stays inside the permission flow until permissionsReady is true, then checks the form and
     * signs in. The progress dialog opens before validation, so every exit path dismisses it.
     */
    public void openHomeScreen(View view) {

        if (!permissionsReady) {
            checkPermissions();

        } else {
            AppHelper.showProgressDialog(LoginActivity.this);
            if (phoneNumberInput.getText().toString().isEmpty()) {
                Toast.makeText(this, "Phone Number is Required", Toast.LENGTH_SHORT).show();
                AppHelper.dismissProgressDialog();
            } else {

                // Saved untrimmed before the password check, even if the password is empty.
                userEmail = phoneNumberInput.getText().toString();
                if (passwordInput.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Password is Required", Toast.LENGTH_SHORT).show();
                    AppHelper.dismissProgressDialog();
                } else {

                    // Both parts are trimmed before joining with a colon.
                    authToken = phoneNumberInput.getText().toString().trim() + ":" + passwordInput.getText().toString().trim();
                    // For example, "ab:cd" encodes to "YWI6Y2Q=" plus a newline, which is why the
                    // value is trimmed before use. getBytes uses the platform default charset.
                    authToken = Base64.encodeToString(authToken.getBytes(), Base64.DEFAULT);
                    HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                    httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .addInterceptor(httpLoggingInterceptor)
                            .build();
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl("https://api.service.example:8082/api/")
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(okHttpClient)
                            .build();
                    ApiService apiService = retrofit.create(ApiService.class);
                    // The vehicle list call doubles as the credential check. Only a 200 reply
                    // counts as a good login.
                    Call<List<ApiDevice>> call = apiService.getVehiclesList(authToken.trim());
                    call.enqueue(new Callback<List<ApiDevice>>() {
                        @Override
                        public void onResponse(Call<List<ApiDevice>> call, Response<List<ApiDevice>> response) {

                            // Only 200 counts as success. A 204, for instance, passes isSuccessful
                            // but falls through to the server error toast.
                            if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                                // The body is read without a null check, so a 200 reply is
                                // expected to carry a JSON list.
                                vehicleCount = response.body().size();
                                registerDeviceToken();

                            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                Toast.makeText(LoginActivity.this, getString(R.string.username_and_password_combination_is_invalid), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(LoginActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            }
                            // Runs on every response branch, including right after token
                            // registration starts, so the dialog closes before that second call
                            // finishes.
                            AppHelper.dismissProgressDialog();

                        }

                        @Override
                        public void onFailure(Call<List<ApiDevice>> call, Throwable t) {
                            // Called for network failures or bad response parsing, not for HTTP
                            // error codes, which onResponse handles.
                            AppHelper.logError(t, getClass().getSimpleName());
                            Toast.makeText(LoginActivity.this, getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
                            AppHelper.dismissProgressDialog();
                        }
                    });

                }

            }
        }
    }

    public void toDemo(View view) {

        // The demo path sets the demo flag and stores a fixed authorization string in persistent
        // storage only. It does not set Strings.authorization and does not finish, so Back returns
        // to this screen.
        AppHelper.putBoolean(this, AppConstants.isItDemoKey, true);
        Crashlytics.log("Demo");
        AppHelper.putString(this, AppConstants.authorizationKey, "YWRtaW46YWRtaW4=");
        Intent intent = new Intent(LoginActivity.this, VehicleOverviewActivity.class);
        startActivity(intent);

    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its custom fonts apply to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
