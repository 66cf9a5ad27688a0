/*
 * Ends the token-update job according to the result of the upload.
 */
package c.a.a.service;

import com.firebase.jobdispatcher.JobParameters;

import in.prilafen.sam.services.UpdateTokenService;
import in.prilafen.sam.utils.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenCallback implements Callback<Void> {

    public final UpdateTokenService service;
    public final JobParameters job;

    public TokenCallback(UpdateTokenService service, JobParameters job) {
        this.service = service;
        this.job = job;
    }


    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // A non-200 reply reaches neither jobFinished call.
        if (response.code() == 200 && response.isSuccessful()) {
            // Passing false marks the job as finished and not rescheduled.
            service.jobFinished(job, false);
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        AppHelper.logError(t, TokenCallback.class.getSimpleName());
        // Passing true asks the dispatcher to reschedule the job for another try.
        service.jobFinished(job, true);
    }
}
