package com.elrevik.diypi.guard;

/**
 * 保护接口内容不受混淆影响
 */
public interface DxProGuard {
}
