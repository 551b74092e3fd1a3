package app.tv.util;

import android.provider.Settings;

import com.player.activity.MyApplication;

public class DeviceInfo {

    /**
     * The device's id (Settings.Secure.ANDROID_ID); empty when it can't be read yet.
     */
    public static String read() {
        try {
            // With no application context yet, this throws NullPointerException, which the catch
            // below turns into "".
            String id = Settings.Secure.getString(MyApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
