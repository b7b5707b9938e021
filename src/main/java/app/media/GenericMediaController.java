/*
 * Connects an activity's media control view to a bound playback service. onStart binds to the
 * service class that the PlaybackManager reports. The connection callback then stores the
 * MediaBinder, registers this object as its callback, and either updates the live MediaControlView
 * or attaches a new one in the activity's media player container. The view drives playback through
 * the MediaPlayerControl methods, which forward to the binder or return a default while no binder
 * is held. onPause stops listening and unbinds, and onRestart listens again. onStop drops the
 * activity, container, manager and binder, so onStart must not run after it.
 */
package app.media;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.pritelor.core.model.ProductCore;

import app.config.SemanticStrings;

import app.res2.ResourceIds;

import app.util.AppLog;

import playback.MediaBinder;
import playback.MediaCallback;
import playback.PlaybackManager;

import player.MediaControlView;

import app.messages.MessageBuilder;
import snackbar.SnackbarBuilder;

import java.lang.ref.WeakReference;

public class GenericMediaController implements MediaCallback, PlaybackManager.Listener,
    MediaControllerContract, MediaControlView.MediaPlayerControl {
  /**
   * Cleared in onStop; the connection callback and onError check it for null before using it.
   */
  private Activity activity;

  /**
   * Emptied by detachView and set to null in onStop, after which detachView skips it.
   */
  private ViewGroup container;

  /**
   * Set only by a successful connection and cleared by unbindMediaService or onStop; the control
   * methods fall back to defaults while it is null.
   */
  private MediaBinder mediaService;

  /**
   * Held weakly so the controller does not keep the view alive; it starts as an empty reference,
   * so get() returns null instead of the field being null.
   */
  private WeakReference<MediaControlView> viewRef;

  private PlaybackManager playbackManager;

  /**
   * Holds the result of the last bindService call, so unbindService is only called after a binding
   * was accepted.
   */
  private boolean bound = false;

  /**
   * The same instance must be passed to unbindService that was passed to bindService, so onStart,
   * restartService and unbindMediaService all share this one.
   */
  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(final ComponentName cn, IBinder binder) {
      AppLog.info("GenericAzimovMediaController", "onServiceConnected " + cn.flattenToString());
      boolean fail = false;

      MediaControlView view = viewRef.get();

      // A finishing or stopped activity gets no view; the fail path below then releases the
      // binding.
      if (activity == null || activity.isFinishing()) {
        fail = true;
      } else {
        mediaService = (MediaBinder) binder;
        mediaService.setCallback(GenericMediaController.this);

        // With no live view, a new one is attached inside the container found by ID; a missing
        // container, or one that is not a FrameLayout, counts as failure.
        if (view == null) {
          final View toFindInDashboard = activity.findViewById(ResourceIds.mediaPlayerContainer);
          if (!(toFindInDashboard instanceof FrameLayout)) {
            fail = true;
          } else {
            view = MediaControlView.attach((FrameLayout) toFindInDashboard, mediaService.getTitle(),
                mediaService.getSubtitle(), activity);

            view.setMediaPlayerControl(GenericMediaController.this);
            // Stores the new view so later state callbacks and detachView can reach it.
            viewRef = new WeakReference<MediaControlView>(view);
          }
        } else {
          // An existing view is updated with this service's title and subtitle and linked back to
          // this controller.
          view.setTitle(mediaService.getTitle());
          view.setSubtitle(mediaService.getSubtitle());
          view.setMediaPlayerControl(GenericMediaController.this);
        }
      }

      // mediaService may already be set on this path, so unbinding also clears its callback.
      if (fail) {
        detachView();
        unbindMediaService();
      } else {
        // Reached only with a non-null view, because every path that leaves view null sets fail.
        final int state = mediaService.getState();
        // states 2 and 3 show the buffering indicator
        final boolean buffering = state == 3 || state == 2;

        view.setBuffering(buffering);
        view.setAudioPrepared(mediaService.isAudioPrepared());
        view.refresh();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName s) {
    }
  };

  public GenericMediaController(@NonNull final Activity activity, @NonNull final ViewGroup container,
      @NonNull final ProductCore productCore) {
    this.activity = activity;
    this.container = container;
    this.playbackManager = productCore.getComponent(PlaybackManager.class);
    viewRef = new WeakReference<MediaControlView>(null);
  }

  /**
   * Unlinks the view from this controller and empties the container; it leaves the binder and the
   * binding untouched.
   */
  private void detachView() {
    final MediaControlView view = viewRef.get();
    if (view != null) {
      view.setMediaPlayerControl(null);
      viewRef.clear();
    }

    if (container != null) {
      container.removeAllViews();
    }
  }

  /**
   * Clears the binder's callback before releasing the connection; if unbindService throws
   * IllegalArgumentException, the error is logged and bound keeps its value.
   */
  private void unbindMediaService() {
    final MediaBinder mediaService = this.mediaService;
    if (mediaService != null) {
      mediaService.setCallback(null);
      this.mediaService = null;
    }

    try {
      if (activity != null && bound) {
        activity.unbindService(serviceConnection);
        bound = false;
      }
    } catch (IllegalArgumentException e) {
      AppLog.debugWithError("GenericAzimovMediaController", "unbindService", e);
    }
  }

  @Override
  public int getBufferPercentage() {
    // Reports 0 while no service is bound.
    return mediaService == null ? 0 : mediaService.getBufferPercentage();
  }

  /**
   * Shows the player error message only while the activity is live; if SnackbarBuilder.from
   * returns null, nothing is shown.
   */
  @Override
  public void onError(Exception e) {
    detachView();
    if (activity != null && !activity.isFinishing()) {
      final MessageBuilder snack = SnackbarBuilder.from(activity);
      if (snack != null) {
        snack.message(SemanticStrings.getMediaPlayerError()).show();
      }
    }
  }

  @Override
  public void onServiceStopped(Class<? extends Service> service) {
    detachView();
  }

  /**
   * Like detachView, but it also sets the container to null and drops the activity,
   * playbackManager and mediaService references.
   */
  @Override
  public void onStop() {
    final MediaControlView view = viewRef.get();
    if (view != null) {
      view.setMediaPlayerControl(null);
      viewRef.clear();
    }

    if (container != null) {
      container.removeAllViews();
      container = null;
    }

    activity = null;
    playbackManager = null;
    mediaService = null;
  }

  /**
   * Does nothing if no view is live. Buffering follows the same state rule as the connection
   * callback; state 4 sets the audio to prepared, but nothing here sets it back.
   */
  @Override
  public void onPlaybackStateChanged(int state, boolean playWhenReady) {
    final MediaControlView view = viewRef.get();
    if (view == null) {
      return;
    }

    view.setBuffering(state == 3 || state == 2);
    // state 4 marks the audio as prepared
    if (state == 4) {
      view.setAudioPrepared(true);
    }
    view.refresh();
  }

  /**
   * Flags 0 leave out BIND_AUTO_CREATE, so the connection only fires once the service exists; with
   * no service class, the view is detached instead.
   */
  @Override
  public void onStart() {
    final Class<? extends Service> service = playbackManager.getServiceClass();
    if (service != null) {
      final Intent intent = new Intent(activity, service);
      bound = activity.bindService(intent, serviceConnection, 0);
    } else {
      detachView();
    }
  }

  /**
   * Registers again the listener that onPause removed, and redraws any live view.
   */
  @Override
  public void onRestart() {
    playbackManager.addListener(this);
    final MediaControlView view = viewRef.get();
    if (view != null) {
      view.refresh();
    }
  }

  @Override
  public boolean isPlaying() {
    return (mediaService != null && mediaService.isPlaying());
  }

  /**
   * Stops listening for playback changes and releases the binder and the binding.
   */
  @Override
  public void onPause() {
    playbackManager.removeListener(this);
    unbindMediaService();
    if (mediaService != null) {
      mediaService.setCallback(null);
    }
  }

  @Override
  public void seekTo(long i) {
    if (mediaService != null) {
      mediaService.seekTo(i);
    }
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    if (mediaService != null) {
      mediaService.setPlayWhenReady(playWhenReady);
    }
  }

  @Override
  public long getCurrentPosition() {
    // Returns -1 while unbound, whereas getDuration falls back to 0.
    return (mediaService == null) ? -1L : mediaService.getCurrentPosition();
  }

  @Override
  public long getDuration() {
    return (mediaService == null) ? 0 : mediaService.getDuration();
  }

  @Override
  public boolean isReadyToPlay() {
    // True only when the service reports state 4 and is also playing.
    return mediaService != null &&
        mediaService.getState() == 4 &&
        mediaService.isPlaying();
  }

  /**
   * Drops the current binding, then binds to the given class with the same connection and flags as
   * onStart.
   */
  @Override
  public void restartService(Class<? extends Service> service) {
    unbindMediaService();
    final Intent intent = new Intent(activity, service);
    bound = activity.bindService(intent, serviceConnection, 0);
  }

  @Override
  public void stop() {
    if (mediaService != null) {
      mediaService.stop();
    }
  }
}
