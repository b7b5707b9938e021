/*
 * Loader that, on start, wraps a URI in a cached, segment-buffered data source and exposes it as a
 * single UriTrack. All work runs synchronously on the calling thread: state moves to loading, the
 * track is built, state moves to ready, and then the listener receives the tracks. release clears
 * every reference the loader holds.
 */
package app.media2;

import android.content.Context;
import android.net.Uri;

import playback.BaseEntity;
import playback.Track;
import playback.UriTrack;

import app.config.AppConfig;

import device.CacheProvider;

import caching.CacheDataSource;

import streaming.BufferAllocator;
import streaming.DataSourceFactory;

public class UriLoader implements Loader2 {

    protected Context context;
    protected String cacheKey;
    protected Uri uri;
    protected Listener listener;
    protected Track[] tracks;
    // 0 = idle, 1 = loading, 2 = ready
    protected int state = 0;

    public UriLoader(Context c, String cacheKey, Uri uri) {
        this.context = c;
        this.cacheKey = cacheKey;
        this.uri = uri;
    }

    private void updateState(int newState) {
        this.state = newState;
        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }

    /**
     * Hook for subclasses, called first by release; it does nothing here.
     */
    public void releaseResources() {
        // NOP
    }

    @Override
    public void release() {
        this.releaseResources();
        this.listener = null;
        this.tracks = null;
        this.context = null;
        this.uri = null;
        this.cacheKey = null;
    }

    @Override
    public int getTrackCount() {
        return 1;
    }

    @Override
    public Track getTrack(int index) {
        // Only index 0 returns the track, unlike StubLoader, which ignores the index.
        if (tracks != null && tracks.length > 0) {
            // the single track is exposed at index 0
            return index == 0 ? tracks[0] : null;
        }

        return null;
    }

    @Override
    public void start() {
        this.updateState(1);

        // The segment size comes from config in kilobytes, and the cache covers every segment; 64
        // KB and 8 segments give 65536 bytes per segment and 524288 bytes in all.
        final int segmentSize = AppConfig.getMediaPlayerAudioBufferSegmentSizeKb() * 1024;
        final int cacheSize = segmentSize * AppConfig.getMediaPlayerAudioBufferSegmentCount();
        final BufferAllocator b = new BufferAllocator(segmentSize);

        // The factory gets the cache key; the cache data source combines it with the URI, the
        // allocator and the total cache size.
        final streaming.DataSourceFactory d = new DataSourceFactory(this.context, cacheKey);
        final CacheDataSource c = new CacheDataSource(uri, d, b, cacheSize);

        final UriTrack t = new UriTrack(c, BaseEntity.DEFAULT, null, true, null, null, CacheProvider.get(context), 3);

        this.tracks = new Track[this.getTrackCount()];
        this.tracks[0] = t;

        // Ready is reported before the tracks, the reverse of StubLoader, so a listener sees state
        // 2 before onTracksLoaded.
        this.updateState(2);

        // Without a listener the tracks are kept but not delivered, and getTrack still returns
        // them.
        if (this.listener != null) {
            this.listener.onTracksLoaded(this.tracks);
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getState() {
        return state;
    }
}
