/*
 * Static visibility counters shared by the two password toggle listeners, where 0 means masked.
 */
package app.settings;

public class ToggleState {
    public static int newPasswordVisibleCount = 0;
    public static int confirmPasswordVisibleCount = 0;
}
