package tv.core.ui;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen size and the base text size, both in pixels.
 */
public class ScreenMetrics {

    /**
     * Static, and each new instance overwrites it, so the last activity measured wins.
     */
    public static Point screenSize = new Point();
    public static float textSize;

    public ScreenMetrics(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenSize = new Point(metrics.widthPixels, metrics.heightPixels);
        // e.g. 45 px on a 1080 px tall screen
        textSize = Math.min(metrics.widthPixels, metrics.heightPixels) / 24f;
    }
}
