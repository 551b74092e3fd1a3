/*
 * Checks, under Robolectric, the two ways the app starts on its own. A BOOT_COMPLETED broadcast
 * sent to the app's own package should open LoginActivity about six seconds later, but only when
 * the start-at-power-on setting is on and the device has an ANDROID_ID. The player activity should
 * answer HTTP on its fixed web port with an HTML page and a stylesheet, and stop answering once it
 * is destroyed. Each test begins with the static BootReceiver flag cleared and a device id set.
 */
package com.player.activity;

import static com.player.activity.Host.app;
import static com.player.activity.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.player.utils.BootReceiver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import setting.MySettings;

/** The boot start and the web page that the player serves. */
@RunWith(RobolectricTestRunner.class)
public class BootWebTest {

    @Before
    public void device() {
        // Static state on BootReceiver can outlive a single test in the same process, so each test
        // starts with it set to false.
        BootReceiver.launchLoginActivity = false;
        // The second test clears this id to show that a device without one opens nothing.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7c0d9b3f2e41");
    }

    /**
     * The broadcast goes only to the app's package. The method then runs ms of app time through
     * Host.idle and returns the next started activity, or null. Reading it removes it from the
     * shadow's queue.
     */
    private static Intent bootAndWait(long ms) throws InterruptedException {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        idle(ms);
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void bootOpensTheSplashSixSecondsLaterWhenStartAtPowerOnIsSet() throws Exception {
        MySettings.get().setStartAtPowerOn(true);
        // At 5900 ms nothing has started yet. The 200 ms that follow bring the total to 6100 ms,
        // past the six-second delay, so the splash is there.
        assertNull(bootAndWait(5900));
        idle(200);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // An activity started from a receiver rather than from an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // once per process
        assertNull(bootAndWait(7000));
    }

    @Test
    public void bootOpensNothingWhenTheSettingIsOffOrTheDeviceHasNoId() throws Exception {
        // The setting is off here, so the boot opens nothing.
        assertNull(bootAndWait(7000));
        MySettings.get().setStartAtPowerOn(true);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        long before = System.currentTimeMillis();
        assertNull(bootAndWait(7000));
        // idle(7000) sleeps 70 steps of 25 ms, which is 1750 ms of real time. This bound therefore
        // checks that more real time passes than those sleeps alone give.
        assertTrue(System.currentTimeMillis() - before >= 2000);
    }

    /**
     * type is a one-slot out-parameter that receives the Content-Type header.
     */
    private static String get(String path, String[] type) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PlayerActivity.WEB_PORT + path).openConnection();
        // No keep-alive connection is kept, so every call opens a fresh socket. After the player
        // is destroyed, that fresh socket fails.
        connection.setRequestProperty("Connection", "close");
        type[0] = connection.getContentType();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    @Test
    public void thePlayerServesItsPageAndStylesheetUntilItIsDestroyed() throws Exception {
        ActivityController<com.elrevik.diypi.ui.PlayerActivity> player = Host.startPlayer();
        String[] type = new String[1];
        assertTrue(get("/", type).contains("<link rel=\"stylesheet\" href=\"style.css\">"));
        assertEquals("text/html; charset=utf-8", type[0]);
        assertTrue(get("/style.css", type).startsWith("body {"));
        assertEquals("text/css; charset=utf-8", type[0]);

        player.pause().stop().destroy();
        Thread.sleep(200); // the server closes on its own thread
        try {
            get("/", type);
            // This is thrown outside the catch's type, so the test fails if the page is still
            // served.
            throw new AssertionError("still served");
        } catch (java.io.IOException expected) {
        }
    }
}
