package app.screens2;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.selbero.azimov.model.ThemeResources;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

/**
 * Displays a video, either from a remote url or from a bundled raw resource.
 */
public class VideoFragment extends ItemDetailFragment {

    private String videoExtension = ".mp4";

    private VideoView videoView;

    /**
     * A URL ending in ".mp4" (matched case-insensitively) is played as given. Anything else is
     * treated as a raw resource name with the extension removed; for example "intro.MP4" becomes
     * "intro". A null URL throws here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // check if video file
        Uri uri;
        final String url = item.getTargetUrl();
        // check for remote or local video path
        if (url.toLowerCase().endsWith(videoExtension)) {
            uri = Uri.parse(url);
        } else {
            String vidName = ThemeResources.getResourceName(url).replaceFirst("(?i)" + videoExtension, "");
            String packageName = getActivity().getPackageName();
            // getIdentifier returns 0 when no raw resource has that name, so the URI then points
            // at resource 0.
            uri = Uri.parse("android.resource://" + packageName + "/" + getResources().getIdentifier(vidName, "raw", packageName));
        }
        // set the video path in the video view
        videoView.setVideoURI(uri);
        // open the related item when completed
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // video has finished playing
                openRelatedItem();
            }
        });
        // start playing
        videoView.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_video, container, false);
    }

    /**
     * videoView is assigned here, which runs before onActivityCreated uses it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoView = (VideoView) view.findViewById(ResourceIds.video_view);
    }

}
