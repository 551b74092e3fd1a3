package app.tv.channel;

import tv.core.common.Channel;

/**
 * A row of the channel list.
 */
public class ChannelInfo extends Channel {

    /**
     * number is the channel's 1-based position across all loaded group files, as DataLoader
     * assigns it.
     */
    public ChannelInfo(int number, String name, String url) {
        super(number, name, url);
    }
}
