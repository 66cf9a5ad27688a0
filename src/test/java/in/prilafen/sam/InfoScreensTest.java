/*
 * Checks the two static text screens. Each must show its string resource in the content view,
 * carry a navigation icon on its toolbar, and finish when home is pressed; the helper runs these
 * checks for one screen at a time.
 */
package in.prilafen.sam;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import com.cyleto.prilafen.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.prilafen.sam.activities.FAQActivity;
import in.prilafen.sam.activities.TermsAndPolicyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoScreensTest extends AppTestBase {

    private static void showsTextWithABackArrow(Class<? extends Activity> screen, int textId) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        assertEquals(activity.getString(textId), text(activity, R.id.content_text));
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        // Pressing the home item must close the screen, which is what the back arrow does.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void faqAndTermsShowTheirTextWithABackArrow() {
        showsTextWithABackArrow(FAQActivity.class, R.string.faq_text);
        showsTextWithABackArrow(TermsAndPolicyActivity.class, R.string.terms_text);
    }
}
