/*
 * Shows a logo for a channel name in an ImageView, using PNG images from a bundled BenchMark asset
 * folder and from a BenchMark folder under the configured external directory. init and
 * setBenchMarkMode call initBenchMark. When a mode is stored or the player-controller option is
 * on, initBenchMark runs the scan in run on a pool thread, which fills two name-to-image maps, and
 * it also fills the random colour table. setBenchMark reads those maps on the UI thread, prefers
 * an external file over an asset, and falls back to a coloured letter tile. The settings dialog
 * stores the mode and a bit set of hide flags through Storage.
 */
package com.elrevik.diypi.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrevik.dev2.droid.Dev2App;
import com.elrevik.diypi.settings.SettingOption;
import com.elrevik.diypi.settings.Settings;
import com.elrevik.diypi.storage.Storage;
import com.elrevik.diypi.ui.PlayerActivity;
import com.elrevik.diypi.util.Utils;
import com.elrevik.diypi.widget.TextDrawable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SpecialBenchMark extends AbsSpecialPlugin implements Runnable, DialogInterface.OnClickListener, View.OnClickListener {

    public static final String SHOW_PLAYER_CONTROLLER_BENCH_MARK = "showPlayerControllerBenchMark";
    public static final String PLUGIN_NAME = "BenchMark";
    public static final String METHOD_IS_ACTIVE = "isBenchMarkActive";
    public static final String METHOD_SET_BM = "setBenchMark";

    public static final String PLUGIN_IMPL_CLASS = "class";

    protected static final int MODE_NONE = 0;
    protected static final int MODE_MATCH = 1;
    protected static final int MODE_RANDOM = 2;

    // Filled by the scan on a pool thread and read on the UI thread, so both are concurrent maps.
    private final Map<String, String> assetNames = new ConcurrentHashMap<>();
    private final Map<String, String> filePaths = new ConcurrentHashMap<>();
    /**
     * Palette of 128 colours for letter tiles, filled with random opaque values by initBenchMark
     * and all zero until then.
     */
    private final int[] colors = new int[128];
    /**
     * Set from the plugin config in init. When true, the scan runs even with no mode stored, and
     * setBenchMark shows a tile for channel position -1.
     */
    private boolean playerControllerBenchMark;
    protected int radius = 15;
    /**
     * Bit set of the HIDDEN_ flags, loaded in initBenchMark and stored again on each check box
     * click.
     */
    protected int hiddenChannel;
    protected static final int HIDDEN_NONE = 0;
    protected static final int HIDDEN_CHANNEL_NAME = 1;
    protected static final int HIDDEN_CHANNEL_EPG = 2;
    protected static final int HIDDEN_PLAYER_BENCH_MARK = 4;
    /**
     * Radio button ids are the mode plus this offset (4132 to 4134). Hide check box ids are this
     * offset minus a hide flag (4131, 4130, 4128). Both can therefore be mapped back by
     * subtraction.
     */
    protected static final int ID_OFFSET = 4132;
    protected static final int PARENT_ID = 2066;

    /**
     * Reads an index asset whose lines look like "logo#Alpha, Beta". That line maps "alpha" and
     * "beta" to "logo.png", but only if logo.png decodes. Lines that don't split into exactly two
     * parts on '#', and empty channel names, are skipped. Returns false only if the file can't be
     * opened or read, which makes run fall back to file names.
     */
    private boolean loadAssetIndex(String asset) {
        final Application app = Dev2App.app();
        try (BufferedReader reader = new BufferedReader(
            new InputStreamReader(app.getAssets().open("BenchMark/" + asset)))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] setting = line.trim().split("#");
                if (setting.length != 2) continue;
                // The parameter is reused to hold the image name for this line.
                asset = setting[0] + ".png";
                // Splits on commas with any amount of whitespace around them.
                setting = setting[1].split("(\\s+)?,(\\s+)?");
                if (setting.length == 0 || loadAssetBitmap(asset) == null) continue;
                for (String channel : setting) {
                    if (channel.isEmpty()) continue;
                    assetNames.put(channel.toLowerCase(), asset);
                }
            }
            return true;
        } catch (Exception e) {
            if (Dev2App.isLoggable()) e.printStackTrace();
            return false;
        }
    }

    /**
     * Decodes an image from the BenchMark asset folder. Returns null, logging when enabled, if the
     * asset can't be opened or decoded.
     */
    private Bitmap loadAssetBitmap(String asset) {
        try (InputStream in = context.getAssets().open("BenchMark/" + asset)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            if (Dev2App.isLoggable()) e.printStackTrace();
            return null;
        }
    }

    private Bitmap loadFileBitmap(File f) {
        try (InputStream in = new FileInputStream(f)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            if (Dev2App.isLoggable()) e.printStackTrace();
            return null;
        }
    }

    /**
     * The mode is persisted under this plugin's storage key, and MODE_NONE is the default when
     * nothing is stored.
     */
    int getBenchMarkMode() {
        return Storage.getInt(storageKey("active_mode"), MODE_NONE);
    }

    /**
     * Reads the stored hide flags. Does nothing more while no mode is stored and the
     * player-controller logo is off. Otherwise it starts the background scan and recolours out.
     */
    protected void initBenchMark(int[] out) {
        hiddenChannel = Storage.getInt(storageKey("hidden_channel_item"), HIDDEN_NONE);
        if (isBenchMarkActive() || playerControllerBenchMark) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
        } else {
            return;
        }
        Random r = new Random();
        for (int i = 0; i < out.length; i++) {
            // Alpha is fixed at 255 so every tile colour is opaque.
            out[i] = Color.argb(255, r.nextInt(256), r.nextInt(256), r.nextInt(256));
        }
        // Tile corner radius: 8 dp replaces the field's initial value of 15.
        radius = Utils.dp2px(8);
    }

    /**
     * Answers the is-active query from the stored mode; every other method name goes to the base
     * class.
     */
    @Override public Object invoke(String method, Object... args) {
        if (method(METHOD_IS_ACTIVE).equals(method)) return isBenchMarkActive();
        return super.invoke(method, args);
    }

    boolean isBenchMarkActive() {
        return getBenchMarkMode() != MODE_NONE;
    }

    /**
     * Positive button handler: the checked radio id minus ID_OFFSET is the mode, so id 4133 stores
     * MODE_MATCH.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
        if (dialog instanceof Dialog) {
            View view = ((Dialog) dialog).findViewById(PARENT_ID);
            // The mode is applied only if the group is found in the dialog.
            if (view instanceof RadioGroup) {
                setBenchMarkMode(((RadioGroup) view).getCheckedRadioButtonId() - ID_OFFSET);
            }
        }
    }

    /**
     * Builds the logo settings dialog in code: a row of three mode radio buttons and a box of hide
     * check boxes. The dialog is shown first, and the views are added to its scroll view
     * afterwards. The mode is saved only on OK, through onClick(DialogInterface). Each check box
     * saves its flag at once through onClick(View), whether or not the dialog is confirmed.
     * Returns false if there is no live host activity.
     */
    @SuppressLint("SetTextI18n") @Override public boolean onSettingClicked(SettingOption option, int pos) {
        Activity act = getHost();
        if (act == null || act.isFinishing()) return false;

        int p5 = Utils.dp2px(5), p15 = Utils.dp2px(15), w1 = Utils.dp2px(1);
        ViewGroup view = new ScrollView(act);
        view.setVerticalScrollBarEnabled(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(act)
            .setTitle("台标设置").setView(view)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, this);
        builder.create().show();

        // One rounded grey outline drawable is shared as the background of both the radio group
        // and the hide box.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(w1, Color.LTGRAY);
        drawable.setCornerRadius(p15);

        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(p15, p15, p15, p15);

        view.addView(layout);
        RadioGroup group = new RadioGroup(act);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        params.setMargins(p5, p5, p5, p5);
        group.setOrientation(RadioGroup.HORIZONTAL);
        group.setGravity(Gravity.CENTER);
        group.setBackground(drawable);
        // PARENT_ID lets the OK handler find the group again from the dialog.
        group.setId(PARENT_ID);
        group.setPadding(p5, p5, p5, p5);
        layout.addView(group);

        // Text is blue while focused and black otherwise.
        ColorStateList states = new ColorStateList(new int[][]{
            new int[]{android.R.attr.state_focused}, new int[]{-android.R.attr.state_focused}},
            new int[]{Color.BLUE, Color.BLACK});

        for (int t : new int[]{MODE_NONE, MODE_MATCH, MODE_RANDOM}) {
            RadioButton button = new RadioButton(act);
            button.setId(t + ID_OFFSET);
            button.setTextColor(states);
            // The mode value doubles as an index into the label array, so the labels must stay in
            // mode order.
            button.setText(new String[]{"不显示台标", "仅显示已有台标", "显示所有台标"}[t]);
            group.addView(button, params);
        }

        // An empty TextView acts as a spacer between the two boxes.
        layout.addView(new TextView(act));

        LinearLayout lin;
        layout.addView(lin = new LinearLayout(act));
        lin.setBackground(drawable);
        lin.setOrientation(LinearLayout.VERTICAL);
        lin.setPadding(p15, p15, p15, p15);
        TextView tv = new TextView(act);
        tv.setText("隐藏设置");
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        lin.addView(tv, params);

        // the check box row sits inside the hide-settings box
        lin.addView(lin = new LinearLayout(act));
        lin.setOrientation(LinearLayout.HORIZONTAL);
        lin.setGravity(Gravity.CENTER);
        lin.setPadding(p5, p5, p5, p5);

        CheckBox hideChannel = new CheckBox(act);
        hideChannel.setText("隐藏名称");
        hideChannel.setTextColor(states);
        hideChannel.setOnClickListener(this);
        hideChannel.setId(ID_OFFSET - 1);

        CheckBox hideEpg = new CheckBox(act);
        hideEpg.setText("隐藏EPG");
        hideEpg.setTextColor(states);
        hideEpg.setOnClickListener(this);
        hideEpg.setId(ID_OFFSET - 2);

        lin.addView(hideChannel, params);
        lin.addView(hideEpg, params);

        // The bottom-logo option is offered only when the host activity has a view with the
        // Android icon id.
        if (act.findViewById(android.R.id.icon) != null) {
            CheckBox hidePlayerBenchMark = new CheckBox(act);
            hidePlayerBenchMark.setText("隐藏底部台标");
            hidePlayerBenchMark.setTextColor(states);
            hidePlayerBenchMark.setOnClickListener(this);
            hidePlayerBenchMark.setId(ID_OFFSET - 4);
            lin.addView(hidePlayerBenchMark, params);
            hidePlayerBenchMark.setChecked((hiddenChannel & HIDDEN_PLAYER_BENCH_MARK) != 0);
        }

        // Initial states are applied after all views exist. Checking the group here does not go
        // through the OK handler, so nothing is stored.
        group.check(getBenchMarkMode() + ID_OFFSET);
        hideChannel.setChecked((hiddenChannel & HIDDEN_CHANNEL_NAME) != 0);
        hideEpg.setChecked((hiddenChannel & HIDDEN_CHANNEL_EPG) != 0);
        return true;
    }

    @Override public String pluginName() {
        return "Shw.Special#BenchMark";
    }

    /**
     * Background scan. On the asset side, if BenchMark.txt exists and loads, only its entries are
     * used; otherwise every other asset is keyed by its lowercased name without extension, so
     * "Alpha.png" is stored under "alpha". On the external side, it stops if there is no external
     * dir or no BenchMark folder. With an index file, it applies the same line format as
     * loadAssetIndex but keeps the absolute paths of images that decode. With no index, it keys
     * every file in the folder by name. Entries are only added, never removed.
     */
    @Override public void run() {
        final Application app = Dev2App.app();
        try {
            final String[] list = app.getAssets().list("BenchMark");
            if (list != null) {
                boolean indexed = false;
                for (String ls : list) {
                    if ("BenchMark.txt".equals(ls) && loadAssetIndex(ls)) {
                        indexed = true;
                        break;
                    }
                }
                // without a readable index, every asset is matched by its file name
                if (!indexed) {
                    for (String ls : list) {
                        if ("BenchMark.txt".equals(ls)) continue;
                        String name = ls.toLowerCase();
                        int index = name.lastIndexOf(".");
                        // Requiring index > 0 keeps a name that starts with its only dot, such as
                        // ".png", whole.
                        if (index > 0) name = name.substring(0, index);
                        assetNames.put(name, ls);
                    }
                }
            }

        } catch (IOException ex) {
            if (Dev2App.isLoggable()) ex.printStackTrace();
        }

        final String exdir = Settings.get().getExternalDir();
        if (!TextUtils.isEmpty(exdir)) {
            File file = new File(exdir, "BenchMark");
            // Also returns when a plain file has that name.
            if (!file.exists() || file.isFile()) return;
            File index = new File(file, "BenchMark.txt");
            if (index.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(index))) {
                    Bitmap bitmap;
                    for (String line; (line = reader.readLine()) != null; ) {
                        String[] setting = line.trim().split("#");
                        if (setting.length != 2) continue;
                        String fname = setting[0] + ".png";
                        setting = setting[1].split("(\\s+)?,(\\s+)?");
                        if (setting.length == 0) continue;
                        File icon = new File(file, fname);
                        bitmap = loadFileBitmap(icon);
                        if (bitmap == null) continue;
                        for (String c : setting) {
                            if (c.isEmpty()) continue;
                            filePaths.put(c.toLowerCase(), icon.getAbsolutePath());
                        }
                    }
                } catch (IOException e) {
                    if (Dev2App.isLoggable()) e.printStackTrace();
                }
            } else {
                File[] each = file.listFiles();
                if (each == null || each.length == 0) return;
                for (File f : each) {
                    String name = f.getName();
                    int dot = name.lastIndexOf(".");
                    if (dot > 0) name = name.substring(0, dot);
                    loadFileBitmap(f);
                    // The path is stored whether or not the file decodes; setBenchMark falls back
                    // to the assets when it doesn't.
                    filePaths.put(name.toLowerCase(), f.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Sets imageView to the logo for name and returns the mode actually shown: MODE_NONE when
     * hidden, MODE_MATCH for an image, MODE_RANDOM for a letter tile. Lookups are
     * case-insensitive, an external file wins over an asset, and the bitmap is decoded on every
     * call. name must be non-empty when no image is found, because its first character becomes the
     * tile label.
     */
    protected int setBenchMark(ImageView imageView, String name, int channelPosition) {
        int state = getBenchMarkMode();
        // Position -1 with the player-controller option forces letter tiles even when no mode is
        // stored.
        if (playerControllerBenchMark && channelPosition == -1 && state == MODE_NONE) {
            state = MODE_RANDOM;
        }

        if (state == MODE_NONE) {
            imageView.setVisibility(View.GONE);
            return MODE_NONE;
        }
        String lower = name.toLowerCase();
        String path = filePaths.get(lower);
        Bitmap bitmap;
        if (path == null || (bitmap = loadFileBitmap(new File(path))) == null) {
            bitmap = loadAssetBitmap(assetNames.get(lower));
        }
        if (bitmap == null) {
            if (state == MODE_MATCH) {
                imageView.setVisibility(View.GONE);
                return MODE_NONE;
            }
            // The tile colour comes from the name's hash. "Abc" hashes to 65602, and 65602 % 128 =
            // 66 selects colors[66] with label "A", so a name keeps the same colour within one
            // palette.
            int color = name.hashCode();
            String label = String.valueOf(name.charAt(0)).toUpperCase();
            color = colors[Math.abs(color) % colors.length];

            TextDrawable.Builder builder = TextDrawable.builder();
            setRandomDrawableSize(builder);
            imageView.setImageDrawable(builder.buildRoundRect(label, color, radius));
            imageView.setVisibility(View.VISIBLE);
            return MODE_RANDOM;
        }
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
        return MODE_MATCH;
    }

    /**
     * Stores the mode. Switching to a visible mode while both maps are still empty reruns
     * initBenchMark, which starts a scan and re-randomizes the palette.
     */
    void setBenchMarkMode(int mode) {
        Storage.putInt(storageKey("active_mode"), mode);
        if (mode > MODE_NONE && filePaths.isEmpty() && assetNames.isEmpty()) {
            initBenchMark(colors);
        }
    }

    /**
     * Letter tiles are 36 dp square; subclasses can override this.
     */
    protected void setRandomDrawableSize(TextDrawable.Builder builder) {
        int width = Utils.dp2px(36);
        builder.height(width).width(width);
    }

    /**
     * Adds one menu entry for this plugin, and SpecialPlugin routes a click on it back by
     * position.
     */
    @Override public boolean updateSetting(SettingOption option) {
        option.addItem("台标设置");
        return true;
    }

    /**
     * The player-controller flag is read before initBenchMark, since that method checks it.
     */
    @Override public void init(PlayerActivity activity) {
        super.init(activity);
        // A missing key leaves the option off.
        playerControllerBenchMark = getConfigs().get(SHOW_PLAYER_CONTROLLER_BENCH_MARK) == Boolean.TRUE;
        initBenchMark(colors);
    }

    @Override public void onCreated(PlayerActivity activity, Bundle b) {
        super.onCreated(activity, b);
        init(activity);
    }

    @Override protected String prefixMethod() {
        return PLUGIN_NAME;
    }

    /**
     * Hide check box handler: id 4131 gives bit 1 (name), 4130 gives 2 (EPG), and 4128 gives 4
     * (bottom logo). The updated set is stored on every click.
     */
    @Override public void onClick(View v) {
        int id = v.getId();
        if (id <= ID_OFFSET-1 && id >= ID_OFFSET-4) {
            CheckBox checkBox = (CheckBox) v;
            int bit = ID_OFFSET - id;
            if (checkBox.isChecked()) {
                hiddenChannel |= bit;
            } else {
                // XOR flips the bit, which clears it when the stored set had it on.
                hiddenChannel ^= bit;
            }
            Storage.putInt(storageKey("hidden_channel_item"), hiddenChannel);
        }
    }
}
