/*
 * Shows the seek bar's position in a label as a speed, for user drags and programmatic changes
 * alike; for example, progress 45 shows "45 km/hr". Touch start and stop are ignored.
 */
package app.settings;

import android.widget.SeekBar;
import android.widget.TextView;

public final class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final TextView valueText;

    public SpeedSeekBarListener(TextView valueText) {
        this.valueText = valueText;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueText.setText(progress + " km/hr");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
