/*
 * Connects an Android Application to the plugin registry. init stores the application, registers
 * one shared lifecycle listener, derives the debug and log flags from the app's debuggable flag,
 * and then initializes Platform. The listener forwards each Activity lifecycle event, by
 * reflection, to every registered ActivityEnhancePlugin whose getActivity() returns that same
 * Activity.
 */
package com.elrevik.dev2.droid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.ArrayMap;

import com.elrevik.dev2.Embrace;
import com.elrevik.dev2.Platform;
import com.elrevik.dev2.plugin.EnhancePlugin;

import java.lang.reflect.Method;
import java.util.Map;

public class Dev2App {

  private static final ActivityLifecycleCallback lifecycleCallback = new ActivityLifecycleCallback();

  /** 底座 */
  private static Application application;

  private static boolean debuggable;

  private static boolean loggable;

  private Dev2App() {}

  public static Application app() {
    return application;
  }

  /** init */
  public static void init(Context context) {
    init(context, null);
  }

  public static boolean isDebuggable() {
    return debuggable;
  }

  public static boolean isLoggable() {
    return loggable;
  }

  public static void setDebuggable(boolean debuggable) {
    Dev2App.debuggable = debuggable;
  }

  public static void setLoggable(boolean loggable) {
    Dev2App.loggable = loggable;
  }

  public static void init(Context context, Embrace embrace) {
    // A context that is not an Application is replaced by its application context; a null context
    // throws NullPointerException here.
    if (context instanceof Application) {
      application = (Application) context;
    } else {
      application = (Application) context.getApplicationContext();
    }

    // Removing the listener first keeps repeated init calls from registering it twice, which would
    // deliver each event twice.
    application.unregisterActivityLifecycleCallbacks(lifecycleCallback);
    application.registerActivityLifecycleCallbacks(lifecycleCallback);

    // For example, a debug build sets FLAG_DEBUGGABLE, which turns both flags on; the setters can
    // still change them afterwards.
    boolean debugging = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    setDebuggable(debugging);
    setLoggable(debugging);

    // Platform ignores this after its first init, so a later call cannot swap the Embrace, though
    // the application and flags above are still updated.
    Platform.init(embrace);
  }

  static class ActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * Maps each lifecycle constant to the interface method of the same name.
     */
    private final Map<String, Method> methodMap = new ArrayMap<>();

    ActivityLifecycleCallback() {
      try {
        // The interface's type parameter erases to Activity, so the lookups use Activity.class. If
        // any lookup throws, the catch leaves the later entries out of the map, and those events
        // are not dispatched.
        methodMap.put(ActivityEnhancePlugin.CREATE, ActivityEnhancePlugin.class.getMethod(ActivityEnhancePlugin.CREATE, Activity.class, Bundle.class));

        methodMap
            .put(
                ActivityEnhancePlugin.RESUME, ActivityEnhancePlugin.class.getMethod(ActivityEnhancePlugin.RESUME, Activity.class));

        methodMap.put(ActivityEnhancePlugin.STOP, ActivityEnhancePlugin.class.getMethod(ActivityEnhancePlugin.STOP, Activity.class));

        methodMap
            .put(
                ActivityEnhancePlugin.PAUSE, ActivityEnhancePlugin.class.getMethod(ActivityEnhancePlugin.PAUSE, Activity.class));

        methodMap
            .put(
                ActivityEnhancePlugin.START, ActivityEnhancePlugin.class.getMethod(ActivityEnhancePlugin.START, Activity.class));

        methodMap
            .put(
                ActivityEnhancePlugin.DESTROY, ActivityEnhancePlugin.class.getMethod(ActivityEnhancePlugin.DESTROY, Activity.class));

        for (Method method : methodMap.values()) {
          method.setAccessible(true);
        }
      } catch (Exception ignored) {
      }
    }

    /**
     * param[0]：activity
     *
     * @param enhanceMethod
     *     要调用的插件生命周期方法名
     * @param params
     *     传给该方法的参数
     */
    private void dispatch(String enhanceMethod, Object... params) {
      // Every caller passes the activity first; params[0] is matched against each plugin's
      // activity.
      if (params.length < 1) {
        return;
      }

      Method method = methodMap.get(enhanceMethod);
      if (null == method) {
        return;
      }
      // Platform.get() throws if Platform was never initialized, so init must finish before the
      // first Activity event.
      for (EnhancePlugin plugin : Platform.get().plugins()) {
        if (plugin instanceof ActivityEnhancePlugin) {
          ActivityEnhancePlugin subPlugin = (ActivityEnhancePlugin) plugin;
          Object object = subPlugin.getActivity();
          // The comparison is by identity: a plugin bound to activity A gets nothing from activity
          // B.
          if (params[0] == object) {
            try {
              // Exceptions from a plugin are swallowed, so one failing plugin does not stop
              // delivery to the rest.
              method.invoke(subPlugin, params);
            } catch (Exception ignored) {
            }
          }
        }
      }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      dispatch(ActivityEnhancePlugin.CREATE, activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      dispatch(ActivityEnhancePlugin.DESTROY, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
      dispatch(ActivityEnhancePlugin.PAUSE, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
      dispatch(ActivityEnhancePlugin.RESUME, activity);
    }

    /**
     * Save-state events have no plugin counterpart and are not forwarded.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
      dispatch(ActivityEnhancePlugin.START, activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
      dispatch(ActivityEnhancePlugin.STOP, activity);
    }
  }
}
