/*
 * Holds one process-wide Application set by setApp; app() returns null until then.
 */
package com.elrevik.diypi;

import android.app.Application;

public class ProjectN {

    private static Application application;

    public static Application app() {
        return application;
    }

    public static void setApp(Application application) {
        ProjectN.application = application;
    }
}
