/*
 * Entry screen that chooses where the app starts. If the shared-preferences login flag is set, it
 * restores the token, tags the logger and opens VehicleOverviewActivity at once. Otherwise it
 * shows the splash layout and, after 500 ms, opens IntroActivity or LoginActivity depending on the
 * first-time flag. onDestroy cancels the pending step so a screen closed early does not open the
 * next one.
 */
package in.prilafen.sam.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import in.prilafen.sam.utils.AppHelper;

import c.a.a.constants.AppConstants;
import c.a.a.constants.Strings;

import com.cyleto.prilafen.R;

import app.logging.Logger;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashScreen extends AppCompatActivity {
    public Handler handler;
    public Runnable hideRunnable;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content view is set, which happens only in
        // the not-logged-in branch below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hideRunnable = new Runnable() {
            @Override
            public void run() {
                // When the stored first-time flag is false, the intro screen is opened; otherwise
                // the login screen is opened.
                if (!AppHelper.getBoolean(SplashScreen.this, AppConstants.firstTimeUserKey)) {
                    startActivity(new Intent(SplashScreen.this, IntroActivity.class));
                } else {
                    startActivity(new Intent(SplashScreen.this, LoginActivity.class));
                }
                // Finishing removes the splash screen from the back stack, so back does not return
                // to it.
                finish();
            }
        };

        handler = new Handler();

        // Reads the "APP SHAREDPREF" preferences directly, with false as the default, so a fresh
        // install takes the splash path.
        if (this.getSharedPreferences("APP SHAREDPREF", MODE_PRIVATE).getBoolean(AppConstants.userLoggedInKey, false)) {
            // The token is placed in the shared static field before the overview screen opens, so
            // that screen's requests can read it.
            Strings.authorization = AppHelper.getString(this, AppConstants.authorizationKey);
            Logger.tag(AppHelper.getString(this, AppConstants.userPhoneNumberKey));
            startActivity(new Intent(SplashScreen.this, VehicleOverviewActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_splashscreen);
            // The splash layout stays up for 500 ms before hideRunnable routes onward.
            handler.postDelayed(hideRunnable, 500);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending runnable, so leaving within the 500 ms delay starts neither the
        // intro nor the login screen.
        handler.removeCallbacks(hideRunnable);
    }
}
