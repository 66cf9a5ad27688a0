/*
 * Tests the anti-theft alarm. Started with an alert bundle, the alarm service adds one overlay
 * window naming the vehicle and blinks its warning image by alternating two animations. The stop
 * button removes the window, and later the service records that anti-theft should be turned off.
 * Two more tests deliver SMS messages through the base class. They check that a message with a
 * numeric id in closing parentheses starts the service with name, id and alert type, while
 * messages without such an id start nothing.
 */
package in.prilafen.sam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.cyleto.prilafen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import in.prilafen.sam.utils.AppHelper;
import c.a.a.constants.AppConstants;
import in.prilafen.sam.services.AlarmService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends AppTestBase {

    /** Lets the paused Choreographer draw frames for this long, so that view animations run. */
    private static void frames(int millis) {
        // Steps of 16 ms, about one frame at 60 fps; 600 ms takes 38 steps (t = 0 to 592), so the
        // clock moves 608 ms.
        for (int t = 0; t < millis; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    @Test
    public void alarmOverlayBlinksAndStopTurnsAntiTheftOff() {
        logIn(PHONE, PASSWORD);
        ShadowChoreographer.setPaused(true); // frames only as the test moves the clock: the blinking never ends
        Bundle alert = new Bundle();
        alert.putString(AppConstants.deviceNameKey, "Swift");
        alert.putInt(AppConstants.deviceIdKey, 11);
        alert.putInt(AppConstants.alertTypeKey, 1);
        Intent intent = new Intent(context(), AlarmService.class).putExtra(AppConstants.alertBundleKey, alert);
        // Flags 0 and start id 1 deliver the intent as one ordinary start.
        AlarmService service = Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // Exactly one window is added, and it is the service's alarm view.
        assertEquals(Collections.singletonList(service.alarmView), windows.getViews());
        assertEquals("Swift: anti-theft alert", ((TextView) service.alarmView.findViewById(R.id.alarm_device_name)).getText().toString());

        assertSame(service.firstAnimation, service.warningImage.getAnimation());
        // After 600 ms of frames the first animation has ended: the image is the red warning and
        // the second animation runs. Another 600 ms brings the first one back, so the cycle
        // repeats.
        frames(600);
        assertEquals(R.drawable.warning_red, shadowOf(service.warningImage.getDrawable()).getCreatedFromResId());
        assertSame(service.secondAnimation, service.warningImage.getAnimation());
        frames(600);
        assertSame(service.firstAnimation, service.warningImage.getAnimation());

        service.alarmView.findViewById(R.id.alarm_stop_button).performClick();
        // Stop removes the window and clears the field at once; the anti-theft preference is set
        // later, so the test waits for it.
        assertNull(service.alarmView);
        assertTrue(windows.getViews().isEmpty());
        idleUntil(() -> AppHelper.getBoolean(context(), AppConstants.shouldTurnOffAntiTheftKey));
    }

    @Test
    public void antiTheftSmsStartsTheAlarm() {
        receiveSms("VM-svcmsg", "Antitheft Alert: \"Swift\" left its zone (11)");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        Bundle alert = started.getBundleExtra(AppConstants.alertBundleKey);
        // The bundle holds the quoted name, the id from the parentheses, and alert type 1.
        assertEquals(Arrays.asList("Swift", 11, 1), Arrays.asList(alert.getString(AppConstants.deviceNameKey),
                alert.getInt(AppConstants.deviceIdKey), alert.getInt(AppConstants.alertTypeKey)));
    }

    @Test
    public void smsWithoutAPlainDeviceIdIsIgnored() {
        // The first id is not digits and the second has no closing parenthesis, so neither message
        // starts a service.
        receiveSms("VM-svcmsg", "Antitheft Alert: \"Swift\" (KA01) left its zone");
        receiveSms("VM-svcmsg", "Antitheft Alert: \"Swift\" :) left its zone (11");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
