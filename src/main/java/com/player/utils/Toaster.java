package com.player.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elrevik.diypi.ProjectN;

/**
 * Toast helper: Toaster.INSTANCE.show(text) shows the text as a short toast, from any thread.
 */
public class Toaster {

    public static final Toaster INSTANCE = new Toaster();

    public void show(Object text) {
        // Posting to the main looper lets any thread call this. null shows as "null" through
        // String.valueOf.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(ProjectN.app(), String.valueOf(text), Toast.LENGTH_SHORT).show());
    }
}
