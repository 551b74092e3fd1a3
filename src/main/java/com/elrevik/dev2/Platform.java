/*
 * Holds one process-wide Embrace registry behind static methods. init creates or accepts it once
 * under a lock, and get requires that it exists. obtain tolerates its absence, and obtainNullable
 * substitutes a no-op plugin so callers need not check for null.
 */
package com.elrevik.dev2;

import com.elrevik.dev2.plugin.EnhancePlugin;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Platform {

  private static final Object lock = new Object();

  /** Embrace 实例 */
  private static Embrace instance;

  /** 空的 */
  private static final EnhancePlugin emptyPlugin = new EmptyEnhancePlugin();

  /** 销毁 */
  public static void destroy() {
    synchronized (lock) {
      if(instance != null) {
        instance.onDestroyed();
      }
    }
  }

  /** 取底座 */
  @NotNull
  public static Embrace get() {
    // Throws NullPointerException with this message when called before init.
    return Objects.requireNonNull(instance, "Pls init before get.");
  }

  /**
   * 初始化，只生效一次
   *
   * @param embrace 自定义的 Embrace，为空则使用默认的
   */
  public static void init(Embrace embrace) {
    synchronized (lock) {
      // Later init calls are ignored, including any Embrace they pass.
      if(instance != null) {
        return;
      }

      instance = embrace == null ? new Embrace() : embrace;
      instance.onAppInit();
    }
  }

  public static void init() {
    init(null);
  }

  /** 取插件 */
  @Nullable
  public static EnhancePlugin obtain(String enhanceId) {
    return instance == null ? null : instance.obtain(enhanceId);
  }

  /** 取插件，为空时返回空插件 */
  @NotNull
  public static EnhancePlugin obtainNullable(String enhanceId) {
    EnhancePlugin o = obtain(enhanceId);
    return o == null ? emptyPlugin : o;
  }

  /** 取底座，未则 init() */
  @NotNull
  public static Embrace opt() {
    // This check runs outside the lock; init repeats it inside, so concurrent callers still end up
    // with a single instance.
    if(instance != null) {
      return instance;
    }
    init();
    return instance;
  }

  static class EmptyEnhancePlugin implements EnhancePlugin {

    @Override
    public void destroy() {}

    @Override
    public void init() {}

    @Override
    public Object invoke(Object t, String name, Object... objects) {
      return null;
    }
  }
}
