/*
 * Records the radio group's choice in a one-element flag array: true only when the first choice is
 * checked, false for any other button.
 */
package app.callback;

import android.widget.RadioGroup;

import com.cyleto.prilafen.R;

import in.prilafen.sam.activities.VehicleOverviewActivity;

public class ChoiceCheckedListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * An array, so any listener holding the same reference sees each update.
     */
    public final boolean[] selection;

    public ChoiceCheckedListener(VehicleOverviewActivity activity,
                                 boolean[] selection) {
        this.selection = selection;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        selection[0] = checkedId == R.id.choice_1;
    }
}
