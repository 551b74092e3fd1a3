/*
 * Robolectric tests that drive the player activity through its channel list, menu, stall-replay
 * presets and logo display. Most tests write one group of two channels, start the player and read
 * playback starts from the helper's engine-start counter. They use the same storage keys the
 * player reads, so a value written before launch acts like a saved setting. Stall-replay timing is
 * checked by idling the main looper for set spans and counting starts after each one.
 */
package com.player.activity;

import static com.player.activity.Host.engineStarts;
import static com.player.activity.Host.idle;
import static com.player.activity.Host.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.elrevik.diypi.storage.Storage;
import com.elrevik.diypi.ui.PlayerActivity;
import com.elrevik.diypi.widget.TextDrawable;
import com.player.diyp2027.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import setting.MySettings;
import tv.core.common.AppDirs;

/** The player, its menu, stall replay and channel logos. */
@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {

    /**
     * Storage key that holds the chosen stall-control preset as an index, where 0 means off and 1
     * is the "30K 5秒" preset.
     */
    private static final String NET = "Shw.NetStatus@index";
    /**
     * Storage key for the logo display mode: 2 shows the external logo or a text tile, and 1 hides
     * the icon of any channel without a logo file.
     */
    private static final String LOGO_MODE = "Shw.Special#BenchMark@active_mode";

    /**
     * The two URLs point at port 9 on the loopback address, so nothing is ever fetched. Playback
     * is only ever counted through engine starts.
     */
    private static ActivityController<PlayerActivity> startWithTwoChannels() throws Exception {
        Host.writeGroup("央视", "CCTV1,http://127.0.0.1:9/1.m3u8", "CCTV2,http://127.0.0.1:9/2.m3u8");
        return Host.startPlayer();
    }

    /**
     * Returns the row view for an adapter position, or null if that row is not laid out.
     */
    private static View row(PlayerActivity player, int position) {
        ListView list = player.findViewById(R.id.channel_list);
        // getChildAt takes an index among visible children, so the first visible position is
        // subtracted. For example, position 1 with first visible position 0 gives child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void playerListsTheChannelsAndPlaysTheFirstThenATappedOne() throws Exception {
        PlayerActivity player = startWithTwoChannels().get();
        assertEquals("CCTV1", player.titleView.getText().toString());
        assertEquals(1, engineStarts());
        assertEquals("CCTV2", ((TextView) row(player, 1).findViewById(R.id.id013d)).getText().toString());
        ListView list = player.findViewById(R.id.channel_list);
        // Clicks position 1 with id 1, which selects CCTV2 and causes a second engine start.
        list.performItemClick(row(player, 1), 1, 1);
        assertEquals("CCTV2", player.titleView.getText().toString());
        assertEquals(2, engineStarts());
    }

    @Test
    public void anEmptyChannelListLeavesAnEmptyScreen() throws Exception {
        PlayerActivity player = Host.startPlayer().get();
        assertEquals("", player.titleView.getText().toString());
        assertEquals(0, engineStarts());
        // With no channels, a restart request must not start the engine either.
        player.restartPlayback();
        assertEquals(0, engineStarts());
    }

    @Test
    public void menuHoldsThePluginGroupsAfterTheBuiltInOnes() throws Exception {
        PlayerActivity player = startWithTwoChannels().get();
        Host.key(player, KeyEvent.KEYCODE_MENU);
        assertTrue(player.findViewById(R.id.menu_panel).isShown());
        ListView groups = player.findViewById(R.id.menu_groups);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < groups.getAdapter().getCount(); i++) names.add(groups.getAdapter().getItem(i));
        // The eleven names are compared in order, so the plugin group "扩展菜单" must come after the
        // ten built-in groups.
        assertEquals(Arrays.asList("线路选择", "画面比例", "解码方式", "超时换源", "频道管理", "接口设置", "线路设置",
                "显示设置", "偏好设置", "断流控制", "扩展菜单"), names);
        Host.clickItem(groups, "扩展菜单");
        ListView items = player.findViewById(R.id.menu_items);
        // Both the count and the second entry are checked, so "台标设置" must sit at index 1 of the
        // two items.
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("台标设置", items.getAdapter().getItem(1));
        // Back only closes the menu panel here; the activity must not finish.
        Host.key(player, KeyEvent.KEYCODE_BACK);
        assertFalse(player.findViewById(R.id.menu_panel).isShown());
        assertFalse(player.isFinishing());
    }

    @Test
    public void aStallPresetIsStoredShownAndReplaysAfterItsSlowSeconds() throws Exception {
        PlayerActivity player = startWithTwoChannels().get();
        menu(player, "断流控制", "30K 5秒");
        assertEquals("已开启断流控制: 30K 5秒后重载", ShadowToast.getTextOfLatestToast());
        // The "30K 5秒" preset is stored as index 1.
        assertEquals(1, Storage.getInt(NET, 0));
        ListView items = player.findViewById(R.id.menu_items);
        // The chosen item is shown at child 1 wrapped in 『』.
        assertEquals("『30K 5秒』", ((TextView) items.getChildAt(1)).getText().toString());
        idle(5000);
        assertEquals(1, engineStarts());
        idle(2000);
        // No replay within 5000 ms, then one replay within the next 2000 ms, so the reload falls
        // after 5 s and by 7 s.
        assertEquals(2, engineStarts());

        menu(player, "断流控制", "关闭重载");
        assertEquals("已关闭断流重载", ShadowToast.getTextOfLatestToast());
        // After the preset is turned off, 10 s of idling adds no start, so the count stays at 2.
        idle(10000);
        assertEquals(2, engineStarts());
    }

    @Test
    public void stoppingThePlayerStopsTheStoredPresetsPollingAndResumingRestartsIt() throws Exception {
        // Storing index 1 before launch makes the player poll from the start without using the
        // menu.
        Storage.putInt(NET, 1);
        ActivityController<PlayerActivity> controller = startWithTwoChannels();
        // one polling chain from the start: the replay comes after the preset's slow seconds
        idle(5000);
        assertEquals(1, engineStarts());
        idle(2000);
        assertEquals(2, engineStarts());

        controller.pause().stop();
        idle(20000);
        // While the activity is stopped, 20 s of idling adds no replay.
        assertEquals(2, engineStarts());
        controller.restart().resume();
        idle(8000);
        // After resume, polling starts again and a replay arrives within 8 s, which brings the
        // count to 3.
        assertEquals(3, engineStarts());
    }

    @Test
    public void startAtPowerOnToggles() throws Exception {
        PlayerActivity player = startWithTwoChannels().get();
        menu(player, "偏好设置", "开机自启");
        assertTrue(MySettings.get().isStartAtPowerOn());
        assertEquals("开机自启已开启", ShadowToast.getTextOfLatestToast());
        menu(player, "偏好设置", "开机自启");
        assertFalse(MySettings.get().isStartAtPowerOn());
    }

    @Test
    public void rowsAndInfoBarShowTheExternalLogoAndTilesForTheOthers() throws Exception {
        File dir = new File(AppDirs.externalDir, "BenchMark");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "CCTV1.png"))) {
            // Only CCTV1 gets a logo file: an 8×8 PNG in the external BenchMark folder.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Storage.putInt(LOGO_MODE, 2);
        PlayerActivity player = startWithTwoChannels().get();
        // The logo folder is read asynchronously, so the check is retried until row 0 holds a
        // bitmap.
        Host.waitFor(() -> {
            // closing the menu shows the rows anew, once the logo folder is read
            Host.key(player, KeyEvent.KEYCODE_MENU);
            Host.key(player, KeyEvent.KEYCODE_MENU);
            return ((ImageView) row(player, 0).findViewById(android.R.id.icon)).getDrawable() instanceof BitmapDrawable;
        });
        // CCTV2 has no file, so in mode 2 it gets a text tile instead.
        assertTrue(((ImageView) row(player, 1).findViewById(android.R.id.icon)).getDrawable() instanceof TextDrawable);
        // The info bar's switcher is expected to show its second child.
        assertEquals(1, ((ViewSwitcher) player.findViewById(android.R.id.custom)).getDisplayedChild());

        // match mode hides a channel without a logo
        Storage.putInt(LOGO_MODE, 1);
        player.notifyChannelsChanged();
        idle(100);
        // In mode 1, CCTV2's icon is hidden because it has no logo file.
        assertEquals(View.GONE, row(player, 1).findViewById(android.R.id.icon).getVisibility());
    }

    @Test
    public void theLogoDialogStoresTheModeAndHideFlags() throws Exception {
        PlayerActivity player = startWithTwoChannels().get();
        menu(player, "扩展菜单", "台标设置");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View root = dialog.getWindow().getDecorView();
        Launcher.click(Launcher.find(root, "仅显示已有台标", TextView.class));
        Launcher.click(Launcher.find(root, "隐藏名称", TextView.class));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any pending main-looper work from the positive button before storage is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Storage.getInt(LOGO_MODE, 0));
        // Ticking the two options stores mode 1 and a hide flag of 1.
        assertEquals(1, Storage.getInt("Shw.Special#BenchMark@hidden_channel_item", 0));
    }
}
