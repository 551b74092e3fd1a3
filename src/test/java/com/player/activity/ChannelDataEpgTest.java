/*
 * Drives the programme-list download through the player's menu dialog and checks the group files
 * and EPG address it stores. It then checks how those files become ChannelData at the next start.
 * The EPG tests serve JSON from a local HttpServer and use the shared requests counter to show
 * that a second lookup comes from the on-disk cache. A last test checks that dated EPG cache
 * folders are pruned.
 */
package com.player.activity;

import static com.player.activity.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.tv.channel.ChannelData;
import app.tv.channel.ChannelInfo;

import com.elrevik.diypi.cache.EpgLocalStore;
import com.elrevik.diypi.ui.PlayerActivity;
import com.player.diyp2021.OkDiyp;
import com.player.diyp2027.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import setting.MySettings;

/** Channel data, programme-list download and EPG. */
@RunWith(RobolectricTestRunner.class)
public class ChannelDataEpgTest {

    /**
     * The first entry runs from 00:00 to 00:00 and the second covers the whole day. The tests
     * therefore expect 电视剧 as the programme on now at any time of day.
     */
    private static final String EPG = "{\"epg_data\":[{\"start\":\"00:00\",\"end\":\"00:00\",\"title\":\"早间新闻\"},"
            + "{\"start\":\"00:00\",\"end\":\"24:00\",\"title\":\"电视剧\"}]}";

    /**
     * Counts every request to servers made by serve. JUnit builds a new instance per test, so each
     * test starts at zero.
     */
    private final AtomicInteger requests = new AtomicInteger();

    /**
     * A server that answers one path with the body and gives 404 for any other path.
     */
    private HttpServer serve(String path, String body) throws Exception {
        Map<String, byte[]> bodies = new HashMap<>();
        bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
        return Host.serve(bodies, requests);
    }

    /** 扩展菜单 -> 节目下载, with the URL typed and 下载 pressed. */
    private static AlertDialog download(PlayerActivity player, String url) throws Exception {
        Host.menu(player, "扩展菜单", "节目下载");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(url);
        // The download reports success or failure by toast. The helper therefore records the toast
        // count before the click and waits, through Host.waitFor, for one more toast.
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return dialog;
    }

    @Test
    public void downloadSplitsTheListIntoGroupFilesAndSetsTheEpgUrl() throws Exception {
        // A line of the form name,#genre# starts a group, and the name,url lines after it go into
        // that group's file. The third field of the 央视 line is stored as the EPG address and is
        // never fetched in this test.
        HttpServer server = serve("/list.txt", "央视,#genre#,http://127.0.0.1:1/epg\nCCTV 1,http://a/1\nCCTV2,http://a/2\n"
                + "卫视,#genre#\n湖南卫视,http://a/3\n");
        try {
            download(Host.startPlayer().get(), Host.url(server, "/list.txt"));
        } finally {
            // Stopping the server in finally means a failed download does not leave it running.
            server.stop(0);
        }
        assertEquals("节目列表下载完成，下次启动生效", ShadowToast.getTextOfLatestToast());
        File dir = Host.telecastDir();
        // The genre line itself is not written, and the space inside "CCTV 1" is kept.
        assertEquals(Arrays.asList("CCTV 1,http://a/1", "CCTV2,http://a/2"), Files.readAllLines(new File(dir, "央视.txt").toPath()));
        assertEquals(Arrays.asList("湖南卫视,http://a/3"), Files.readAllLines(new File(dir, "卫视.txt").toPath()));
        assertEquals("http://127.0.0.1:1/epg", MySettings.get().getEpgUrl());
    }

    @Test
    public void aBadUrlAsksAgainAndADeadOneFails() throws Exception {
        PlayerActivity player = Host.startPlayer().get();
        // An ftp address is rejected with a toast, and the dialog stays open to ask again.
        AlertDialog dialog = download(player, "ftp://x");
        assertEquals("下载地址错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // A well-formed http address where nothing answers gives the failure toast instead.
        download(player, "http://127.0.0.1:1/none.txt");
        assertEquals("下载节目列表失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNextStartListsTheGroupFilesInNameOrder() throws Exception {
        // b is written before a, yet the categories come back in name order. The line without a
        // URL is dropped, and notes.md is skipped because it is not a .txt file, which leaves two
        // channels.
        Host.writeGroup("b", "CCTV2,http://a/2", "bad line");
        Host.writeGroup("a", "CCTV1,http://a/1");
        Files.write(new File(Host.telecastDir(), "notes.md").toPath(), "X,http://a/x".getBytes());
        PlayerActivity player = Host.startPlayer().get();
        assertEquals(Arrays.asList("a", "b"), ChannelData.categories);
        assertEquals(2, ChannelData.channels.size());
        ChannelInfo second = ChannelData.channels.get(1);
        // Numbers run on across groups, so the first channel of b gets 2.
        assertEquals(2, second.number);
        assertEquals("CCTV2", second.name);
        assertEquals("http://a/2", second.url);
        assertEquals(2, ((ListView) player.findViewById(R.id.channel_list)).getAdapter().getCount());
    }

    @Test
    public void switchedOffTheDownloadedListsAreNotLoaded() throws Exception {
        Host.writeGroup("a", "CCTV1,http://a/1");
        // With this stored switch false, the group files are present but are not loaded.
        com.elrevik.diypi.storage.Storage.putBoolean("Shw.Special#TelecastDownload@active", false);
        Host.startPlayer();
        assertTrue(ChannelData.channels.isEmpty());
    }

    @Test
    public void rowsShowTheProgrammeOnNowFromTheServedEpgThenFromTheCache() throws Exception {
        Host.writeGroup("a", "广东卫视,http://a/1"); // its Base64 holds a '/'
        HttpServer server = serve("/epg", EPG);
        MySettings.get().setEpgUrl(Host.url(server, "/epg"));
        PlayerActivity player = Host.startPlayer().get();
        ListView list = player.findViewById(R.id.channel_list);
        // Row 0's id014b view shows the programme once the served EPG has arrived.
        Host.waitFor(() -> "电视剧".equals(((TextView) list.getChildAt(0).findViewById(R.id.id014b)).getText().toString()));
        assertEquals(1, requests.get());
        // With the server stopped, the second lookup for the same channel can only be answered
        // from the cache, which is why the count stays at 1.
        server.stop(0);

        ChannelInfo again = new ChannelInfo(1, "广东卫视", "http://a/1");
        OkDiyp.getDiyp().requestEpg(again);
        Host.waitFor(() -> again.epgs != null && !again.epgs.isEmpty());
        assertEquals(2, again.epgs.size());
        assertEquals("电视剧", again.programmeNow());
        assertEquals(1, requests.get());
    }

    @Test
    public void withNoEpgUrlNothingIsRequestedAndTheRowStaysEmpty() {
        ChannelInfo channel = new ChannelInfo(1, "CCTV1", "http://a/1");
        OkDiyp.getDiyp().requestEpg(channel);
        // Without an EPG address nothing is fetched, so after the main looper drains the programme
        // stays "".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", channel.programmeNow());
    }

    @Test
    public void epgCacheFoldersOlderThanTenDaysArePruned() throws Exception {
        File cache = new File(app().getCacheDir(), "epg");
        // Cache folder names have the yyyy-MM-dd form.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar day = Calendar.getInstance();
        String today = format.format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, -11);
        // Three folders are made: today, eleven days back, and a name that is not a date.
        for (String name : new String[]{today, format.format(day.getTime()), "junk"}) new File(cache, name).mkdirs();
        // Building the store starts the pruning, which finishes later, hence the wait.
        new EpgLocalStore(app());
        Host.waitFor(() -> cache.list().length == 1);
        assertEquals(Arrays.asList(today), Arrays.asList(cache.list()));
        // A folder whose name is not a date is removed as well as the old one.
        assertFalse(new File(cache, "junk").exists());
    }
}
