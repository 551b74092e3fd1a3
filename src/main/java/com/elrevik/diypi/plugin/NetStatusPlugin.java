/*
 * Checks received traffic about once a second while the player screen is visible, and calls replay
 * on the host when throughput stays below a chosen rate for more than a chosen number of seconds.
 * The user picks one of ten options in the "断流控制" setting. applyLimit maps that choice to a
 * rate/seconds pair, persists the index and starts or stops the polling. Polling is a
 * self-rescheduling Handler message on the main looper: handleMessage posts the next tick,
 * onStopped cancels it and onResumed restarts it.
 */
package com.elrevik.diypi.plugin;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.elrevik.diypi.adapter.ViewHolder;
import com.elrevik.diypi.plugin.internal.BasePlayerActivitySettingsPlugin;
import com.elrevik.diypi.settings.SettingOption;
import com.elrevik.diypi.storage.Storage;
import com.elrevik.diypi.ui.PlayerActivity;
import com.player.utils.Toaster;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此插件用于检测网络慢时自动重载直播
 */
public class NetStatusPlugin extends BasePlayerActivitySettingsPlugin implements Handler.Callback {

    public static final String PLUGIN_NAME = "Shw.NetStatus";

    private static final int MESSAGE_ID = 0x1023;

    /**
     * 连续低于速度阈值的秒数，
     * 超过时间阈值时触发重载
     */
    private int slowTicks;
    private boolean paused;
    /**
     * x is the minimum KB per tick and y the number of slow ticks tolerated; null means the
     * feature is off.
     */
    private Point limit;
    private Handler handler;

    private int selectedIndex;
    private long lastRxBytes;
    private final List<String> optionNames = Arrays.asList(
            "关闭重载", "30K 5秒", "30K 10秒", "30K 15秒",
            "50K 5秒", "50K 10秒", "50K 15秒",
            "70K 5秒", "70K 10秒", "70K 15秒"
    );
    /**
     * Keys match positions in optionNames; position 0 has no entry, so its lookup gives null and
     * turns the feature off.
     */
    private final Map<Integer, Point> limitPresets = new HashMap<>();
    {
        limitPresets.put(1, new Point(30, 5));
        limitPresets.put(2, new Point(30, 10));
        limitPresets.put(3, new Point(30, 15));

        limitPresets.put(4, new Point(50, 5));
        limitPresets.put(5, new Point(50, 10));
        limitPresets.put(6, new Point(50, 15));

        limitPresets.put(7, new Point(70, 5));
        limitPresets.put(8, new Point(70, 10));
        limitPresets.put(9, new Point(70, 15));
    }

    public NetStatusPlugin() {
        setHostClass(PlayerActivity.class);
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public void onCreated(PlayerActivity activity, Bundle savedInstanceState) {
        super.onCreated(activity, savedInstanceState);
        init(activity);
        // The handler must exist before applyLimit, which posts to it.
        handler = new Handler(Looper.getMainLooper(), this);
        // Restores the saved choice with alert false, so no toast appears on creation.
        applyLimit(Storage.getInt(storageKey("index"), 0), false);
    }

    @Override
    public void onResumed(PlayerActivity activity) {
        super.onResumed(activity);
        paused = false;
        if (selectedIndex > 0) {
            // Restarts polling that onStopped cancelled; a tick still pending (the first resume
            // after onCreated, or a resume after a pause alone) is dropped, so one chain runs.
            handler.removeMessages(MESSAGE_ID);
            handler.sendEmptyMessageDelayed(MESSAGE_ID, 1000);
        }
    }

    @Override
    public void onStopped(PlayerActivity activity) {
        super.onStopped(activity);
        // With paused set, any tick that still arrives returns without posting another.
        paused = true;
        handler.removeMessages(MESSAGE_ID);
    }

    @Override
    public SettingOption newSetting() {
        SettingOption settingOption = new SettingOption("断流控制");
        settingOption.addItems(optionNames);
        return settingOption;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void displaySetting(ViewHolder holder, SettingOption setting, int position) {
        String name = setting.name;
        if (TextUtils.isEmpty(name)) return;
        if (!"断流控制".equals(name)) return;

        int actTxtColor = Color.parseColor("#FF00D2FF");
        int txtClr = Color.parseColor("#E6FFFFFF");
        // The row whose position equals the active index is bracketed and highlighted; other rows
        // only get the plain colour.
        boolean check = selectedIndex == position;

        TextView tv = (TextView) holder.getItemView();
        if (check) {
            tv.setText("『" + setting.getChildName(position) + "』");
            tv.setTextColor(actTxtColor);
        } else {
            tv.setTextColor(txtClr);
        }
    }

    @Override
    public boolean onSettingClicked(SettingOption setting, int position) {
        if (!"断流控制".equals(setting.name)) {
            return super.onSettingClicked(setting, position);
        }

        applyLimit(position, true);
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != MESSAGE_ID) return false;

        PlayerActivity activity = getHost();
        Point lLimit = limit;
        if (lLimit == null || activity == null || paused) return true;

        // getTotalRxBytes counts bytes received by the whole device, so dx spans one interval of
        // about a second, and dividing by 1024 gives KB: 40,960 bytes is 40.
        long rxBytes = TrafficStats.getTotalRxBytes();
        long dx = rxBytes - lastRxBytes;
        long rxSpeed = dx / 1024;
        // With the preset (50, 5), six ticks in a row under 50 KB make slowTicks 6, which exceeds
        // 5 and triggers replay; one fast tick resets the count to 0.
        slowTicks = rxSpeed < lLimit.x ? slowTicks + 1 : 0;
        if (slowTicks > lLimit.y) {
            activity.replay();
            slowTicks = 0;
        }
        // The baseline is updated on every tick so the next delta spans one interval; after a stop
        // and resume, the first delta spans the whole gap.
        lastRxBytes = rxBytes;
        handler.sendEmptyMessageDelayed(MESSAGE_ID, 1000);
        return true;
    }

    private void applyLimit(int position, boolean alert) {
        // Any position without a preset, including 0, switches the feature off. Pending ticks are
        // removed first, so changing options never leaves two chains. The baseline is reset so the
        // first delta covers only the time before the first tick.
        limit = limitPresets.get(position);
        handler.removeMessages(MESSAGE_ID);
        if (limit == null) {
            selectedIndex = 0;
            lastRxBytes = 0;
            if (alert) {
                Toaster.INSTANCE.show("已关闭断流重载");
            }
        } else {
            selectedIndex = position;
            lastRxBytes = TrafficStats.getTotalRxBytes();
            handler.sendEmptyMessageDelayed(MESSAGE_ID, 1024);
            if (alert) {
                Toaster.INSTANCE.show("已开启断流控制: " + optionNames.get(position) + "后重载");
            }
        }
        // selectedIndex is stored rather than the raw position, so an unknown position is saved as
        // 0.
        Storage.putInt(storageKey("index"), selectedIndex);
    }

}
