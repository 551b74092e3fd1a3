/*
 * Builds the player screen (a channel list, an info bar for the playing channel and a menu panel
 * of groups and items) and serves the web page assets over HTTP on WEB_PORT. onCreate wires the
 * views and one click listener shared by all three lists; onPostCreate, after the subclass has
 * bound the plugins, lets the Diyp hook fill the menu groups and plays the first channel. play,
 * showMenu, the menu clicks and the channel rows each call into the Diyp hooks; onDestroy releases
 * the player and stops the server.
 */
package com.player.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.tv.channel.ChannelData;
import app.tv.channel.ChannelInfo;
import app.tv.menu.MenuAdapter;
import app.tv.menu.MenuController;
import app.tv.menu.MenuGroup;
import app.web.CssAssetHandler;
import app.web.HtmlAssetHandler;

import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.player.diyp2021.OkDiyp;
import com.player.diyp2027.R;
import com.player.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

import setting.MySettings;

import tv.core.common.Channel;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player screen: the channel list, the playing channel's info bar, and the settings menu
 * (MENU opens and closes it) that the plugins hook into. It also serves the web page.
 */
public class PlayerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /** Port of the web page server. */
    public static final int WEB_PORT = 8686;

    public TextView titleView;
    private TextView numberView;
    private ListView channelList;
    private View menuPanel;
    private ListView menuGroups;
    private ListView menuItems;
    /**
     * The list ChannelData.channels holds when this activity is constructed; the adapter and the
     * click handler both read this same list.
     */
    private final List<ChannelInfo> channels = ChannelData.channels;
    private final ChannelAdapter channelAdapter = new ChannelAdapter();
    private final MenuController menuController = new MenuController();
    private final MenuAdapter menuAdapter = new MenuAdapter();
    /**
     * Created by the first play and reused for every later channel.
     */
    private IMediaPlayer player;
    private ChannelInfo current;
    private AsyncHttpServer webServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        titleView = findViewById(R.id.channel_name);
        numberView = findViewById(R.id.channel_number);
        channelList = findViewById(R.id.channel_list);
        menuPanel = findViewById(R.id.menu_panel);
        menuGroups = findViewById(R.id.menu_groups);
        menuItems = findViewById(R.id.menu_items);
        channelList.setAdapter(channelAdapter);
        // menuGroups gets its adapter only in onPostCreate, once the groups exist.
        menuItems.setAdapter(menuAdapter);
        channelList.setOnItemClickListener(this);
        menuGroups.setOnItemClickListener(this);
        menuItems.setOnItemClickListener(this);

        webServer = new AsyncHttpServer();
        webServer.get("/", new HtmlAssetHandler("web/index.html"));
        webServer.get("/style.css", new CssAssetHandler("web/style.css"));
        // listen binds the port now; onDestroy stops the server.
        webServer.listen(WEB_PORT);
    }

    /** The plugins are bound by now (in the subclass's onCreate): build the menu, play. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The hook fills the groups list in place; their names are copied once, so a group added
        // later does not appear in menuGroups.
        OkDiyp.getDiyp().onMenuCreate(menuController.groups);
        List<String> names = new ArrayList<>();
        for (MenuGroup group : menuController.groups) {
            names.add(group.name);
        }
        menuGroups.setAdapter(new ArrayAdapter<>(this, R.layout.menu_item, names));
        // With no channels nothing plays and current stays null, so restartPlayback does nothing.
        if (!channels.isEmpty()) {
            play(channels.get(0));
        }
    }

    private void play(ChannelInfo channel) {
        current = channel;
        titleView.setText(channel.name);
        numberView.setText(String.valueOf(channel.number));
        // The codec setting is read only when the engine is first made; a null from the hook falls
        // back to the built-in IjkMediaPlayer.
        if (player == null) {
            player = OkDiyp.getDiyp().createPlayer(MySettings.get().getMediaCodec());
            if (player == null) player = new IjkMediaPlayer();
        }
        // reset returns the engine to idle, so a new data source can be set while another channel
        // plays.
        player.reset();
        player.setDataSource(channel.url);
        player.prepareAsync();
        player.start();
        // The hook takes the plugin-side PlayerActivity type, which this instance must be at run
        // time or the cast throws ClassCastException.
        OkDiyp.getDiyp().setTelevisionInfo((com.elrevik.diypi.ui.PlayerActivity) this);
        requestEpg2(channel);
    }

    /** Plays the current channel again. */
    public void restartPlayback() {
        if (current != null) play(current);
    }

    /**
     * Empty here; play calls it for every channel and the rows call it while a channel's epgs is
     * null, so an override decides what loading happens.
     */
    public void requestEpg2(Channel channel) {
    }

    /** Shows the channels' data again, e.g. when their programmes arrived. */
    public void notifyChannelsChanged() {
        channelAdapter.notifyDataSetChanged();
    }

    private void showMenu(boolean show) {
        menuPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            menuGroups.requestFocus();
        } else {
            // a logo setting chosen in the menu shows at once
            notifyChannelsChanged();
            OkDiyp.getDiyp().setTelevisionInfo((com.elrevik.diypi.ui.PlayerActivity) this);
            channelList.requestFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU always toggles the panel; BACK closes it only while it is shown and otherwise goes
        // to the default handling.
        boolean menuShown = menuPanel.getVisibility() == View.VISIBLE;
        if (keyCode == KeyEvent.KEYCODE_MENU || (keyCode == KeyEvent.KEYCODE_BACK && menuShown)) {
            showMenu(!menuShown);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves all three lists, told apart by the parent view; any parent other
        // than the channel or group list is menuItems.
        if (parent == channelList) {
            play(channels.get(position));
        } else if (parent == menuGroups) {
            // Choosing a group only swaps the items shown; nothing is run.
            menuAdapter.currentGroup = menuController.groups.get(position);
            menuAdapter.notifyDataSetChanged();
        } else {
            MenuGroup group = menuAdapter.currentGroup;
            // The static indices are set before the hook runs, so the plugins can read which group
            // and item were clicked.
            MenuController.groupIndex = menuController.groups.indexOf(group);
            MenuController.itemIndex = position;
            OkDiyp.getDiyp().onMenuChildClicked(menuController);
            // When the clicked item is "开机自启" in the "偏好设置" group, the stored flag is flipped
            // after the hook has run and a toast reports the new state.
            if ("偏好设置".equals(group.name) && "开机自启".equals(group.items.get(position))) {
                MySettings settings = MySettings.get();
                boolean on = !settings.isStartAtPowerOn();
                settings.setStartAtPowerOn(on);
                Toaster.INSTANCE.show(on ? "开机自启已开启" : "开机自启已关闭");
            }
            // Redraws the items so labels or styles the hook changed show.
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is still null if no channel was ever played.
        if (player != null) player.release();
        webServer.stop();
        super.onDestroy();
    }

    private class ChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public ChannelInfo getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // updateTelecast takes a RecyclerView.ViewHolder, so one wraps the row view; the empty
            // anonymous subclass is needed because that class is abstract.
            RecyclerView.ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.channel_row, parent, false);
                holder = new RecyclerView.ViewHolder(convertView) {};
                convertView.setTag(holder);
            } else {
                holder = (RecyclerView.ViewHolder) convertView.getTag();
            }
            ChannelInfo info = getItem(position);
            ((TextView) convertView.findViewById(R.id.id013d)).setText(info.name);
            TextView programme = convertView.findViewById(R.id.id014b);
            // The programme on air now, or an empty string when none is known.
            programme.setText(info.programmeNow());
            programme.setVisibility(View.VISIBLE);
            // Asks only while epgs is null; Diyp.requestEpg sets it to an empty list at once, so
            // rebinding the row while loading does not ask again.
            if (info.epgs == null) requestEpg2(info);
            OkDiyp.getDiyp().updateTelecast(info, holder, position);
            return convertView;
        }
    }
}
