/*
 * Helpers for recursive file deletion, dp-to-pixel conversion using the app's display metrics, and
 * a loose http check.
 */
package com.elrevik.diypi.util;

import android.util.TypedValue;

import com.elrevik.diypi.ProjectN;

import java.io.File;

public class Utils {

    public static boolean delete(File file) {
        boolean result = true;
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    // &= keeps the result false once any child fails, and the directory is then
                    // left in place.
                    result &= delete(child);
                }
            }
            if (result) {
                result = file.delete();
            }
        } else {
            result = file.delete();
        }
        return result;
    }

    public static int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ProjectN.app().getResources().getDisplayMetrics());
    }

    public static boolean isHttpUrl(String url) {
        return url != null && url.length() >= 7 && "http".equals(url.substring(0, 4).toLowerCase());
    }
}
