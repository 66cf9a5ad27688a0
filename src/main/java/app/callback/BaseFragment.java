package app.callback;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    /**
     * Does nothing here; a subclass must override it for a message to show.
     */
    public void showMessage(String message) {}
}
