/*
 * Validates the new and confirmed passwords typed into a dialog and, if they pass, sends them with
 * the given email to the backend's update-password endpoint. The checks run in order: new password
 * present, confirmation present, both equal, then length. Each failure shows a toast and stops.
 * The request runs asynchronously, and PasswordResetCallback receives the result along with this
 * dialog and hides the progress indicator shown here.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyleto.prilafen.R;

import in.prilafen.sam.model.User;
import in.prilafen.sam.rest.ApiService;
import in.prilafen.sam.utils.AppHelper;
import in.prilafen.sam.rest.ServiceFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;


public final class PasswordChangeClickListener implements View.OnClickListener {

    public final EditText passwordField;
    public final EditText confirmPasswordField;
    public final Context context;
    public final Dialog dialog;
    public final String email;

    public PasswordChangeClickListener(EditText passwordField, EditText confirmPasswordField, Context context, Dialog dialog, String email) {
        this.passwordField = passwordField;
        this.confirmPasswordField = confirmPasswordField;
        this.context = context;
        this.dialog = dialog;
        this.email = email;
    }

    @Override
    public void onClick(View view) {
        // Because of the trim, input of only spaces counts as empty, and surrounding spaces are
        // never sent.
        String password = passwordField.getText().toString().trim();
        String confirmPassword = confirmPasswordField.getText().toString().trim();

        if (password.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.new_pass_to_continue), Toast.LENGTH_SHORT).show();
            return;
        }

        if (confirmPassword.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.confirm_pass_to_continue), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!password.equals(confirmPassword)) {
            Toast.makeText(context, R.string.password_not_matching, Toast.LENGTH_SHORT).show();
            return;
        }

        // After trimming, the length must be at least 5: "abcd" gets the limit toast, while
        // "abcde" is sent.
        if (password.length() > 4) {
            // Shown before the request. PasswordResetCallback dismisses it on success, on an error
            // code and on failure.
            AppHelper.showProgressDialog(context);

            // Request bodies carry the password, so only the request line is logged
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;
            interceptor.setLevel(level);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.connectTimeout(30L, TimeUnit.SECONDS);
            httpClient.readTimeout(30L, TimeUnit.SECONDS);
            // A new client with 30-second connect and read timeouts is built on every valid click.
            ApiService apiService = ServiceFactory.createService(ServiceFactory.buildRetrofit(
                    "https://api.backend.example:8082/api/",
                    ServiceFactory.buildClient(httpClient.interceptors(), interceptor, httpClient)), ApiService.class);

            User user = new User();
            user.setEmail(email);
            user.setPassword(password);

            // Enqueue returns at once, and the outcome arrives later in PasswordResetCallback.
            apiService.updateUserPassword(user).enqueue(new PasswordResetCallback(context, dialog));
        } else {
            Toast.makeText(context, R.string.password_limit, Toast.LENGTH_LONG).show();
        }
    }
}
