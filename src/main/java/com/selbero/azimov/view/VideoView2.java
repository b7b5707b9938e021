/*
 * Plays a video from an http(s) URL or an app asset onto a TextureView, sizing the view to the
 * video's aspect ratio. setVideo must supply the path before the texture surface becomes
 * available, because that callback creates the MediaPlayer, prepares it asynchronously and starts
 * playback once it is prepared. When the surface is destroyed, the player and the Surface are
 * released.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.util.AppLog;

import java.io.IOException;

/**
 * Video view that plays a URL or an asset on a TextureView.
 */
public class VideoView2 extends RelativeLayout implements TextureView.SurfaceTextureListener {

    private MediaPlayer player;

    private String videoPath;

    private TextureView textureView;

    private Surface videoSurface;

    public VideoView2(Context context) {
        super(context);
        initTextureView(context);
    }

    private void initTextureView(Context context) {

        textureView = new TextureView(context);

        // Starts at 1x1 pixels until the video dimensions are known in adjustSizeAndPlay.
        textureView.setLayoutParams(new LayoutParams(1, 1));

        textureView.setSurfaceTextureListener(this);

        addView(textureView);
    }

    private void adjustSizeAndPlay(MediaPlayer mp) {

        int videoWidth = mp.getVideoWidth();

        int videoHeight = mp.getVideoHeight();

        int parentWidth = getMeasuredWidth();

        ViewGroup.LayoutParams params = textureView.getLayoutParams();

        params.width = parentWidth;

        // Keeps the video's aspect ratio at the parent's width; e.g. a 1920x1080 video in a 1080
        // px wide layout gives 1080/1920*1080 = 607.5, truncated to 607 px.
        params.height = (int) (((float) videoHeight / (float) videoWidth) * parentWidth);

        textureView.setLayoutParams(params);

        mp.start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        Surface s = new Surface(surface);

        videoSurface = s;

        try {

            player = new MediaPlayer();

            // Any path starting with http, including https, is streamed by URL; every other path
            // is opened from the app's assets.
            if (videoPath.startsWith("http")) {

                player.setDataSource(videoPath);

            } else {

                AssetFileDescriptor afd = getContext().getAssets().openFd(videoPath);

                try {
                    // The offset and length are needed because an asset descriptor can point into
                    // the packed APK rather than a standalone file.
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // Closed in finally so the descriptor is released even when setDataSource
                    // throws.
                    afd.close();
                }

            }

            player.setSurface(s);

            player.prepareAsync();

            player.setOnPreparedListener(this::adjustSizeAndPlay);

        } catch (IllegalArgumentException | IllegalStateException | SecurityException | IOException e) {

            AppLog.debugWithError("com.selbero.azimov.view.AzimovVideoView", "Error while playing video", e);

        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        if (player != null) {
            try {
                // stop throws IllegalStateException when the player never reached a prepared or
                // started state; that is logged, and release still runs.
                player.stop();
            } catch (IllegalStateException e) {
                AppLog.debugWithError("com.selbero.azimov.view.AzimovVideoView", "Player was not prepared", e);
            }
            player.release();
            player = null;
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void setVideo(String path) {
        videoPath = path;
    }
}
