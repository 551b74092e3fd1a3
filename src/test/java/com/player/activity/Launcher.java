/*
 * Keeps a back stack of ActivityControllers in step with what the app asks for, standing in for
 * the system's activity manager. main runs the single test method through JUnitCore. run starts
 * the launch intent and then loops over standard input. Each command is followed by follow(),
 * which builds newly started activities, pauses and stops the one below, and destroys finished
 * ones, and then by report(). asking holds a permission request until a grant or deny command
 * answers it. toastsShown and logsShown are counts of what has already been printed, so each
 * report shows only new toasts and log lines.
 */
package com.player.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Runs the app on Robolectric, its Android host here, doing the host's part only: it launches the
 * launcher activity, follows the activities that the app starts and finishes, and takes commands
 * from standard input, one a line (see README). After each it prints the front window's texts, new
 * toasts and log lines and the front activity, and writes the window to screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Launcher.TV_SCREEN)
public class Launcher {

    /**
     * mdpi makes 1 dp one pixel, so the window is 960 × 540 pixels, landscape, in television UI
     * mode.
     */
    static final String TV_SCREEN = "w960dp-h540dp-land-television-mdpi";

    /**
     * The back stack, with the front activity last.
     */
    private final List<Screen> screens = new ArrayList<>();
    private Application app;
    /** The system's permission screen that the app opened, until it is answered. */
    private Intent asking;
    /**
     * How many of the shadow's toasts have already been printed.
     */
    private int toastsShown;
    /**
     * How many log items have already been looked at.
     */
    private int logsShown;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        org.junit.runner.Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The process exits with 0 on success and 1 on failure. System.exit also ends threads that
        // the app left running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An activity that the host runs, and whether it is stopped behind another. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        /**
         * True once the screen has been paused and stopped because another screen went above it.
         */
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the device's id, which a real device has from its first boot
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7c0d9b3f2e41");
        // This only records the intent in the shadow. follow() is what builds and runs the
        // activity.
        app.startActivity(launchIntent());
        follow();
        report("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // The first word is the command, and the rest, spaces included, is its argument. For
            // example, "tap 扩展菜单" gives tap and 扩展菜单.
            String[] words = line.split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            try {
                command(words[0], arg);
            } catch (Exception e) {
                System.out.println("[error] " + e);
            }
            follow();
            report(line);
        }
    }

    private Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private void command(String name, String arg) throws Exception {
        switch (name) {
            case "grant":
            case "deny":
                answerPermissions("grant".equals(name));
                break;
            case "key":
                // The argument is a key name without its prefix; for example, DPAD_CENTER becomes
                // KEYCODE_DPAD_CENTER. With no activity in front, the null front() throws, and
                // run() prints the error.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            case "tap":
                // the first view showing the text that a click reaches, clicked
                if (find(window(), view -> view instanceof TextView && arg.equals(((TextView) view).getText().toString()) && click(view)) == null) {
                    System.out.println("[error] nothing shows " + arg);
                }
                break;
            case "type":
                // The first shown EditText in the dialog or in the activity.
                EditText edit = (EditText) find(window(), null, EditText.class);
                if (edit != null) edit.setText(arg);
                break;
            case "wait":
                // Works like Host.idle but also calls follow() after every step, so an activity
                // started during the wait runs at once. For example, wait 250 runs steps of 100,
                // 100 and 50 ms.
                for (long left = Long.parseLong(arg); left > 0; left -= 100) {
                    Thread.sleep(20); // real time for the app's background threads
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
                    follow();
                }
                break;
            case "boot":
                app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
                break;
            case "launch":
                // the home screen starts the app's task anew
                for (Screen screen : screens) screen.controller.get().finish();
                // Destroys the finished screens before the new launch intent is sent.
                follow();
                app.startActivity(launchIntent());
                break;
            case "push":
                // The form is "push <local file> <target>". A target starting with files means the
                // internal files folder, and any other target means the external files folder. The
                // part after the first '/' is the subfolder. For example, "push a.txt files/x"
                // copies to filesDir/x/a.txt. Without a target, parts[1] throws.
                String[] parts = arg.split(" ");
                File base = parts[1].startsWith("files") ? app.getFilesDir() : app.getExternalFilesDir(null);
                File dir = new File(base, parts[1].contains("/") ? parts[1].substring(parts[1].indexOf('/') + 1) : "");
                File source = new File(parts[0]);
                dir.mkdirs();
                Files.copy(source.toPath(), new File(dir, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                break;
            default:
                System.out.println("[error] unknown command " + name);
        }
        // Drains the main looper so that work posted by the command has run before follow() and
        // report().
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerPermissions(boolean grant) {
        if (asking == null) {
            System.out.println("[error] no permission request");
            return;
        }
        Host.answerPermissions(front(), asking, grant);
        // Each request is answered only once.
        asking = null;
    }

    /** Starts the activities that the app started, and ends those that finished. */
    private void follow() throws ClassNotFoundException {
        // Reading drains every intent started since the last call. An intent without a component
        // that asks for permissions is kept in asking, and any other intent without a component is
        // dropped.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) asking = next;
                continue;
            }
            Screen below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            // Only the screen just below is paused and stopped, and only once, so it is never
            // stopped twice.
            if (below != null && !below.stopped) {
                below.controller.pause().stop();
                below.stopped = true;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the new activity through create, start and resume.
            screens.add(new Screen(Robolectric.buildActivity(type, next).setup()));
        }
        // The loop runs over a copy so that screens can be removed inside it.
        for (Screen screen : new ArrayList<>(screens)) {
            if (screen.controller.get().isFinishing()) {
                // A screen still in front is paused and stopped first, keeping the lifecycle order
                // before destroy.
                if (!screen.stopped) screen.controller.pause().stop();
                screen.controller.destroy();
                screens.remove(screen);
            }
        }
        // After removals, a stopped screen left on top is brought back, as when the system returns
        // to the activity below.
        if (!screens.isEmpty() && screens.get(screens.size() - 1).stopped) {
            Screen top = screens.get(screens.size() - 1);
            top.controller.start().resume();
            top.stopped = false;
        }
    }

    private Activity front() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog counts, and only while it shows. Once it is dismissed, the
        // activity's window is used.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View window() {
        // A showing dialog takes over tap, type and the screen texts.
        if (dialog() != null) return dialog().getWindow().getDecorView();
        return front() == null ? null : front().getWindow().getDecorView();
    }

    /** The first shown view of the type, with the text when one is given. */
    static View find(View view, String text, Class<? extends View> type) {
        // The cast is reached only when text is given, so in that case type must be a TextView
        // type.
        return find(view, each -> type.isInstance(each) && (text == null || text.equals(((TextView) each).getText().toString())));
    }

    /** The first shown view that matches. */
    static View find(View view, Predicate<View> match) {
        // A hidden view hides its whole subtree. The search is depth-first, checking a parent
        // before its children.
        if (view == null || !view.isShown()) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Collects the non-empty texts of shown TextViews in the same depth-first order as find.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** A click on the view, or on the list row or clickable view that holds it; false when none does. */
    static boolean click(View view) {
        // Walks up from the view. The first clickable view is clicked. A view whose parent is an
        // AdapterView is handled as that list's row and item-clicked at its position. The walk
        // ends with false when a parent is not a View.
        for (View child = view; child != null; ) {
            ViewParent parent = child.getParent();
            if (child.isClickable()) {
                child.performClick();
                return true;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return true;
            }
            child = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    private void report(String command) throws Exception {
        System.out.println("> " + command);
        View window = window();
        List<String> texts = new ArrayList<>();
        if (window != null) collect(window, texts);
        System.out.println("[screen] " + String.join(" | ", texts));
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            // The toast text is read from the shadow's text field by reflection.
            Object text = ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text");
            System.out.println("[toast] " + text);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            // Only warnings and above, or the player engine's tag, are printed, but every item is
            // counted as seen.
            if (item.type >= Log.WARN || IjkMediaPlayer.TAG.equals(item.tag)) System.out.println("[log] " + item.tag + ": " + item.msg);
        }
        System.out.println("[activity] " + (front() == null ? "none" : front().getClass().getName()));
        // The activity's window is drawn even while a dialog shows, with the dialog drawn over it.
        if (front() != null) screenshot(front().getWindow().getDecorView(), dialog());
    }

    private static void screenshot(View root, Dialog dialog) throws Exception {
        // A window that has not been laid out has nothing to draw.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
            // Centres the dialog over the activity. For example, a 960 × 540 root with a 400 × 200
            // dialog gives an offset of 280, 170.
            canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        // screen.png goes in the working directory and is overwritten on every report.
        try (FileOutputStream out = new FileOutputStream("screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
