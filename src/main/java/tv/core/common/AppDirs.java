package tv.core.common;

public class AppDirs {

    /** The app's external files folder, set at start. */
    public static String externalDir;
}
