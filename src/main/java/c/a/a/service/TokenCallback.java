package c.a.a.service;

import com.firebase.jobdispatcher.JobParameters;

import in.prilafen.sam.services.UpdateTokenService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenCallback implements Callback<Void> {

    public final UpdateTokenService service;
    public final JobParameters token;

    public TokenCallback(UpdateTokenService service, JobParameters token) {
        this.service = service;
        this.token = token;
    }


    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.code() == 200 && response.isSuccessful()) {
            service.jobFinished(token, false);
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        b.d.a.a.d.o.v.a(t, TokenCallback.class.getSimpleName());
        service.jobFinished(token, true);
    }
}
