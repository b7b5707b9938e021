/*
 * Plays a video bundled as a raw resource named by the status holder's target URL. onViewCreated
 * finds the VideoView, builds the resource URI and calls setupVideo. setupVideo attaches a
 * MediaController, shows the loading view until the player is prepared, and chooses a completion
 * listener. Playback is paused in onPause and started in onResume.
 */
package app.screens2;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selbero.azimov.Controller;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

/**
 * Fragment used to show a video
 */
public class VideoFragment2 extends BaseFragment {

    private VideoView videoView;

    private MediaPlayer.OnCompletionListener completionListener;

    private String videoUrl;

    /**
     * getView is null when this runs after the view is gone, and then nothing changes.
     */
    private void setLoadingVisible(boolean visible) {
        View view = getView();
        if (view != null) {
            view.findViewById(ResourceIds.VIDEO_LOADING).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setupVideo() {

        // videoUrl is set only when the status holder has a media path; otherwise there is nothing
        // to play.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        Uri videoUri = Uri.parse(videoUrl);

        // video support.
        MediaController mediaController = new MediaController(videoView.getContext());
        // The controller is anchored to the video view so its playback controls appear over it.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setVideoURI(videoUri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setLoadingVisible(false);
            }
        });

        videoView.requestFocus();
        // The activity is used as the completion listener when it implements the interface; the
        // field is used only otherwise, and only when it is set.
        if (getActivity() instanceof MediaPlayer.OnCompletionListener) {
            videoView.setOnCompletionListener((MediaPlayer.OnCompletionListener) getActivity());
        } else if (completionListener != null) {
            videoView.setOnCompletionListener(completionListener);
        }

        // Loading is shown last, after the prepared listener is attached; onPrepared hides it
        // again.
        setLoadingVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.VIDEO_FRAGMENT, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            // onViewCreated runs before onResume, so when there is a URI it is already set by the
            // time playback starts here.
            videoView.start();
        }
    }

    @Override
    protected boolean shouldRegisterOnCreate() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = (VideoView) view.findViewById(ResourceIds.VIDEO_VIEW);

        if (!TextUtils.isEmpty(getStatusHolder().getTargetUrl())) {
            videoUrl = "android.resource://" + Controller.getAppContext()
                    .getPackageName() + "/raw/" + getStatusHolder().getTargetUrl();
        }

        setupVideo();
    }
}
