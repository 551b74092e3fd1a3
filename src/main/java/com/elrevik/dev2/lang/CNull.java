/*
 * A singleton standing for null that compares equal to itself and to null.
 */
package com.elrevik.dev2.lang;

import org.jetbrains.annotations.NotNull;

/**
 * 代表 null 的对象，与 null 相等
 */
public final class CNull {

  public static final CNull INST = new CNull();

  private CNull() {}

  @Override
  public boolean equals(Object obj) {
    return this == obj || obj == null;
  }

  @Override
  public int hashCode() {
    // A constant zero keeps equal values hashing alike.
    return 0;
  }

  @NotNull
  @Override
  public String toString() {
    return "null";
  }
}
