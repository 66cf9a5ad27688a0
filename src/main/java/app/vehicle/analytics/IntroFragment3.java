/*
 * Displays a fixed intro layout, fragment_intro_fragment3, inflated with attachToRoot false so
 * that the fragment host places it.
 */
package app.vehicle.analytics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.prilafen.R;

public class IntroFragment3 extends Fragment {

    /**
     * Holds the last inflated root; it is null before onCreateView.
     */
    public View rootView;

    public IntroFragment3() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_intro_fragment3, container, false);
        return rootView;
    }

}
