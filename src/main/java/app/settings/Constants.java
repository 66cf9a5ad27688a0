package app.settings;

public class Constants {

    public static int requestCode = 100;
}
