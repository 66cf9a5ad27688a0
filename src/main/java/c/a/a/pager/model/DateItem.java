/*
 * Wraps a Date as a list entry whose view type is 0.
 */
package c.a.a.pager.model;

import java.util.Date;

public class DateItem extends ListItem {
    public Date date;

    public DateItem(Date date) {
        this.date = date;
    }

    // view type of date entries
    @Override
    public int getViewType() {
        return 0;
    }
}
