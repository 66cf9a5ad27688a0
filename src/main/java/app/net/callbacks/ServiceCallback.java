/*
 * Handles the reply to a request sent from MyFirebaseMessagingService. A successful 200 signs the
 * user out locally. Any other reply shows a retry message with the code and body appended. A
 * network failure is logged and shows a connectivity message. The service's base context serves
 * both preferences and toasts, since no activity is involved.
 */
package app.net.callbacks;

import android.widget.Toast;

import in.prilafen.sam.utils.AppHelper;

import c.a.a.constants.AppConstants;

import com.cyleto.prilafen.R;

import in.prilafen.sam.MyFirebaseMessagingService;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceCallback implements Callback<Void> {
    public final MyFirebaseMessagingService service;

    public ServiceCallback(MyFirebaseMessagingService service) {
        this.service = service;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if(response.isSuccessful() && HttpURLConnection.HTTP_OK == response.code()) {
            // On 200 the logged-in flag is stored as false before the session is cleared.
            AppHelper.putBoolean(service.getBaseContext(), AppConstants.userLoggedInKey,false);
            AppHelper.clearSession(service.getBaseContext());
        } else {
            // For example, a 401 reply with no body appends "401null" to the retry text.
            Toast.makeText(service.getBaseContext(),service.getString(R.string.please_try_again_later) + response.code() + response.body(),Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        AppHelper.logError(t, ServiceCallback.class.getSimpleName());
        Toast.makeText(service.getBaseContext(),service.getString(R.string.make_sure_your_internet_working_fine),Toast.LENGTH_SHORT).show();
    }
}
