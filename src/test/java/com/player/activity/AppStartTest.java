/*
 * Robolectric tests of start-up: plugin registration and DiypImpl, pruning of dated log folders,
 * the splash that shows its image and opens the player, the storage-permission prompt, and
 * Platform's plugin replacement and lifecycle dispatch. The runner creates the application before
 * each test, so start-up has already run. Host serves byte maps over a local HttpServer and drives
 * permission answers and the main looper.
 */
package com.player.activity;

import static com.player.activity.Host.app;
import static com.player.activity.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.elrevik.dev2.Platform;
import com.elrevik.diypi.plugin.EpgLoadPlugin;
import com.elrevik.diypi.plugin.NetStatusPlugin;
import com.elrevik.diypi.plugin.SpecialPlugin;
import com.elrevik.diypi.plugin.internal.BaseActivityEnhancePlugin;
import com.elrevik.diypi.ui.PlayerActivity;
import com.player.diyp2021.OkDiyp;
import com.player.diyp2021.impl.DiypImpl;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import setting.MySettings;
import tv.core.common.AppDirs;

/** The application's start, the splash, the plugin platform. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startWiresThePluginsThatPlatformHandsOut() {
        // Start-up has already run and stored this application as appContext.
        assertSame(app(), MyApplication.appContext);
        assertTrue(Platform.obtain(EpgLoadPlugin.PLUGIN_NAME) instanceof EpgLoadPlugin);
        assertTrue(Platform.obtain(NetStatusPlugin.PLUGIN_NAME) instanceof NetStatusPlugin);
        assertTrue(Platform.obtain(SpecialPlugin.PLUGIN_NAME) instanceof SpecialPlugin);
        assertTrue(OkDiyp.getDiyp() instanceof DiypImpl);
        // AppDirs.externalDir matches the external files folder the application sees.
        assertEquals(app().getExternalFilesDir(null).getAbsolutePath(), AppDirs.externalDir);
        // SpecialPlugin's sub-plugins answer through it: the configured BenchMark class runs
        assertEquals(Boolean.FALSE, Platform.obtain(SpecialPlugin.PLUGIN_NAME).invoke(null, "BenchMark#isBenchMarkActive"));
    }

    @Test
    public void startLogsToTodaysFolderAndPrunesOldOnesOnceThereAreFifteen() {
        File logs = new File(app().getExternalCacheDir(), "log");
        File today = new File(logs, new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
        // Start-up has already written one entry into today's yyyyMMdd folder.
        assertEquals(1, today.list().length);
        // Fourteen old dated folders plus today's make fifteen; a folder whose name is no date is
        // added as well.
        for (int day = 1; day <= 14; day++) new File(logs, String.format(Locale.US, "200001%02d", day)).mkdirs();
        new File(logs, "notadate").mkdirs();
        ((MyApplication) app()).run();
        // Running start-up again leaves only today's folder: the fourteen dated folders and the
        // non-date folder are all gone.
        assertEquals(Collections.singletonList(today.getName()), Arrays.asList(logs.list()));
    }

    @Test
    public void splashShowsItsImageThenOpensThePlayerAfterLoading() throws Exception {
        // An 8x8 PNG is served at /splash.png and stored as the splash_png setting, so the splash
        // has a real image to fetch.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = Host.serve(Collections.singletonMap("/splash.png", png.toByteArray()), new AtomicInteger());
        MySettings.get().ed.putString("splash_png", Host.url(server, "/splash.png")).commit();
        // With storage granted, the splash loads data without prompting.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertEquals("数据加载中…", login.text.getText().toString());
            // Waits until the downloaded image is the background, then checks that the player was
            // started and the splash is finishing.
            Host.waitFor(() -> login.background.getBackground() instanceof BitmapDrawable);
            Intent next = Host.nextStarted();
            assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(login.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void deniedStorageShowsThePromptWhoseOkAsksAgainAndCancelCloses() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Denies the permission request the splash started, which brings up the prompt.
        Host.answerPermissions(login, shadowOf(app()).getNextStartedActivity(), false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("开启存储权限，以便您正常的使用电视直播", shadowOf(dialog).getMessage().toString());

        // OK asks again, and neither loads nor opens the player
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        Intent again = shadowOf(app()).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, again.getAction());
        // Only the permission request was started; no player intent follows it.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        Host.answerPermissions(login, again, false);
        // A second denial shows the prompt again, and its cancel button finishes the splash.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }

    /** Records the lifecycle events it receives. */
    static class Recorder extends BaseActivityEnhancePlugin<android.app.Activity> {
        /**
         * Filled in the order the callbacks arrive.
         */
        final List<String> events = new ArrayList<>();

        @Override public String pluginName() {
            return "Test.Recorder";
        }

        @Override public void onResumed(android.app.Activity activity) {
            events.add("resumed");
        }

        @Override public void onStopped(android.app.Activity activity) {
            events.add("stopped");
        }

        @Override public void destroy() {
            events.add("destroyed");
        }
    }

    @Test
    public void platformReplacesPluginsAndDeliversEventsToTheBoundActivityOnly() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // The first registration returns 0 and the replacement 1; replacing the plugin destroys
        // the first one.
        assertEquals(0, Platform.get().register("Test.Recorder", first));
        assertEquals(1, Platform.get().register("Test.Recorder", second));
        assertEquals(Collections.singletonList("destroyed"), first.events);
        assertSame(second, Platform.obtain("Test.Recorder"));
        // Only one Recorder stays registered after the replacement.
        assertEquals(1, Arrays.stream(Platform.get().plugins()).filter(p -> p instanceof Recorder).count());
        assertNull(Platform.obtain("Test.Missing"));
        // obtain gives null for an unknown name, while obtainNullable gives an object whose invoke
        // returns null.
        assertNull(Platform.obtainNullable("Test.Missing").invoke(null, "x"));

        ActivityController<android.app.Activity> bound = Robolectric.buildActivity(android.app.Activity.class).create(new Bundle());
        // other goes through its own lifecycle; second must record none of it.
        ActivityController<android.app.Activity> other = Robolectric.buildActivity(android.app.Activity.class).setup();
        second.setActivity(bound.get());
        other.pause().stop();
        bound.start().resume().pause().stop();
        // Only the bound activity's resume and stop reach second, as those are the two lifecycle
        // methods Recorder overrides.
        assertEquals(Arrays.asList("resumed", "stopped"), second.events);

        // a null registration holds nothing, and destroy leaves no plugin behind
        Platform.get().register("Test.Null", null);
        Platform.destroy();
        // Platform.destroy empties the registry, and the null registration left nothing in it.
        assertEquals(0, Platform.get().plugins().length);
    }
}
