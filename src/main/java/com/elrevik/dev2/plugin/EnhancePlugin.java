package com.elrevik.dev2.plugin;

import com.elrevik.dev2.lang.CNull;
import com.elrevik.dev2.lang.CVoid;

/**
 * NULL and VOID let invoke tell a null result apart from a void method.
 */
public interface EnhancePlugin {

  /** 代表 null 的值 */
  Object NULL = CNull.INST;

  /** 代表 void 的值 */
  Object VOID = CVoid.INST;

  /** 销毁 */
  void destroy();

  /** 初始化 */
  void init();

  /**
   * 调用 t.name(objects)
   *
   * <pre>
   * t 调用方，
   * name 方法名称
   * objects 参数
   * </pre>
   */
  Object invoke(Object t, String name, Object... objects);
}
