/*
 * A bar that shows the title and subtitle of what plays, a play/pause button, a stop button, a
 * buffering spinner and a seek bar. Every button and the seek bar act through the
 * MediaPlayerControl given to setMediaPlayerControl; until one is set, their input does nothing.
 * setBuffering and setAudioPrepared only store flags, so nothing changes on screen until refresh
 * runs. refresh reads the stored flags and the control's position, duration and buffer. attach
 * builds a bar and puts it in a container.
 */
package player;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbero.azimov.R;

/**
 * The media bar: what plays, play/pause and stop, and a seek bar that also shows the buffered
 * part. It drives playback through its {@link MediaPlayerControl} and shows nothing playable
 * without one.
 */
public class MediaControlView extends FrameLayout {

    /** The playback that the bar controls. */
    public interface MediaPlayerControl {
        int getBufferPercentage();

        boolean isPlaying();

        void seekTo(long position);

        void setPlayWhenReady(boolean playWhenReady);

        long getCurrentPosition();

        long getDuration();

        boolean isReadyToPlay();

        void restartService(Class<? extends Service> service);

        void stop();
    }

    private final TextView title;
    private final TextView subtitle;
    private final Button playPause;
    private final SeekBar seekBar;
    private final ProgressBar buffering;

    /**
     * Null until setMediaPlayerControl; each listener and refresh checks it before use.
     */
    private MediaPlayerControl control;
    /**
     * Read only by refresh, which shows or hides the spinner from it.
     */
    private boolean isBuffering;
    /**
     * Read only by refresh: play/pause stays disabled until this is true and a control is set.
     */
    private boolean audioPrepared;

    public MediaControlView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.media_control_view, this, true);
        title = findViewById(R.id.media_title);
        subtitle = findViewById(R.id.media_subtitle);
        playPause = findViewById(R.id.media_play_pause);
        seekBar = findViewById(R.id.media_seek);
        buffering = findViewById(R.id.media_buffering);

        // Asks the control for the opposite of its current playing state, then refreshes so the
        // label and the seek bar are redrawn from the control.
        playPause.setOnClickListener(v -> {
            if (control != null) {
                control.setPlayWhenReady(!control.isPlaying());
                refresh();
            }
        });
        findViewById(R.id.media_stop).setOnClickListener(v -> {
            if (control != null) {
                control.stop();
            }
        });
        // Progress changes while dragging are ignored, so a drag sends a single seek.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            // Seeks once the touch ends; the progress is in the same units as the control's
            // duration, because refresh sets the bar's maximum to that duration.
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (control != null) {
                    control.seekTo(bar.getProgress());
                }
            }
        });
    }

    /** Puts a new bar with this title into {@code container}, in place of what it held. */
    public static MediaControlView attach(FrameLayout container, String title, String subtitle, Activity activity) {
        // Inflated with the activity as its context; removeAllViews drops whatever the container
        // held before the new bar is added.
        final MediaControlView view = new MediaControlView(activity);
        view.setTitle(title);
        view.setSubtitle(subtitle);
        container.removeAllViews();
        container.addView(view);
        return view;
    }

    public void setMediaPlayerControl(MediaPlayerControl control) {
        this.control = control;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setSubtitle(String text) {
        subtitle.setText(text);
    }

    public void setBuffering(boolean buffering) {
        isBuffering = buffering;
    }

    public void setAudioPrepared(boolean prepared) {
        audioPrepared = prepared;
    }

    /** Shows the control's current state: buffering, playing or paused, position and buffer. */
    public void refresh() {
        buffering.setVisibility(isBuffering ? VISIBLE : GONE);
        final boolean playing = control != null && control.isPlaying();
        playPause.setText(playing ? R.string.media_pause : R.string.media_play);
        // Disabled with no control, or before the audio is marked prepared, even while isPlaying
        // is true.
        playPause.setEnabled(control != null && audioPrepared);
        if (control != null) {
            // A negative duration becomes 0, which makes the bar's maximum 0.
            final long duration = Math.max(0, control.getDuration());
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) Math.max(0, control.getCurrentPosition()));
            // The buffered part scales the duration by the percentage, multiplying before
            // dividing: a duration of 200000 with 25 percent gives 5000000 / 100 = 50000. Dividing
            // first would give 25 / 100 = 0.
            seekBar.setSecondaryProgress((int) (duration * control.getBufferPercentage() / 100));
        }
    }
}
