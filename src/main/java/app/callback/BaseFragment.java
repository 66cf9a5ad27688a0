package app.callback;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    /**
     * Does nothing here; a subclass must override it for the day to show.
     */
    public void showDay(String date) {}
}
