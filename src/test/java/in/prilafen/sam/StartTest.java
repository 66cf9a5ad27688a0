/*
 * Checks which screen the splash opens, depending on stored preferences. afterSplash builds the
 * splash, advances the main looper one second and returns the intent it started. With nothing
 * stored the splash goes to the intro. With firstTimeUserKey set it goes to login, and with a
 * login plus a stored device id it goes to the main screen.
 */
package in.prilafen.sam;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import in.prilafen.sam.utils.AppHelper;
import c.a.a.constants.AppConstants;
import in.prilafen.sam.activities.IntroActivity;
import in.prilafen.sam.activities.LoginActivity;
import in.prilafen.sam.activities.SplashScreen;
import in.prilafen.sam.activities.VehicleOverviewActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    private static Intent afterSplash() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // One second lets the splash's delayed start fire; if nothing started, the returned intent
        // is null and the caller's assertion throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheIntro() {
        assertEquals(IntroActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void seenIntroGoesToLogin() {
        // Setting firstTimeUserKey to true marks the intro as already seen, and the splash goes to
        // login.
        AppHelper.putBoolean(context(), AppConstants.firstTimeUserKey, true);
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void loggedInUserGoesToTheMainScreen() {
        logIn(PHONE, PASSWORD);
        // The test stores a device id together with the login before expecting the main screen.
        AppHelper.putLong(context(), AppConstants.deviceIdKey, 11L);
        assertEquals(VehicleOverviewActivity.class.getName(), afterSplash().getComponent().getClassName());
    }
}
