package app.settings;

import android.view.View;

public final class DismissProgressClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (b.d.a.a.d.o.v.k.isShowing()) {
            b.d.a.a.d.o.v.k.dismiss();
        }
    }
}
