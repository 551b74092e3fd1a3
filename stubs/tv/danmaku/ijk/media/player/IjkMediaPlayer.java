// Stand-in for ijkplayer's media engine (a media engine is not rebuilt here): it decodes nothing
// and logs each start with its url, so a replay can be seen in the log.
package tv.danmaku.ijk.media.player;

import android.util.Log;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final String TAG = "IjkMediaPlayer";

    private String dataSource;

    @Override
    public void reset() {
        dataSource = null;
    }

    @Override
    public void setDataSource(String path) {
        dataSource = path;
    }

    /**
     * Empty here, while ijkplayer would prepare the stream.
     */
    @Override
    public void prepareAsync() {
    }

    @Override
    public void start() {
        Log.i(TAG, "start " + dataSource);
    }

    @Override
    public void release() {
        dataSource = null;
    }
}
