/*
 * Surface view that plays a looping video scaled to fill and crop, driven by changes to videoSrc
 * and by lifecycle events. A source change or a resume registers a surface callback. When the
 * surface is created, that callback builds a MediaPlayer, shows the placeholder background until
 * preparation finishes, then starts playback. A pause, surface destruction or a player error
 * releases the player, and the error path restores the placeholder.
 */
package com.pritelor.ui

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.io.IOException

/**
 * Define a [SurfaceView] that will be used to play video's in a
 * center cropping mode.
 */
class CenterCropVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
         SurfaceView(context, attrs, defStyleAttr), LifecycleEventObserver {

    var videoSrc: Uri? = null
        set(value) {
            // Assigning the same Uri again is ignored, so the callback and player are not rebuilt.
            if (value != field) {
                field = value
                prepareSurface()
            }
        }

    var videoPlaceholderBackground: Drawable? = null
    private var player: MediaPlayer? = null
    private var surfaceCallback: SurfaceHolder.Callback? = null

    /**
     * Each call removes the previously added SurfaceHolder callback before adding a new one, so a
     * single listener creates a player when the surface is created.
     */
    private fun prepareSurface() {
        holder.setFormat(PixelFormat.TRANSPARENT)
        // Removing the old callback first keeps only one listener registered; otherwise each
        // resume or source change would stack another callback, and each would build its own
        // player.
        surfaceCallback?.let { cb -> holder.removeCallback(cb) }
        // When videoSrc is null the old callback is still removed but nothing replaces it, so no
        // player is created.
        videoSrc?.let {
            surfaceCallback = object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {

                    try {
                        this@CenterCropVideoPlayer.player = MediaPlayer().apply {
                            setDataSource(context, it)

                            // Inside this apply block, background resolves to the view's own, so
                            // the placeholder covers the surface until the prepared listener
                            // clears it.
                            background = videoPlaceholderBackground
                            setDisplay(holder)
                            setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)

                            setOnErrorListener { _, _, _ ->
                                background = videoPlaceholderBackground
                                release()
                                this@CenterCropVideoPlayer.player = null
                                // Returning true marks the error as handled, so MediaPlayer does
                                // not go on to call a completion listener.
                                true
                            }

                            setOnPreparedListener { player ->

                                background = null
                                player.start()
                            }

                            isLooping = true
                            // Preparation runs in the background, and start happens only in the
                            // prepared listener above.
                            prepareAsync()
                        }
                    } catch (e: IllegalStateException) {
                        // Sometimes the player is in a state where we can't configure it.
                        player = null
                    } catch (e: IOException) {
                        player = null
                    }
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    releasePlayer()
                }
            }.also { cb -> holder.addCallback(cb) }
        }
    }

    fun releasePlayer() {
        // Release the player if it is not null
        player?.apply {
            stop()
            release()
            // Clearing the field makes a second release call do nothing and lets the next
            // surfaceCreated build a fresh player.
            player = null
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                prepareSurface()
            }

            Lifecycle.Event.ON_PAUSE -> {
                releasePlayer()
            }

            else -> {
                // skip
            }
        }
    }
}
