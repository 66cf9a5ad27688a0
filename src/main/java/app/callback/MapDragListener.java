/*
 * Keeps a VehicleOverviewActivity for DragListenerForOverviewMap's drag callback; it overrides no
 * methods itself.
 */
package app.callback;

import in.prilafen.sam.activities.VehicleOverviewActivity;
import in.prilafen.sam.utils.DragListenerForOverviewMap;

public class MapDragListener implements DragListenerForOverviewMap.DragCallback {
    public final VehicleOverviewActivity activity;

    public MapDragListener(VehicleOverviewActivity activity) {
        this.activity = activity;
    }
}
