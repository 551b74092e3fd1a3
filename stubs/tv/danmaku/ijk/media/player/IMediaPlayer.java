// Stand-in for ijkplayer's IMediaPlayer (not served here): the calls the player screen makes.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    void reset();

    void setDataSource(String path);

    void prepareAsync();

    void start();

    void release();
}
