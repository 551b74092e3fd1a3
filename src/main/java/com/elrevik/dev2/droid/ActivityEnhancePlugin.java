/*
 * Plugin contract for following one Activity's lifecycle. The plugin reports the activity it is
 * bound to and receives only that activity's callbacks.
 */
package com.elrevik.dev2.droid;

import android.app.Activity;
import android.os.Bundle;

import com.elrevik.dev2.plugin.EnhancePlugin;

public interface ActivityEnhancePlugin<T extends Activity> extends EnhancePlugin {

  /**
   * These values must equal the method names, since Dev2App looks methods up by them.
   */
  String CREATE = "onCreated";
  String DESTROY = "onDestroyed";
  String PAUSE = "onPaused";
  String RESUME = "onResumed";
  String START = "onStarted";
  String STOP = "onStopped";

  T getActivity();

  void onCreated(T activity, Bundle savedInstanceState);

  void onDestroyed(T activity);

  void onPaused(T activity);

  void onResumed(T activity);

  void onStarted(T activity);

  void onStopped(T activity);

  void setActivity(T activity);
}
