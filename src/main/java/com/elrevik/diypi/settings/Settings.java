/*
 * A singleton facade that reads and writes the EPG source address, the external directory and the
 * media codec setting through MySettings and AppDirs.
 */
package com.elrevik.diypi.settings;

import android.text.TextUtils;

import tv.core.common.AppDirs;

import java.util.Collections;
import java.util.List;

import setting.MySettings;

public class Settings {
    private final static Settings instance = new Settings();

    public static Settings get() {
        return instance;
    }

    /**
     * Besides the check on the stored value, the new url must be non-empty and begin with "http",
     * so an ftp address returns without storing anything.
     */
    public void addEpgUrl(String url) {
        String epg = MySettings.get().getEpgUrl();
        // only replaces an EPG source that is not already an http(s) address; null counts as none
        if (TextUtils.isEmpty(url) || epg != null && (epg.startsWith("http://") || epg.startsWith("https://")) || !url.startsWith("http")) {
            return;
        }
        MySettings.get().setEpgUrl(url);
    }

    public List<String> getEpgUrl() {
        String url = MySettings.get().getEpgUrl();
        if (TextUtils.isEmpty(url)) {
            return Collections.emptyList();
        }
        // A stored address becomes a one-element list, and an empty or null value becomes an empty
        // list.
        return Collections.singletonList(url);
    }

    public String getExternalDir() {
        return AppDirs.externalDir;
    }

    @Deprecated
    public String getExternalTelecastDir() {
        return getExternalDir();
    }

    public int getMediaCodec() {
        return MySettings.get().getMediaCodec();
    }
}
