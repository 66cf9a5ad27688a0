/*
 * Checks the code the user typed against the token from the earlier OTP request, and on success
 * replaces the OTP dialog with a password-change dialog. The click writes the entered code into
 * the shared AppHelper.otpToken and posts that whole object. A 200 reply opens the new dialog,
 * whose confirm button receives the new password, the confirmed password and the phone number. A
 * progress dialog covers the work and is closed on every outcome.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.prilafen.R;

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

public final class OtpVerifyClick implements View.OnClickListener {

    public final Context context;
    public final EditText otpInput;
    public final Dialog otpDialog;
    public final EditText phoneInput;

    public OtpVerifyClick(Context context, EditText otpInput, Dialog otpDialog, EditText phoneInput) {
        this.context = context;
        this.otpInput = otpInput;
        this.otpDialog = otpDialog;
        this.phoneInput = phoneInput;
    }

    @Override
    public void onClick(View v) {
        AppHelper.showProgressDialog(context);
        // Empty or whitespace-only input stops here with a toast, before any request is sent.
        if (otpInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(context, context.getString(R.string.otp_necessary), Toast.LENGTH_SHORT).show();
            AppHelper.dismissProgressDialog();
        } else {
            // The trimmed text must parse as an int. Letters, or more digits than an int can hold,
            // make parseInt throw NumberFormatException.
            int otp_int = Integer.parseInt(otpInput.getText().toString().trim());
            // Needs AppHelper.otpToken to have been set by a successful OTP request. The code is
            // written into that shared object, so a second attempt overwrites the first.
            AppHelper.otpToken.setToken(otp_int);
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(logging);
            httpClient.connectTimeout(30, TimeUnit.SECONDS);
            httpClient.readTimeout(30, TimeUnit.SECONDS);

            // Uses the same base URL, timeouts and logging as the OTP request, so both calls reach
            // the same service.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.backend.example:8082/api/")
                    .client(httpClient.build())
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
            ApiService service = retrofit.create(ApiService.class);
            Call<Void> call = service.verifyOtp(AppHelper.otpToken);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.code() == 200) {
                        // The OTP dialog closes before the password dialog opens, so only one of
                        // them is on screen.
                        otpDialog.dismiss();
                        // Read here so the password-change handler gets the number that was used
                        // for the OTP.
                        String phone = phoneInput.getText().toString().trim();
                        Dialog dialog = new Dialog(context);
                        // The title bar is removed, and the layout's own title view carries the
                        // heading instead.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.new_change_pass_dialog);
                        ((TextView) dialog.findViewById(R.id.dialog_title_password)).setText("Update password");
                        EditText newPassInput = (EditText) dialog.findViewById(R.id.newpass_edittext);
                        TextView showNewPass = (TextView) dialog.findViewById(R.id.show_newpassword_textview);
                        // Each password field gets its own toggle listener, tied to its own text
                        // view.
                        showNewPass.setOnClickListener(new PasswordToggleListener(showNewPass, context, newPassInput));
                        EditText confirmPassInput = (EditText) dialog.findViewById(R.id.confirmpass_edittext);
                        TextView showConfirmPass = (TextView) dialog.findViewById(R.id.show_confirmpassword_textview);
                        showConfirmPass.setOnClickListener(new ConfirmPasswordToggleListener(showConfirmPass, context, confirmPassInput));
                        ((Button) dialog.findViewById(R.id.confirm_pass_button))
                                .setOnClickListener(new PasswordChangeClickListener(newPassInput, confirmPassInput, context, dialog, phone));
                        ((Button) dialog.findViewById(R.id.change_pass_cancel_button)).setOnClickListener(new DialogDismissListener(dialog));
                        // Cancel only closes this dialog; the OTP step is not reopened.
                        dialog.show();
                    } else {
                        // Any non-200 reply keeps the OTP dialog open, so the code can be entered
                        // again or a new one requested.
                        Toast.makeText(context, R.string.incorrect_otp_or_request_new, Toast.LENGTH_SHORT).show();
                    }
                    AppHelper.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    AppHelper.logError(t, OtpVerifyClick.class.getSimpleName());
                    Toast.makeText(context, context.getString(R.string.make_sure_your_internet_working_fine), Toast.LENGTH_SHORT).show();
                    AppHelper.dismissProgressDialog();
                }
            });

        }
    }
}
