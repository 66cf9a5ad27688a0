/*
 * Base for list entries; each subclass returns a fixed view type, 0 for dates and 1 for devices.
 */
package c.a.a.pager.model;

public abstract class ListItem {
    abstract public int getViewType();
}
