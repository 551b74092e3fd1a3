/*
 * Empty abstract base for models such as Channel; it only adds DxProGuard.
 */
package com.elrevik.diypi.model;

import com.elrevik.diypi.guard.DxProGuard;

abstract class BaseModel implements DxProGuard {
}
