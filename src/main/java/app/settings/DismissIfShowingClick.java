package app.settings;

import android.view.View;

public final class DismissIfShowingClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (b.d.a.a.d.o.v.i.isShowing()) {
            b.d.a.a.d.o.v.i.dismiss();
        }
    }
}
