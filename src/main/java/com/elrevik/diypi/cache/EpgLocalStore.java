/*
 * Keeps program-guide JSON on disk, with one folder per date string and one file per channel name.
 * The files sit under an "epg" folder in the external cache when storage is mounted, and in the
 * internal cache otherwise. get and set share that layout. get returns null for empty keys, absent
 * files or read errors, and set gives up quietly when a folder or old file cannot be made or
 * removed. Each construction also queues a ClearHistory on AsyncTask's executor to prune old date
 * folders.
 */
package com.elrevik.diypi.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.elrevik.diypi.conf.ProjectWords;
import com.elrevik.diypi.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EpgLocalStore {

    private final File cacheDir;

    public EpgLocalStore(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = new File(context.getExternalCacheDir(), "epg");
        } else {
            cacheDir = new File(context.getCacheDir(), "epg");
        }
        AsyncTask.execute(new ClearHistory(cacheDir));
    }

    protected String filename(String key) {
        // Base64 makes arbitrary channel names usable as file names; URL_SAFE writes '-' and '_'
        // for '+' and '/', and NO_WRAP adds no line breaks.
        return Base64.encodeToString(key.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + ".json";
    }

    public String get(String name, String date) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(date)) return null;
        File dir = new File(cacheDir, date);
        if (!dir.exists()) return null;
        File file = new File(dir, filename(name));
        if (!file.exists()) return null;

        // Lines are joined without their line breaks, which keeps JSON intact but would merge text
        // that depends on newlines.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void set(String name, String date, String content) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(date)) return;
        File dir = new File(cacheDir, date);
        if (!dir.exists()) {
            if (!dir.mkdirs()) return;
        }
        File file = new File(dir, filename(name));
        // The old file is removed first, so a failed delete keeps the previous content and skips
        // the write.
        if (file.exists() && !file.delete()) return;

        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            bw.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each entry of the cache folder whose name fails to parse with EPG_DATE_FORMAT or
     * parses to a date before ten days ago. The threshold keeps the current time of day, so a
     * folder named for the day ten days back parses to its midnight, falls before the threshold
     * and is removed, while the next day's folder stays.
     */
    static class ClearHistory implements Runnable {

        private final File dir;

        ClearHistory(File dir) {
            this.dir = dir;
        }

        @Override
        public void run() {
            if (!dir.exists() || !dir.isDirectory()) return;
            File[] listFiles = dir.listFiles();
            if (listFiles == null) return;

            SimpleDateFormat sdf = new SimpleDateFormat(ProjectWords.EPG_DATE_FORMAT, Locale.CHINA);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -10);
            Date threshold = calendar.getTime();

            for (File file : listFiles) {
                try {
                    Date fd = sdf.parse(file.getName());
                    if (fd == null || fd.before(threshold)) {
                        Utils.delete(file);
                    }
                } catch (Exception e) {
                    // A name that is not a date at all is deleted too, so any other entry placed
                    // in the folder is removed as well.
                    Utils.delete(file);
                }
            }
        }
    }
}
