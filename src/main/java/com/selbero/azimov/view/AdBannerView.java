package com.selbero.azimov.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.controller.AdController;

import com.selbero.azimov.model.Syncable;

import java.util.ArrayList;

/**
 * The banner carousel over a list (ScrollHeaderListFragment): an ImageSwitcher through which an
 * AdController rotates the given banners; a click opens the shown banner and tells the listener.
 */
public class AdBannerView extends FrameLayout {

    public interface Listener {
        void onBannerClick(View view);
    }

    private final BannerController controller;

    /** The rotation time is AdController's own (the configured banner seconds). */
    public AdBannerView(Fragment fragment, ArrayList<Syncable> banners, int durationMillis, final Listener listener) {
        super(fragment.getActivity());
        final ImageSwitcher switcher = new ImageSwitcher(getContext());
        switcher.setFactory(() -> {
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            return image;
        });
        addView(switcher, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        controller = new BannerController(switcher);
        controller.ads.addAll(banners);
        switcher.setOnClickListener(view -> {
            Object banner = switcher.getCurrentView().getTag();
            if (banner instanceof Syncable) {
                controller.click((Syncable) banner);
            }
            if (listener != null) {
                listener.onBannerClick(view);
            }
        });
    }

    public void startRotation() {
        controller.startRotation();
    }

    public void resumeRotation() {
        controller.resumeRotation();
    }

    public void stopRotation() {
        controller.stopRotation();
    }

    private static class BannerController extends AdController {
        BannerController(ImageSwitcher switcher) {
            // "empty" loads no page's ads: the view is handed its banners.
            super("empty", switcher, null);
        }

        void click(Syncable banner) {
            onAdClicked(banner);
        }
    }
}
