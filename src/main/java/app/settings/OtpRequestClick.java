/*
 * Requests a one-time password for the typed phone number. It shows a progress dialog and sends
 * the number through Retrofit. On success it stores the returned token in AppHelper.otpToken and
 * swaps the send button for the verify button. OtpVerifyClick later fills that shared token with
 * the entered code and sends it back, so this request has to succeed first.
 */
package app.settings;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyleto.prilafen.R;

import in.prilafen.sam.model.Token;
import in.prilafen.sam.rest.ApiService;
import in.prilafen.sam.utils.AppHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public final class OtpRequestClick implements View.OnClickListener {

    public final Context context;
    public final EditText phoneInput;
    public final Button sendButton;
    public final Button verifyButton;


    public OtpRequestClick(Context context, EditText phoneInput, Button sendButton, Button verifyButton) {
        this.context = context;
        this.phoneInput = phoneInput;
        this.sendButton = sendButton;
        this.verifyButton = verifyButton;
    }

    @Override
    public void onClick(View v) {
        AppHelper.showProgressDialog(context);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC logs the request and response lines with status and timing, but not bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        // A new client and Retrofit instance are built on every click. Each waits up to 30 s to
        // connect and 30 s per read.
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.backend.example:8082/api/")
                .client(httpClient.build())
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        // Only surrounding whitespace is removed; otherwise the number is sent as typed.
        Call<Token> call = service.generateOtp(phoneInput.getText().toString().trim());
        call.enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                // Only status 200 counts as success. Other codes, such as 201, show the try-again
                // toast.
                if (response.code() == 200) {
                    AppHelper.otpToken =  response.body();
                    sendButton.setVisibility(View.INVISIBLE);
                    verifyButton.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(context, context.getString(R.string.please_try_again_later), Toast.LENGTH_SHORT).show();
                }
                // This runs after both branches, so the progress dialog closes whenever a response
                // arrives.
                AppHelper.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                AppHelper.logError(t, OtpRequestClick.class.getSimpleName());
                Toast.makeText(context, context.getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
                AppHelper.dismissProgressDialog();
            }
        });

    }
}
