/*
 * Starts the plugin platform for the application and later binds its activity plugins to the
 * player. init has to run before OkDiyp.getDiyp is used: it records the app and its external
 * folder, starts Dev2App, configures SpecialPlugin with its sub-plugins, registers and initialises
 * three plugins, then installs DiypImpl as the hooks.
 */
package com.player.diyp2021;

import android.app.Application;
import android.os.Bundle;
import android.util.ArrayMap;

import com.elrevik.dev2.Platform;
import com.elrevik.dev2.droid.ActivityEnhancePlugin;
import com.elrevik.dev2.droid.AndroidEmbrace;
import com.elrevik.dev2.droid.Dev2App;
import com.elrevik.dev2.plugin.EnhancePlugin;
import com.elrevik.diypi.ProjectN;
import com.elrevik.diypi.plugin.EpgLoadPlugin;
import com.elrevik.diypi.plugin.NetStatusPlugin;
import com.elrevik.diypi.plugin.SpecialBenchMark;
import com.elrevik.diypi.plugin.SpecialPlugin;
import com.elrevik.diypi.plugin.SpecialTelecastDownload;
import com.elrevik.diypi.plugin.internal.BaseEnhancePlugin;
import com.elrevik.diypi.ui.PlayerActivity;
import com.player.diyp2021.impl.DiypImpl;
import com.player.diyp2021.plugin.BenchMarkPlugin;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import tv.core.common.AppDirs;

/**
 * Wires the plugin platform into the app.
 */
public class DanyProxy {

    public static void init(Application app) {
        ProjectN.setApp(app);
        File externalDir = app.getExternalFilesDir(null);
        // Left null when getExternalFilesDir returns null, as it does when external storage is
        // unavailable.
        AppDirs.externalDir = externalDir == null ? null : externalDir.getAbsolutePath();
        Dev2App.init(app, new AndroidEmbrace());

        SpecialPlugin special = new SpecialPlugin();
        Map<String, Object> configs = new ArrayMap<>();
        // SpecialPlugin gets the names of its sub-plugins and, for BenchMark, the class to load as
        // its implementation; AppStartTest checks that BenchMark#isBenchMarkActive answers through
        // it.
        configs.put(SpecialPlugin.CONFIG_SPECIAL_ITEMS, Arrays.asList(SpecialTelecastDownload.PLUGIN_NAME, SpecialBenchMark.PLUGIN_NAME));
        configs.put(SpecialBenchMark.PLUGIN_NAME, Collections.singletonMap(SpecialBenchMark.PLUGIN_IMPL_CLASS, BenchMarkPlugin.class.getName()));
        special.setConfigs(configs);

        for (BaseEnhancePlugin<?> plugin : Arrays.asList(new EpgLoadPlugin(), new NetStatusPlugin(), special)) {
            // Registered before init, so each plugin can already be obtained by name while it
            // initialises.
            Platform.get().register(plugin.pluginName(), plugin);
            plugin.init();
        }
        OkDiyp.diyp = new DiypImpl();
    }

    /**
     * Binds the activity plugins to the player and hands them its creation, which Dev2App's
     * lifecycle dispatch has passed before they were bound.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void onPlayerActivityCreate(PlayerActivity activity, Bundle savedInstanceState) {
        for (EnhancePlugin plugin : Platform.get().plugins()) {
            if (plugin instanceof ActivityEnhancePlugin) {
                ActivityEnhancePlugin activityPlugin = (ActivityEnhancePlugin) plugin;
                activityPlugin.setActivity(activity);
                // setActivity comes first, so the plugin is bound when it handles the creation.
                activityPlugin.onCreated(activity, savedInstanceState);
            }
        }
    }
}
