/*
 * Runs each Runnable on a new thread, with no pool.
 */
package com.elrevik.diypi.task;

public class AsyncTask {

    public static void execute(Runnable runnable) {
        new Thread(runnable).start();
    }
}
