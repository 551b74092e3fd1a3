/*
 * Lets the user fetch a channel list from a URL and split it into per-group text files in a
 * telecast directory, which callers get through invoke. A settings item opens a dialog with the
 * URL field and two check boxes. Its positive button starts an HTTP GET whose reply is handled in
 * onResponse, and its neutral button clears the stored URL and the downloaded files. onAppInit can
 * start the same download at launch when both stored flags allow it. sourceUrl carries the URL
 * from the request to the reply, and downloading keeps the dialog closed while a request is
 * pending.
 */
package com.elrevik.diypi.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elrevik.dev2.droid.Dev2App;
import com.elrevik.diypi.plugin.http.HttpCallback;
import com.elrevik.diypi.plugin.http.HttpUtils;
import com.elrevik.diypi.settings.SettingOption;
import com.elrevik.diypi.settings.Settings;
import com.elrevik.diypi.storage.Storage;
import com.elrevik.diypi.ui.PlayerActivity;
import com.elrevik.diypi.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SpecialTelecastDownload extends AbsSpecialPlugin implements DialogInterface.OnClickListener, HttpCallback,
        View.OnClickListener {
    public static final String PLUGIN_NAME = "TelecastDownload";
    public static final String METHOD_CUSTOM_TELECAST = "telecast";
    public static final String CONFIG_KEY_SOURCE = "url";

    /**
     * Set in onCreated and cleared in onDestroyed; the dialog is built only while it is non-null
     * and not finishing.
     */
    private Activity activity;

    /**
     * True from the start of a request until onResponse handles a reply with this plugin's tag;
     * onSettingClicked refuses to open the dialog meanwhile.
     */
    private boolean downloading;
    /**
     * URL of the request in flight; onResponse derives the default group name from it and stores
     * it once the files are written.
     */
    private String sourceUrl;

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. The appended separator stops a sibling such as "telecast2" from passing as inside
     * "telecast". For example, base /x/telecast and file /x/telecast/../a.txt resolve to /x/a.txt,
     * which fails the test.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Uses the app's external files subfolder when external storage is mounted, and an internal
     * one otherwise; the internal folder may not exist yet, so onResponse creates it before
     * writing.
     */
    private File getTelecastDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return context.getExternalFilesDir(METHOD_CUSTOM_TELECAST);
        } else {
            return new File(context.getFilesDir(), METHOD_CUSTOM_TELECAST);
        }
    }

    @Override
    public Object invoke(String method, Object... args) {
        if (method(METHOD_CUSTOM_TELECAST).equals(method)) {
            // With the "active" flag off (it defaults to on), callers get null instead of the
            // directory.
            if (!Storage.getBoolean(storageKey("active"), true)) return null;
            return getTelecastDir();
        }
        return super.invoke(method, args);
    }

    @Override
    public void onAppInit(Application app) {
        super.onAppInit(app);
        // Both stored flags must hold; auto-download defaults to off, so nothing is downloaded at
        // launch until the user ticks that box.
        boolean autoUpdate = Storage.getBoolean(storageKey("auto_download"), false)
                && Storage.getBoolean(storageKey("active"), true);
        if (autoUpdate) {
            sourceUrl = Storage.getString(storageKey(CONFIG_KEY_SOURCE), "http://files.example:81/api/v3/file/get/140250/kkkk.txt?sign=YOUR_SIGN");
            // The empty string left by the clear button fails this check, so no request is made.
            if (sourceUrl != null && sourceUrl.startsWith("http")) {
                downloading = true;
                HttpUtils.get("节目下载", sourceUrl, this);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Dialog _dialog = (Dialog) dialog;
            // The field is found by the android.R.id.edit id that onSettingClicked gives it.
            EditText et = _dialog.findViewById(android.R.id.edit);
            String url = et.getText().toString().trim();
            if (url == null || !url.startsWith("http")) {
                toast("下载地址错误");
                // Showing the dialog again keeps the typed URL for correction. The button click
                // dismisses it after this returns, so the show is posted to come after that.
                et.post(_dialog::show);
            } else {
                downloading = true;
                // The raw text is requested and stored, so a later request asks for the same URL;
                // only the file name derived from it is decoded.
                sourceUrl = url;
                HttpUtils.get("节目下载", url, this);
            }

        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            // The neutral button clears the stored URL and deletes the directory's top-level
            // entries. Deletion stops at the first entry that can't be deleted, so later files may
            // remain.
            Storage.putString(storageKey(CONFIG_KEY_SOURCE), "");
            File[] fs = getTelecastDir().listFiles();
            if (fs != null) {
                for (File file : fs) if (!file.delete()) break;
            }
            toast("已经删除下载的文件和网址");
        }
    }

    @Override
    public void onResponse(Object tag, String response) {
        // Replies with another tag are ignored and leave downloading unchanged.
        if (!"节目下载".equals(tag)) return;
        // An empty body ends the download without touching the files already written.
        if (TextUtils.isEmpty(response)) {
            toast("下载节目列表失败");
            downloading = false;
            return;
        }
        response = response.trim();
        boolean debug = Dev2App.isLoggable();
        BufferedWriter writer = null;
        try {
            Settings sf = Settings.get();
            // Derives the default group name from the URL's last path segment, decoded, e.g.
            // ".../get/140250/kkkk.txt?sign=X" gives "kkkk"; with no dot after the last slash the
            // rest of the URL is used.
            int start = sourceUrl.lastIndexOf("/");
            int end = sourceUrl.lastIndexOf(".");
            if (end < start) end = sourceUrl.length();
            String name = Uri.decode(sourceUrl.substring(start + 1, end));
            File group = null;

            File telecastDir = getTelecastDir();
            // If the directory is missing and can't be created, nothing is written and the stored
            // URL stays as it was.
            if (!telecastDir.exists() && !telecastDir.mkdirs()) {
                toast("目录创建失败，请检查相关权限");
            } else {
                // "name,#genre#[,epgUrl]" starts a new group file; other entries go into the current
                // one. Lines are split at line breaks and trimmed, so a name may hold spaces.
                for (String line : response.split("\\s*[\\r\\n]\\s*")) {
                    if (debug) System.err.println(line);
                    // A line without a comma is skipped. For example, "News,#genre#,<http URL>"
                    // opens News.txt and registers the EPG URL, while "Ch1,<stream URL>" is
                    // written to the current group.
                    String[] tuple = line.split(",");
                    if (tuple.length < 2) continue;
                    if ("#genre#".equals(tuple[1])) {
                        File candidate = new File(telecastDir, tuple[0] + ".txt");
                        // A group name that would resolve outside the directory, such as "../x",
                        // is skipped, and its entries then go to the previous group file.
                        if (!isInsideDir(telecastDir, candidate)) continue;
                        // Closing flushes the previous group before the next file is opened.
                        if (writer != null) writer.close();
                        if (tuple.length > 2) {
                            String epgUrl = tuple[2];
                            // Only a third field starting with "http" is passed to the settings as
                            // an EPG source.
                            if (epgUrl.startsWith("http")) sf.addEpgUrl(epgUrl);
                        }
                        group = candidate;
                        // An existing file for the group is replaced, so downloading a list twice
                        // does not duplicate its entries; a group name repeated within one reply
                        // also starts its file over.
                        if (group.exists()) group.delete();
                        group.createNewFile();
                        writer = new BufferedWriter(new FileWriter(group));
                    } else {
                        // Entries before the first genre line go to a file named after the URL;
                        // the FileWriter truncates it if it already exists.
                        if (group == null) {
                            group = new File(telecastDir, name + ".txt");
                            writer = new BufferedWriter(new FileWriter(group));
                        }
                        writer.write(line);
                        writer.write("\r\n");
                    }
                }
                // Only the last open file is closed here; earlier ones were closed when the next
                // group began.
                if (writer != null) writer.close();
                toast("节目列表下载完成，下次启动生效");
                // The URL is stored only after a full write, so the dialog offers it next time.
                Storage.putString(storageKey(CONFIG_KEY_SOURCE), sourceUrl);
            }
        } catch (IOException e) {
            if (debug) e.printStackTrace();
            toast("节目列表解析失败");
            // The open group file is closed, so its handle is not left behind.
            if (writer != null) try { writer.close(); } catch (IOException ignore) { }
        }
        // Reached after success and after an IOException, so a failed parse does not keep the
        // dialog blocked.
        downloading = false;
    }

    @Override
    public boolean onSettingClicked(SettingOption setting, int pos) {
        // Clicks on other items, or on settings this plugin does not handle, go to the superclass.
        if (isNotSpecial(setting) || !"节目下载".equals(setting.getChildName(pos))) {
            return super.onSettingClicked(setting, pos);
        }
        // The dialog needs a live activity to build on, so without one the click is not consumed.
        if (activity == null || activity.isFinishing()) return false;
        if (downloading) {
            toast("节目列表正在下载中，请稍后...");
            return true;
        }

        int dp_5 = Utils.dp2px(5);
        int dp_15 = Utils.dp2px(15);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(dp_15, dp_15, dp_15, dp_15);

        EditText et = new EditText(activity);
        linearLayout.addView(et, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        et.setId(android.R.id.edit);
        // A stored URL wins. With none stored, a "url" config entry, if present, replaces
        // sourceUrl, and sourceUrl is shown either way.
        String defText = Storage.getString(storageKey(CONFIG_KEY_SOURCE), "");
        if (defText.isEmpty()) {
            Object cfg = getConfigs().get(CONFIG_KEY_SOURCE);
            if (cfg != null) sourceUrl = String.valueOf(cfg);
            et.setText(sourceUrl);
        } else et.setText(defText);
        et.setHint("http://files.example:81/api/v3/file/get/141557/0509.txt?sign=YOUR_SIGN");
        int select_color = Color.BLUE;
        int unselect_color = Color.BLACK;
        // Text is blue while a check box has focus and black otherwise; the second state set
        // matches any state without focus.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_focused},
                new int[]{-android.R.attr.state_focused}
        }, new int[]{select_color, unselect_color});
        // Each check box saves its state on every click through onClick(View), so the change
        // persists even if the dialog is cancelled.
        CheckBox autoUpdate = new CheckBox(activity);
        autoUpdate.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        params.setMargins(dp_5, dp_5, dp_5, dp_5);
        // onClick(View) uses this id to know the click came from the auto-download box.
        autoUpdate.setId(android.R.id.checkbox);
        autoUpdate.setChecked(Storage.getBoolean(storageKey("auto_download"), false));
        autoUpdate.setText("启动时自动更新");

        CheckBox active = new CheckBox(activity);
        active.setOnClickListener(this);
        // onClick(View) uses this id to know the click came from the load-at-start box.
        active.setId(android.R.id.custom);
        active.setChecked(Storage.getBoolean(storageKey("active"), true));
        active.setText("启动时加载节目");

        autoUpdate.setTextColor(colorStateList);
        active.setTextColor(colorStateList);

        linearLayout.addView(active, params);
        linearLayout.addView(autoUpdate, params);

        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("下载节目到本地")
                .setView(linearLayout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("下载", this)
                .setNeutralButton("清除(慎重)", this)
                .create();
        // Only the buttons close the dialog; a touch outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Dialog buttons exist only once the dialog is shown, so their colours are set after
        // show().
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
        return true;
    }

    @Override
    public boolean updateSetting(SettingOption setting) {
        // onSettingClicked matches this item by the same name.
        setting.addItem("节目下载");
        return true;
    }

    @Override
    public void onCreated(PlayerActivity activity, Bundle savedInstanceState) {
        super.onCreated(activity, savedInstanceState);
        // Kept so the dialog can be built on the player screen; onDestroyed clears it so a
        // destroyed activity is not held.
        this.activity = activity;
    }

    @Override
    public void onDestroyed(PlayerActivity activity) {
        super.onDestroyed(activity);
        this.activity = null;
    }

    @Override
    public void onClick(View v) {
        // Views other than the two check boxes are ignored.
        int id = v.getId();
        if (id == android.R.id.checkbox) {
            CheckBox cb = (CheckBox) v;
            Storage.putBoolean(storageKey("auto_download"), cb.isChecked());
        } else if (id == android.R.id.custom) {
            CheckBox cb = (CheckBox) v;
            Storage.putBoolean(storageKey("active"), cb.isChecked());
        }
    }

    @Override
    protected String prefixMethod() {
        return PLUGIN_NAME;
    }

    @Override
    public String pluginName() {
        return "Shw.Special#" + PLUGIN_NAME;
    }
}
