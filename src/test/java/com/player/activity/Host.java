package com.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.elrevik.dev2.Platform;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The system's part for the tests: starting screens, time passing, a local HTTP server. */
final class Host {

    private Host() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets ms of the app's time pass, with real time for its background threads. */
    static void idle(long ms) throws InterruptedException {
        // Each step advances at most 100 ms of looper time after 25 ms of real sleep, so
        // background threads make progress. For example, idle(250) runs steps of 100, 100 and 50
        // ms with 75 ms of sleep in total.
        for (long left = ms; left > 0; left -= 100) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
        }
    }

    /** Lets the app's time pass until the condition holds, for up to 10 s of it. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks first, then advances: 100 steps of 100 ms give 10 s of app time and about 2.5 s
        // of real sleep.
        for (int i = 0; i < 100; i++) {
            if (condition.call()) return;
            idle(100);
        }
        throw new AssertionError("timed out");
    }

    /** The next activity that the app started, waiting up to 5 s of app time for it. */
    static Intent nextStarted() throws InterruptedException {
        // Checked before idling, so an activity that has already started costs no time. Returns
        // null after 50 × 100 ms.
        Intent next = shadowOf(app()).getNextStartedActivity();
        for (int i = 0; i < 50 && next == null; i++) {
            idle(100);
            next = shadowOf(app()).getNextStartedActivity();
        }
        return next;
    }

    /** The app's start: the splash, with storage granted, until it opens the player. */
    static ActivityController<com.elrevik.diypi.ui.PlayerActivity> startPlayer() throws InterruptedException {
        // Granted before the splash is built, so it never opens the permission screen.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = nextStarted();
        assertEquals(com.elrevik.diypi.ui.PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        ActivityController<com.elrevik.diypi.ui.PlayerActivity> player =
                Robolectric.buildActivity(com.elrevik.diypi.ui.PlayerActivity.class, next).setup();
        // Lets the player's first posted work run before the caller looks at it.
        idle(100);
        return player;
    }

    /**
     * The system's answer to the permission screen that the activity opened: a result to that
     * request, which ends it, as the permission controller gives one.
     */
    static void answerPermissions(android.app.Activity activity, Intent request, boolean grant) {
        // The request must carry the permission names. Every name gets the same answer.
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // A grant is also recorded with the shadow application, so later permission checks agree
        // with the answer.
        if (grant) shadowOf(app()).grantPermissions(names);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The result is delivered for that exact intent, so the activity matches it to its own
        // request.
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, answer);
    }

    /** The downloaded programme folder that the data loader reads. */
    static File telecastDir() {
        // The folder is taken from the plugin, so the tests and the app's loader use the same
        // path.
        return (File) Platform.obtain("Shw.Special").invoke(null, "TelecastDownload#telecast");
    }

    static void writeGroup(String name, String... lines) throws IOException {
        File dir = telecastDir();
        dir.mkdirs();
        // Lines are joined with "\n", with no newline after the last one.
        Files.write(new File(dir, name + ".txt").toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    static void key(android.app.Activity activity, int code) {
        // Down, then up, as one full key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Clicks the list's entry that reads text. */
    static void clickItem(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matched on the item's string form, so each item's toString must equal the text that
            // is shown.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // There is no row view, and the position doubles as the id.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** Opens the player's menu group and clicks its item. */
    static void menu(PlayerActivity player, String group, String item) {
        // MENU is pressed only while the panel is hidden, so a panel that is already open is left
        // as it is.
        if (!player.findViewById(com.player.diyp2027.R.id.menu_panel).isShown()) key(player, KeyEvent.KEYCODE_MENU);
        clickItem(player.findViewById(com.player.diyp2027.R.id.menu_groups), group);
        clickItem(player.findViewById(com.player.diyp2027.R.id.menu_items), item);
    }

    static int engineStarts() {
        // The number of lines logged under the engine's tag.
        return ShadowLog.getLogsForTag(IjkMediaPlayer.TAG).size();
    }

    /** A server on 127.0.0.1 answering each path with its body (404 for others), counting requests. */
    static HttpServer serve(Map<String, byte[]> bodies, AtomicInteger requests) throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Counted before the lookup, so 404 answers count as requests too.
            requests.incrementAndGet();
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
