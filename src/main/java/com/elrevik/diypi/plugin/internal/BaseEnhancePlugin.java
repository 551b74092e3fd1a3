/*
 * Holds the state every plugin shares: a config map filled by setConfigs, a host set through
 * init(T), and a main-thread handler for toasts. The framework's init() forwards to onAppInit with
 * the application. The host-aware invoke drops its host argument and calls invoke(name, args),
 * which subclasses override.
 */
package com.elrevik.diypi.plugin.internal;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.widget.Toast;

import com.elrevik.dev2.droid.Dev2App;
import com.elrevik.dev2.plugin.EnhancePlugin;

import java.util.Map;

public abstract class BaseEnhancePlugin<T> implements EnhancePlugin {

    private final Map<String, Object> configs = new ArrayMap<>();
    private T host;
    private Handler handler;

    public abstract String pluginName();

    public Map<String, ?> getConfigs() {
        return configs;
    }

    public void setConfigs(Map<String, ?> configs) {
        // Entries are merged, so earlier keys missing from the new map stay; a null map is
        // ignored.
        if (configs != null) this.configs.putAll(configs);
    }

    public T getHost() {
        return host;
    }

    public void init(T host) {
        this.host = host;
    }

    @Override
    public void init() {
        onAppInit(Dev2App.app());
    }

    public void onAppInit(Application app) {
    }

    public Object invoke(String name, Object... args) {
        return null;
    }

    @Override
    public Object invoke(Object host, String name, Object... args) {
        return invoke(name, args);
    }

    @Override
    public void destroy() {
    }

    protected String storageKey(String key) {
        // Namespaces stored values by plugin, e.g. plugin "P" with key "active" gives "P@active".
        return pluginName() + '@' + key;
    }

    /**
     * Empty messages are ignored, and so is the call when no application is available. The toast
     * is posted to the main looper, so it can be called from any thread.
     */
    protected void toast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Application app = Dev2App.app();
            if (app != null) {
                if (handler == null) handler = new Handler(Looper.getMainLooper());
                handler.post(new ToastRunnable(app, msg));
            }
        }
    }

    static class ToastRunnable implements Runnable {
        private final Context context;
        private final String text;

        public ToastRunnable(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        @Override
        public void run() {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

}
