/*
 * Follows a Firebase token refresh through the job dispatcher to the server. newTokenJob calls
 * onNewToken on a created MyFirebaseMessagingService and takes the last job the dispatcher
 * recorded. It then starts that job on UpdateTokenService, which must return true to say the work
 * continues in the background. The tests wait until JobService.finished records the job and read
 * its reschedule flag: false after a successful post, and true when the server is stopped.
 */
package in.prilafen.sam;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobService;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import in.prilafen.sam.utils.AppHelper;
import in.prilafen.sam.services.UpdateTokenService;
import stubs.server.TrackingServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TokenRefreshTest extends AppTestBase {

    @Before
    public void setUp() {
        // The token post goes out for the logged-in user, whose phone appears in the posted
        // record.
        logIn(PHONE, PASSWORD);
    }

    /** The job onNewToken kept for Play services, run as Play services would run it. */
    static Job newTokenJob(String token) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);
        List<Job> jobs = FirebaseJobDispatcher.scheduledJobs();
        // The last scheduled job is the one this onNewToken call added.
        Job job = jobs.get(jobs.size() - 1);
        // A true return from onStartJob means the job is still running and will report its end
        // later.
        assertTrue(Robolectric.buildService(UpdateTokenService.class).create().get().onStartJob(job));
        return job;
    }

    @Test
    public void newTokenIsStoredAndPostedForTheUserByTheKeptJob() {
        Job job = newTokenJob("token-renewed");
        assertEquals("token-renewed", AppHelper.getString(context(), "FIREBASE_TOKEN"));
        assertEquals(UpdateTokenService.class.getName(), job.getService());
        // The job's only constraint is that some network is available.
        assertArrayEquals(new int[]{Constraint.ON_ANY_NETWORK}, job.getConstraints());

        idleUntil(() -> JobService.finished.containsKey(job));
        // False means the finished job did not ask to be rescheduled.
        assertEquals(false, JobService.finished.get(job));
        JsonObject posted = server.tokens().get(0).getAsJsonObject();
        assertEquals("token-renewed", posted.get("deviceToken").getAsString());
        assertEquals(PHONE, posted.get("userEmail").getAsString());
        assertEquals(2, posted.get("userId").getAsInt());
    }

    @Test
    public void failedTokenPostAsksForAReschedule() {
        // With the server stopped, the token post fails.
        server.stop();
        try {
            Job job = newTokenJob("token-unsent");
            idleUntil(() -> JobService.finished.containsKey(job));
            assertEquals(true, JobService.finished.get(job));
        } finally {
            // Restarting in finally replaces the static server, so later tests have one even if an
            // assertion here fails.
            server = TrackingServer.start();
        }
    }
}
