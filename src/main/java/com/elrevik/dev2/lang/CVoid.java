/*
 * A singleton placeholder for a void result; without an equals override it equals only itself.
 */
package com.elrevik.dev2.lang;

import org.jetbrains.annotations.NotNull;

/**
 * 代表 void 的对象
 */
public final class CVoid {

  public static final CVoid INST = new CVoid();

  private CVoid() {}

  @Override
  public int hashCode() {
    return 0;
  }

  @NotNull
  @Override
  public String toString() {
    return "void";
  }
}
