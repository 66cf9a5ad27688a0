package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyleto.prilafen.R;

import in.prilafen.sam.model.User;
import in.prilafen.sam.rest.ApiService;

import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import shared.outline.calls.common.OutlinedCalls;
import shared.util.app.common.ui.helpers.AppHelper;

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

        if (password.length() > 4) {
            AppHelper.showLoader(context);

            // Request bodies carry the password, so only the request line is logged
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;
            if (level == null) {
                throw new NullPointerException("level == null. Use Level.NONE instead.");
            }
            interceptor.b_4 = level;
            e.x.b_2 httpClient = new e.x.b_2();
            httpClient.x_2 = e.f0.c_2.a("timeout", 30L, TimeUnit.SECONDS);
            httpClient.y = e.f0.c_2.a("timeout", 30L, TimeUnit.SECONDS);
            ApiService apiService = (ApiService) OutlinedCalls.createService(OutlinedCalls.buildRetrofit(
                    "http://api.backend.example:8082/api/",
                    OutlinedCalls.addInterceptorAndBuild(httpClient.e_3, interceptor, httpClient)), ApiService.class);

            User user = new User();
            user.setEmail(email);
            user.setPassword(password);

            apiService.updateUserPassword(user).enqueue(new PasswordResetCallback(context, dialog));
        } else {
            Toast.makeText(context, R.string.password_limit, Toast.LENGTH_LONG).show();
        }
    }
}
