/*
 * Toggles the new-password field between shown and masked text and relabels the toggle view to
 * match. The state is the static ToggleState.newPasswordVisibleCount, which every instance shares,
 * not a field of this listener.
 */
package app.settings;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleto.prilafen.R;

public final class PasswordToggleListener implements View.OnClickListener {
    public final TextView textView;
    public final Context context;
    public final EditText editText;


    public PasswordToggleListener(TextView showHideNewPass, Context context, EditText etNewPassword) {
        this.textView = showHideNewPass;
        this.context = context;
        this.editText = etNewPassword;
    }

    @Override
    public void onClick(View view) {
        // A count of 0 reveals the text and steps to 1; any other value masks it and steps down,
        // so repeated clicks alternate between 0 and 1.
        if (ToggleState.newPasswordVisibleCount == 0) {
            textView.setText(context.getString(R.string.hide));
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ToggleState.newPasswordVisibleCount++;
        } else {
            ToggleState.newPasswordVisibleCount--;
            textView.setText(context.getString(R.string.show));
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
