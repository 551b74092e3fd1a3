/*
 * Loads program guides for channels through invoke, first from the per-date local store and
 * otherwise from the configured HTTP endpoints, and caps how many loads run at once. Callers pass
 * a Channel, a date string and a save flag under "request". The result is written into the channel
 * with setEpgs, and the call itself returns EnhancePlugin.NULL. "canExecute" lets a caller check
 * for a free slot first. onAppInit must run before any request, because it creates the store that
 * invoke reads. activeRequests is shared across concurrent callers.
 */
package com.elrevik.diypi.plugin;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.elrevik.dev2.droid.Dev2App;
import com.elrevik.dev2.plugin.EnhancePlugin;
import com.elrevik.diypi.cache.EpgLocalStore;
import com.elrevik.diypi.model.Channel;
import com.elrevik.diypi.model.EpgItem;
import com.elrevik.diypi.plugin.http.HttpUtils;
import com.elrevik.diypi.plugin.internal.BaseEnhancePlugin;
import com.elrevik.diypi.settings.Settings;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于SHW的EPG并发控制
 */
public class EpgLoadPlugin extends BaseEnhancePlugin<Void> {

    public static final String PLUGIN_NAME = "Shw.EPGLoadC";

    public static final String METHOD_LOAD_EPG = "request";
    public static final String METHOD_CAN_EXECUTE = "canExecute";

    public static final String CONF_MAX_REQUEST = "maxRequest";

    private final AtomicInteger activeRequests = new AtomicInteger(0);
    /**
     * Twice the core count minus one, and at least 2: four cores give 7, one core gives 2.
     */
    private static final int MAX_CONCURRENT = Math.max(
            Runtime.getRuntime().availableProcessors() * 2 - 1, 2);
    private int concurrencyLimit = MAX_CONCURRENT;
    private EpgLocalStore localStore;
    private List<String> epgUrls;

    @Override
    public void onAppInit(Application app) {
        super.onAppInit(app);
        if (localStore == null) {
            localStore = new EpgLocalStore(app);
        }
        // Only a positive Integer under maxRequest applies, and it is capped at MAX_CONCURRENT: 20
        // on four cores gives 7. Zero, a negative number or a non-Integer keeps the default.
        Object maxRequest = getConfigs().get(CONF_MAX_REQUEST);
        if (maxRequest instanceof Integer) {
            int limit = (int) maxRequest;
            if (limit > 0) {
                concurrencyLimit = Math.min(limit, MAX_CONCURRENT);
            }
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public Object invoke(Object proxy, String method, Object... args) {
        if (METHOD_LOAD_EPG.equals(method)) {
            // Too few arguments, or the wrong types checked below, end the call without touching
            // the channel.
            if (args == null || args.length < 3) return EnhancePlugin.NULL;
            Object arg1 = args[0];
            Object arg2 = args[1];
            boolean saveToCache = Boolean.TRUE.equals(args[2]);
            if (arg1 instanceof Channel && arg2 instanceof String) {
                Channel ch = (Channel) arg1;
                String date = (String) arg2;
                int active = activeRequests.get();
                // The URL list is reread from Settings whenever no load is running, so a changed
                // setting applies from the next idle moment.
                if (active == 0 || epgUrls == null) {
                    epgUrls = Settings.get().getEpgUrl();
                }
                if (epgUrls == null || epgUrls.isEmpty()) {
                    return EnhancePlugin.NULL;
                }
                // The slot is taken and checked in one step, so at most concurrencyLimit run.
                if (activeRequests.incrementAndGet() > concurrencyLimit) {
                    activeRequests.decrementAndGet();
                    return EnhancePlugin.NULL;
                }
                try {
                    String name = ch.getName();
                    String cacheEpg = localStore.get(name, date);
                    if (Dev2App.isLoggable()) {
                        Log.i(PLUGIN_NAME, "Epg cache: " + name + " => " + cacheEpg);
                    }
                    // A cached body that fails to parse counts as a miss and falls through to the
                    // network.
                    List<EpgItem> epgs = parseEpgJson(cacheEpg);
                    if (epgs != null) {
                        ch.setEpgs(epgs);
                    } else {
                        // The one-argument URLEncoder.encode uses the platform charset and encodes
                        // a space as '+', which is then turned into %20: "CCTV 1" becomes
                        // ch=CCTV%201.
                        String query = "?ch=" + URLEncoder.encode(name).replace("+", "%20") + "&date=" + date;
                        // Empty URLs, empty replies and unparseable replies are skipped. The loop
                        // does not stop at a success, so each URL that yields data sets the list
                        // again, and rewrites the cache when saveToCache is true; the last such
                        // URL's result remains.
                        for (int i = 0; i < epgUrls.size(); i++) {
                            String epgUrl = epgUrls.get(i);
                            if (TextUtils.isEmpty(epgUrl)) continue;
                            String epg = HttpUtils.get(epgUrl + query);
                            if (TextUtils.isEmpty(epg)) continue;
                            epgs = parseEpgJson(epg);
                            if (epgs == null) continue;
                            ch.setEpgs(epgs);
                            if (Dev2App.isLoggable()) {
                                Log.i(PLUGIN_NAME, "save epg cache: " + name + " => " + epg);
                            }
                            if (saveToCache) {
                                localStore.set(name, date, epg);
                            }
                        }
                    }
                } finally {
                    // Releasing the slot in finally keeps the count right even when a lookup or
                    // request throws.
                    activeRequests.decrementAndGet();
                }
            }
            return EnhancePlugin.NULL;
        } else if (METHOD_CAN_EXECUTE.equals(method)) {
            // Boolean true while fewer loads than the limit are running; a later request can still
            // be refused if others take the slots first.
            return activeRequests.get() < concurrencyLimit;
        }
        return super.invoke(proxy, method, args);
    }

    /**
     * Returns null unless the JSON is an object with a non-empty "epg_data" array in which every
     * element is an object. A missing title, start or end becomes an empty string, and malformed
     * JSON also yields null.
     */
    private List<EpgItem> parseEpgJson(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray epgArr = jsonObject.optJSONArray("epg_data");
            int epgCount = epgArr == null ? 0 : epgArr.length();
            if (epgCount == 0) return null;
            List<EpgItem> epgs = new ArrayList<>();
            for (int i = 0; i < epgCount; i ++) {
                JSONObject jsonObj = epgArr.optJSONObject(i);
                if (jsonObj == null) return null;
                String title = jsonObj.optString("title");
                String timeStart = jsonObj.optString("start");
                String timeEnd = jsonObj.optString("end");
                epgs.add(new EpgItem(timeStart, timeEnd, title));
            }
            return epgs;
        } catch (JSONException ignore) { }
        return null;
    }

}
