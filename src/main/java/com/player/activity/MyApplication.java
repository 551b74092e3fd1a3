/*
 * Keeps the application context in a static field and, only in the UI process, starts file logging
 * under the external cache's log folder with one subfolder per day. It then prunes old day folders
 * on a background thread. DanyProxy.init runs in every process.
 */
package com.player.activity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.text.format.DateFormat;

import com.elrevik.dev2.droid.util.Utils;
import com.elrevik.diypi.log.Logcat;
import com.elrevik.diypi.task.AsyncTask;
import com.player.diyp2021.DanyProxy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyApplication extends Application implements Runnable {
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        if (Utils.isUiProcess(this)) {
            int pid = Process.myPid();
            File rootDir = new File(getExternalCacheDir(), "log");
            // The folder is named by the day as yyyyMMdd, which is the format run parses later;
            // the file name adds the time and the pid so that restarts and processes get separate
            // files.
            Logcat.init(this, new File(rootDir, DateFormat.format("yyyyMMdd", new Date()).toString()), DateFormat.format("yyyyMMddHHmmss", new Date()).toString() + '-' + pid + ".log");
            AsyncTask.execute(this);
        }
        DanyProxy.init(this);
    }

    /**
     * Removes log folders older than three days once there are at least 15 of them.
     */
    @Override
    public void run() {
        File rootDir = new File(getExternalCacheDir(), "log");
        if (!rootDir.exists()) {
            return;
        }
        File[] childFiles = rootDir.listFiles();
        // A missing listing, or fewer than 15 entries, means nothing is pruned.
        if (childFiles == null || childFiles.length < 15) {
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // The cutoff is three days before now.
        calendar.add(Calendar.DATE, -3);
        Date validDate = calendar.getTime();
        for (File child : childFiles) {
            try {
                Date fileDate = formatter.parse(child.getName());
                // Parsed names fall at midnight while the cutoff keeps the current time, so the
                // folder for exactly three days ago is already deleted. Names whose start does not
                // parse throw, and the catch deletes them too.
                if (fileDate == null || fileDate.before(validDate)) {
                    com.elrevik.diypi.util.Utils.delete(child);
                }
            } catch (Exception e) {
                com.elrevik.diypi.util.Utils.delete(child);
            }
        }
    }
}
