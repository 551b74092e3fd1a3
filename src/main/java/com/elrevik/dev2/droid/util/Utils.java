/*
 * Process checks for Android; the private constructor keeps Utils static-only.
 */
package com.elrevik.dev2.droid.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class Utils {

  private Utils() {}

  /** 是否为应用的主（界面）进程 */
  public static boolean isUiProcess(Context context) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
    if (processes == null) {
      return false;
    }
    int pid = Process.myPid();
    for (ActivityManager.RunningAppProcessInfo process : processes) {
      // The main process bears the package name, so a process of this app under another name gives
      // false; a missing service, list or pid match gives false too.
      if (process.pid == pid) {
        return context.getPackageName().equals(process.processName);
      }
    }
    return false;
  }
}
