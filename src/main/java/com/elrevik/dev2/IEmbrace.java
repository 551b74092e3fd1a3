package com.elrevik.dev2;

import com.elrevik.dev2.plugin.EnhancePlugin;

import org.jetbrains.annotations.Nullable;

/**
 * Register return codes: 0 for a new id, 1 when an existing plugin was replaced.
 */
interface IEmbrace {
  /** 插件注册成功 */
  int REGISTER_SUCCESS = 0;
  /** 插件注册成功，但并曾更新了原注册的 */
  int REGISTER_UPDATE = 1;

  /**
   * 取插件 <br>
   *
   * @param pluginId 插件 id <br>
   */
  @Nullable
  EnhancePlugin obtain(String pluginId);

  /** Embrace onDestroyed */
  void onDestroyed();

  /** 取当前插件 */
  EnhancePlugin[] plugins();

  /** 注册插件 */
  int register(String pluginId, @Nullable EnhancePlugin plugin);

  /** Dev2 app init */
  void onAppInit();
}
