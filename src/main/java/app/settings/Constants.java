/*
 * Holds a shared, mutable notification id that starts at 100.
 */
package app.settings;

public class Constants {

    public static int notificationId = 100;
}
