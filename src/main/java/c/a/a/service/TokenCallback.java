package c.a.a.service;

import b.b.a.p;

import in.prilafen.sam.services.UpdateTokenService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenCallback implements Callback<Void> {

    public final UpdateTokenService service;
    public final p token;

    public TokenCallback(UpdateTokenService service, p token) {
        this.service = service;
        this.token = token;
    }


    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.code() == 200 && response.isSuccessful()) {
            service.a(token, false);
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        b.d.a.a.d.o.v.a(t, TokenCallback.class.getSimpleName());
        service.a(token, true);
    }
}
