package app.tv.channel;

import java.util.ArrayList;

/**
 * The loaded channel data, replaced whole by DataLoader.
 */
public class ChannelData {

    /**
     * DataLoader assigns fresh lists here from a background thread; volatile makes the new lists
     * visible to other threads.
     */
    public static volatile ArrayList<String> categories = new ArrayList<>();
    public static volatile ArrayList<ChannelInfo> channels = new ArrayList<>();
}
