/*
 * Starts a separate logcat process that writes error-level entries with timestamps into the given
 * file, creating its folder and the file first.
 */
package com.elrevik.diypi.log;

import android.content.Context;

import java.io.File;

public class Logcat {

    /**
     * 初始化日志输出
     */
    public static void init(Context context, File dir, String fileName) {
        File logFile = new File(dir, fileName);
        try {
            File logDir = logFile.getParentFile();
            // A parent folder or file that cannot be made skips the start; any exception is
            // swallowed and the process handle is not kept.
            if ((logDir == null || logDir.exists() || logDir.mkdirs())
                    && (logFile.exists() || logFile.createNewFile())) {
                String[] cmds = new String[]{
                        "logcat", "*:E", "-f", logFile.getAbsolutePath(), "-v", "time"
                };
                Runtime.getRuntime().exec(cmds);
            }
        } catch (Exception ignored) {
        }
    }

}
