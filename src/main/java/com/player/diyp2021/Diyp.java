package com.player.diyp2021;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.tv.channel.ChannelInfo;
import app.tv.menu.MenuAdapter;
import app.tv.menu.MenuController;
import app.tv.menu.MenuGroup;

import com.elrevik.dev2.Platform;
import com.elrevik.dev2.plugin.EnhancePlugin;
import com.elrevik.diypi.conf.ProjectWords;
import com.elrevik.diypi.plugin.EpgLoadPlugin;
import com.elrevik.diypi.task.AsyncTask;
import com.elrevik.diypi.ui.PlayerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import tv.core.common.Channel;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The player's hooks into the plugins.
 */
public abstract class Diyp {

    public abstract void displayMenu(MenuAdapter menu, MenuAdapter.ItemHolder item, int position);

    public abstract void onMenuChildClicked(MenuController controller);

    /**
     * Plugins add their groups to this list. PlayerActivity shows them in the resulting order.
     */
    public abstract void onMenuCreate(ArrayList<MenuGroup> menu);

    public abstract void setTelevisionInfo(PlayerActivity activity);

    public abstract void updateTelecast(ChannelInfo info, RecyclerView.ViewHolder viewHolder, int position);

    /** The player engine for the codec setting, or null for the built-in one. */
    public abstract IMediaPlayer createPlayer(int playerType);

    /**
     * Loads today's programmes of the channel through EpgLoadPlugin, off the main thread, then has
     * the player refresh its rows.
     */
    public void requestEpg(Channel channel) {
        EnhancePlugin plugin = Platform.obtain(EpgLoadPlugin.PLUGIN_NAME);
        // Does nothing when the EPG plugin is absent or reports that it cannot run.
        if (plugin == null || !Boolean.TRUE.equals(plugin.invoke(null, EpgLoadPlugin.METHOD_CAN_EXECUTE))) return;
        // Marks the channel as asked, so its row does not ask again while this runs.
        if (channel.epgs == null) channel.epgs = Collections.emptyList();
        // The date is taken on the calling thread, at request time.
        String date = new SimpleDateFormat(ProjectWords.EPG_DATE_FORMAT, Locale.CHINA).format(new Date());
        AsyncTask.execute(() -> {
            // The plugin's channel model takes the number as text.
            com.elrevik.diypi.model.Channel ch = new com.elrevik.diypi.model.Channel(String.valueOf(channel.number), channel.name);
            plugin.invoke(null, EpgLoadPlugin.METHOD_LOAD_EPG, ch, date, true);
            // A failed load leaves epgs as the empty list, so the row does not ask again.
            if (ch.getEpgs() == null) return;
            channel.epgs = ch.getEpgs();
            // Rows can only be redrawn on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                PlayerActivity activity = PlayerActivity.activity;
                // Null when no player screen is open.
                if (activity != null) activity.notifyChannelsChanged();
            });
        });
    }
}
