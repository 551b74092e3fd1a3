/*
 * Adapts the host-based plugin to activities: the activity is stored as the host through init, and
 * every lifecycle callback is an empty default for subclasses to override.
 */
package com.elrevik.diypi.plugin.internal;

import android.app.Activity;
import android.os.Bundle;

import com.elrevik.dev2.droid.ActivityEnhancePlugin;

public abstract class BaseActivityEnhancePlugin<T extends Activity> extends BaseEnhancePlugin<T> implements ActivityEnhancePlugin<T> {
    @Override
    public T getActivity() {
        return getHost();
    }

    @Override
    public void setActivity(T activity) {
        init(activity);
    }

    @Override
    public void onCreated(T activity, Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyed(T activity) {
    }

    @Override
    public void onPaused(T activity) {
    }

    @Override
    public void onResumed(T activity) {
    }

    @Override
    public void onStarted(T activity) {
    }

    @Override
    public void onStopped(T activity) {
    }

    /**
     * Does nothing with the class it receives.
     */
    @Deprecated
    public void setHostClass(Class<T> hostClass) {
    }

}
