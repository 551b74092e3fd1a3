/*
 * Composite plugin that builds child plugins from the "items" config list and forwards calls to
 * them. setConfigs must run first: it drops empty and repeated item names, creates a child for
 * each known name, and hands that child its own config map from the same configs. Lifecycle calls
 * reach the base class and then each child in list order. invoke returns the first non-null child
 * answer, and settings menu clicks are routed to the child at the clicked position.
 */
package com.elrevik.diypi.plugin;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.elrevik.dev2.droid.Dev2App;
import com.elrevik.diypi.settings.SettingOption;
import com.elrevik.diypi.ui.PlayerActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpecialPlugin extends AbsSpecialPlugin {

    public static final String PLUGIN_NAME = "Shw.Special";

    /**
     * Children are kept in item order, and a settings position is used as an index into this list.
     */
    private final List<AbsSpecialPlugin> plugins = new ArrayList<>();
    /**
     * Item names as configured, without empties or repeats. Unknown names stay here even though no
     * child is made for them.
     */
    private final List<String> configItems = new ArrayList<>();

    public static final String CONFIG_SPECIAL_ITEMS = "items";

    /**
     * A child answers by returning non-null. Null means not handled, so the next child, and
     * finally the base class, is asked.
     */
    @Override public Object invoke(String method, Object... args) {
        Object res;
        for (AbsSpecialPlugin plugin : plugins) {
            if ((res = plugin.invoke(method, args)) != null) return res;
        }
        return super.invoke(method, args);
    }

    @Override public SettingOption newSetting() {
        // With no items the base setting is used; otherwise each child adds its own entries to one
        // extension menu.
        if (configItems.isEmpty()) return super.newSetting();
        SettingOption option = new SettingOption("扩展菜单");
        for (AbsSpecialPlugin plugin : plugins) {
            plugin.updateSetting(option);
        }
        return option;
    }

    /**
     * Always throws, because the composite has no method prefix of its own.
     */
    @Override protected String prefixMethod() {
        throw new IllegalArgumentException();
    }

    @Override public void setConfigs(Map<String, ?> configs) {
        super.setConfigs(configs);
        if (configs == null) return;
        Object obj = configs.get(CONFIG_SPECIAL_ITEMS);
        if (obj instanceof List) {
            configItems.addAll((List<? extends String>) obj);
            Set<String> set = new HashSet<>();
            for (Iterator<String> iterator = configItems.iterator(); iterator.hasNext(); ) {
                String item = iterator.next();
                // The set catches repeats, so the first occurrence of a name wins.
                if (TextUtils.isEmpty(item) || !set.add(item)) {
                    iterator.remove();
                    continue;
                }

                Map<String, ?> allConfigs = getConfigs();
                switch (item) {
                    case "TelecastDownload":
                        plugins.add(new SpecialTelecastDownload());
                        break;
                    case SpecialBenchMark.PLUGIN_NAME:
                        SpecialBenchMark sbm = null;
                        // The BenchMark child needs a "class" entry in its config map, given as a
                        // Class or a class name, naming a concrete SpecialBenchMark subclass.
                        // Otherwise nothing is added for this item.
                        Object om = getConfigs().get(SpecialBenchMark.PLUGIN_NAME);
                        if (om instanceof Map) {
                            Object clazz = ((Map<?, ?>) om).get(SpecialBenchMark.PLUGIN_IMPL_CLASS);
                            Class<?> plz = null;
                            if (clazz != null) try {
                                if (clazz instanceof Class<?>) {
                                    plz = (Class<?>) clazz;
                                } else if (clazz instanceof String) {
                                    plz = Class.forName((String) clazz);
                                }
                                if (plz != null && SpecialBenchMark.class.isAssignableFrom(plz)) {
                                    sbm = (SpecialBenchMark) plz.newInstance();
                                }
                            } catch (Exception e) {
                                if (Dev2App.isLoggable()) e.printStackTrace();
                            }
                        }
                        if (sbm == null) continue;
                        plugins.add(sbm);
                        obj = allConfigs.get(item);
                        if (obj instanceof Map) {
                            sbm.setConfigs((Map<String, ?>) obj);
                        }
                        continue;
                    default:
                        continue;
                }
                // Reached only after the break for TelecastDownload, so the last added child is
                // the one just created.
                obj = allConfigs.get(item);
                if (obj instanceof Map) {
                    plugins.get(plugins.size() - 1).setConfigs((Map<String, ?>) obj);
                }
            }
        }
    }

    @Override public void onAppInit(Application app) {
        super.onAppInit(app);
        for (AbsSpecialPlugin plugin : plugins) {
            plugin.onAppInit(app);
        }
    }

    @Override public void onCreated(PlayerActivity activity, Bundle args) {
        super.onCreated(activity, args);
        for (AbsSpecialPlugin plugin : plugins) {
            plugin.onCreated(activity, args);
        }
    }

    @Override public void onDestroyed(PlayerActivity activity) {
        super.onDestroyed(activity);
        for (AbsSpecialPlugin plugin : plugins) {
            plugin.onDestroyed(activity);
        }
    }

    @Override public boolean onSettingClicked(SettingOption option, int position) {
        // Options not from this menu, and positions beyond the children, go to the base class;
        // position -1 is rejected.
        if (isNotSpecial(option) || position >= plugins.size()) return super.onSettingClicked(option, position);
        if (position == -1) return false;
        return plugins.get(position).onSettingClicked(option, position);
    }

    @Override public String pluginName() {
        return PLUGIN_NAME;
    }
}
