/*
 * Toggles the confirm-password field between shown and masked text and relabels the toggle view to
 * match. The state is the static ToggleState.confirmPasswordVisibleCount, which every instance
 * shares, not a field of this listener.
 */
package app.settings;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleto.prilafen.R;

public final class ConfirmPasswordToggleListener implements View.OnClickListener {

    public final TextView textView;
    public final Context context;
    public final EditText editText;


    public ConfirmPasswordToggleListener(TextView showHideConfirmPass, Context context, EditText etConfirmPassword) {
        this.textView = showHideConfirmPass;
        this.context = context;
        this.editText = etConfirmPassword;
    }

    @Override
    public void onClick(View view) {
        // A count of 0 reveals the text and steps to 1; any other value masks it and steps down,
        // so repeated clicks alternate between 0 and 1.
        if (ToggleState.confirmPasswordVisibleCount == 0) {
            textView.setText(context.getString(R.string.hide));
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ToggleState.confirmPasswordVisibleCount++;
        } else {
            ToggleState.confirmPasswordVisibleCount--;
            textView.setText(context.getString(R.string.show));
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

    }
}
