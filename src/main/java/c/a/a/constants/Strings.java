/*
 * Holds one mutable static authorization string shared across the app.
 */
package c.a.a.constants;

public class Strings {
    public static String authorization = "";

}
