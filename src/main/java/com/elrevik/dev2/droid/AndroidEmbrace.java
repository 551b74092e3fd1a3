package com.elrevik.dev2.droid;

import com.elrevik.dev2.Embrace;

/**
 * Embrace，Android 版
 */
public class AndroidEmbrace extends Embrace {
}
