/*
 * Single-method interface that maps a T to an R through apply.
 */
package com.elrevik.diypi.function;

/**
 * 功能：函数
 */
public interface Function<T, R> {

    R apply(T t);

}
