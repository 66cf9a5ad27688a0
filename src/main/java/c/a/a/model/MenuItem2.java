/*
 * Plain menu entry with an icon, title, subtitle, count and id. Getters exist only for the title,
 * subtitle and icon.
 */
package c.a.a.model;

import android.graphics.drawable.Drawable;

public class MenuItem2 {

    public Drawable icon;
    public String title, subtitle;
    public int count;
    public long id;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Drawable getIcon() {
        return icon;
    }

}
