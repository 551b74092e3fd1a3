/*
 * Runs on AsyncTask: it asks SpecialPlugin for the telecast folder and builds new category and
 * channel lists plus the text of every line read. It then publishes the lists in ChannelData and
 * passes the text to callback on the main thread. callback must be set before start, since run
 * posts to it in every case.
 */
package tv.core.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.tv.channel.ChannelData;
import app.tv.channel.ChannelInfo;

import com.elrevik.dev2.Platform;
import com.elrevik.diypi.plugin.SpecialPlugin;
import com.elrevik.diypi.plugin.SpecialTelecastDownload;
import com.elrevik.diypi.task.AsyncTask;
import com.player.diyp2021.OkDiyp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Loads the channel lists off the main thread: every "*.txt" group file of the downloaded
 * programme folder, in name order. The category is the file name, each "name,url" line a channel,
 * numbered from 1 across all groups.
 */
public class DataLoader implements Runnable {

    public interface Callback {
        void onDataLoaded(String data);
    }

    public Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DataLoader(Context context) {
    }

    public void start() {
        AsyncTask.execute(this);
    }

    @Override
    public void run() {
        StringBuilder text = new StringBuilder();
        ArrayList<String> categories = new ArrayList<>();
        ArrayList<ChannelInfo> channels = new ArrayList<>();
        // The folder comes from the TelecastDownload sub-plugin through SpecialPlugin's
        // "plugin#method" id; a result that is no File, or a folder that cannot be listed, leaves
        // both lists empty.
        Object dir = Platform.obtainNullable(SpecialPlugin.PLUGIN_NAME).invoke(null,
                OkDiyp.genSpecialMethod(SpecialTelecastDownload.PLUGIN_NAME, SpecialTelecastDownload.METHOD_CUSTOM_TELECAST));
        File[] files = dir instanceof File ? ((File) dir).listFiles((d, name) -> name.endsWith(".txt")) : null;
        if (files != null) {
            // File sorts by path, so within one folder this is name order.
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                categories.add(name.substring(0, name.length() - ".txt".length()));
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        text.append(line).append('\n');
                        String[] tuple = line.split(",", 2);
                        if (tuple.length == 2) {
                            channels.add(new ChannelInfo(channels.size() + 1, tuple[0].trim(), tuple[1].trim()));
                        }
                    }
                } catch (IOException e) {
                    // An unreadable file keeps its category and any channels read before the
                    // error.
                    e.printStackTrace();
                }
            }
        }
        // Whole new lists are assigned, so readers of these volatile fields never see a
        // half-filled list.
        ChannelData.categories = categories;
        ChannelData.channels = channels;
        handler.post(() -> callback.onDataLoaded(text.toString()));
    }
}
