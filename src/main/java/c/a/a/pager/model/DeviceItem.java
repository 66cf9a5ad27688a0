/*
 * Wraps a DeviceInfo as a list entry whose view type is 1, unlike date entries, which use 0.
 */
package c.a.a.pager.model;

public class DeviceItem extends ListItem {
    public DeviceInfo device;

    public DeviceItem(DeviceInfo device) {
        this.device = device;
    }

    // view type of device entries
    @Override
    public int getViewType() {
        return 1;
    }
}
