/*
 * Static helpers read and write typed values in one app-private SharedPreferences store taken from
 * ProjectN.app(). Writes use apply(), so the in-memory values change at once and the disk write
 * happens in the background.
 */
package com.elrevik.diypi.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrevik.diypi.ProjectN;

public class Storage {

    /**
     * Each put gets a fresh editor, so each call commits only its own key.
     */
    private static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    /**
     * Every call looks up the private "com.elrevik.diypi" preferences file, so reads and writes
     * here all share one store.
     */
    private static SharedPreferences getPreferences() {
        return ProjectN.app().getSharedPreferences("com.elrevik.diypi", Context.MODE_PRIVATE);
    }

    /**
     * As with SharedPreferences, reading a key that was stored under another type throws
     * ClassCastException.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        getEditor().putString(key, value).apply();
    }
}
