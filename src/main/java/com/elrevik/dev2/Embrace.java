/*
 * Keeps registered plugins by id for lookup and in registration order for iteration. Registering
 * under an existing id destroys the old plugin first. Destroying the registry destroys every
 * plugin and empties both collections.
 */
package com.elrevik.dev2;

import android.util.ArrayMap;

import com.elrevik.dev2.plugin.EnhancePlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** 插件的注册与管理 */
public class Embrace implements IEmbrace {

  private final Map<String, EnhancePlugin> pluginMap = new ArrayMap<>();

  /**
   * Mirrors the map's values in registration order; plugins() returns a fresh array built from it.
   */
  private final List<EnhancePlugin> pluginList = new ArrayList<>();

  @Override
  public void onAppInit() {

  }

  @Override
  @Nullable
  public EnhancePlugin obtain(String pluginId) {
    return pluginMap.get(pluginId);
  }

  @Override
  public void onDestroyed() {
    for(EnhancePlugin plugin : pluginMap.values()) {
      plugin.destroy();
    }
    pluginMap.clear();
    pluginList.clear();
  }

  @Override
  public EnhancePlugin[] plugins() {
    return pluginList.toArray(new EnhancePlugin[0]);
  }

  @Override
  public int register(String pluginId, @Nullable EnhancePlugin plugin) {
    /* 曾经是否已有此插件 */
    EnhancePlugin preHave = pluginMap.get(pluginId);
    // The replaced plugin is destroyed and removed from the list before the new one is appended.
    // Re-registering an id therefore moves its plugin to the end of the iteration order.
    if(preHave != null) {
      preHave.destroy();
      pluginList.remove(preHave);
    }
    // A null plugin unregisters the id; neither the map nor the list holds null.
    if(plugin == null) {
      pluginMap.remove(pluginId);
    } else {
      pluginMap.put(pluginId, plugin);
      pluginList.add(plugin);
    }

    return preHave == null ? REGISTER_SUCCESS : REGISTER_UPDATE;
  }
}
