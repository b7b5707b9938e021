package playback;

/**
 * The playing service as its clients see it once bound: what plays, its state (2 and 3
 * buffering, 4 ready, as the controller reads them) and the playback controls.
 */
public interface MediaBinder {

    void setCallback(MediaCallback callback);

    String getTitle();

    String getSubtitle();

    int getState();

    boolean isAudioPrepared();

    int getBufferPercentage();

    boolean isPlaying();

    void seekTo(long position);

    void setPlayWhenReady(boolean playWhenReady);

    long getCurrentPosition();

    long getDuration();

    void stop();
}
