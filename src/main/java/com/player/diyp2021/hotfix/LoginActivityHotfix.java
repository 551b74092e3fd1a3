package com.player.diyp2021.hotfix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elrevik.diypi.ProjectN;
import com.elrevik.diypi.function.Function;
import com.elrevik.diypi.task.AsyncTask;

import java.io.InputStream;
import java.net.URL;

import tv.core.data.DataLoader;

public class LoginActivityHotfix {

    /**
     * Downloads and decodes the image off the main thread, then hands it on (null when it
     * failed). An empty url does nothing.
     */
    public static void downloadImage(final String url, final Function<Drawable, Void> callback) {
        // An empty url returns at once, and the callback is never called.
        if (TextUtils.isEmpty(url)) return;
        AsyncTask.execute(() -> {
            Drawable drawable = null;
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data that is not an image. The drawable then stays
                // null.
                if (bitmap != null) drawable = new BitmapDrawable(ProjectN.app().getResources(), bitmap);
            } catch (Exception ignored) {
            }
            // Runs on the background thread, on failure too. Callers must switch threads before
            // touching views.
            callback.apply(drawable);
        });
    }

    /** Storage permission is settled: the data loads. */
    public static void onRequestPermissionsResult(DataLoader dataLoader) {
        // Loads on a background thread. The callback arrives on the main thread.
        dataLoader.start();
    }
}
