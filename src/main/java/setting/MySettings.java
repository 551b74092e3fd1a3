/*
 * Reads and writes the player's settings in the private "settings" SharedPreferences file, through
 * one cached instance per application context.
 */
package setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.player.activity.MyApplication;

/**
 * The player's settings, kept in SharedPreferences.
 */
public class MySettings {

    private static MySettings instance;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * One editor shared by all setters, each of which applies its change at once; AppStartTest
     * writes through it and commits.
     */
    public final SharedPreferences.Editor ed;

    public MySettings(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        ed = preferences.edit();
    }

    /** The settings of the running application. */
    public static synchronized MySettings get() {
        // A new instance is made when MyApplication.appContext is another object than the cached
        // one, so preferences opened on an earlier context are not reused.
        if (instance == null || instance.context != MyApplication.appContext) {
            instance = new MySettings(MyApplication.appContext);
        }
        return instance;
    }

    public String getEpgUrl() {
        return preferences.getString("epg_url", "");
    }

    public void setEpgUrl(String url) {
        ed.putString("epg_url", url).apply();
    }

    public int getMediaCodec() {
        // 0 when the codec was never set; PlayerActivity passes it to createPlayer.
        return preferences.getInt("media_codec", 0);
    }

    public String getSplashPng() {
        return preferences.getString("splash_png", "");
    }

    public boolean isStartAtPowerOn() {
        return preferences.getBoolean("start_at_power_on", false);
    }

    public void setStartAtPowerOn(boolean on) {
        ed.putBoolean("start_at_power_on", on).apply();
    }
}
