package app.screens2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import app.res2.Colors;
import app.res2.ConfigKeys;
import app.res2.IntResIds;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.sync.BackgroundExecutor;
import app.util.AppUtil;

import com.selbero.azimov.model.ThemeResources;

/**
 * Shows an interstitial image, then moves on to the related item on skip or after a timeout.
 */
public class InterstitialImageFragment extends ItemDetailFragment
{
    // incremented for each new timer and when the view goes away; read and written on the UI thread
    private int skipTimerGeneration;

    // scheduleSkipTimer

    private void scheduleSkipTimer() {
        // get configured duration of the interstitial
        int duration = getNav().getInterstitialDuration();
        // use 3s default
        if (duration <= 0) duration = 3;
        // schedule; a timer only acts if no newer timer or view teardown has superseded it
        final int generation = ++skipTimerGeneration;
        BackgroundExecutor.getInstance()
                          .getScheduler()
                          .schedule(() -> onSkipTimerFired(generation), duration, TimeUnit.SECONDS);
    }

    // closeIfVisible

    private void closeIfVisible() {
        // check that fragment is visible
        if (isVisible() && !isRemoving()) {
            // same as clicking skip, open the next item
            openRelatedItem();
        }
    }

    // onSkipTimerFired

    private void onSkipTimerFired(int generation) {
        // The timer fires on a background scheduler, so the generation check, the visibility check
        // and navigation run on the UI thread.
        AppUtil.runOnUiThread(() -> {
            if (generation == skipTimerGeneration) closeIfVisible();
        });
    }

    // --- CALLBACKS ---

    // onDestroyView

    @Override
    public void onDestroyView()
    {
        // a pending timer no longer belongs to a live view
        skipTimerGeneration++;
        super.onDestroyView();
    }

    // onCreateView

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutRes.interstitialImage, container, false);
    }

    // onViewCreated

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        TextView skipButton = (TextView) view.findViewById(ResourceIds.skipButton);
        skipButton.setBackgroundColor(ThemeResources.getColorRes(requireContext(), Colors.skipButtonBackground));
        skipButton.setText(ThemeResources.getString2("interstitial_skip_text"));
        skipButton.setTextSize(ThemeResources.getDimenRes("interstitial_skip_textSize",
                                                       ConfigKeys.skipTextSizeDefault));
        skipButton.setTypeface(null,
                               ThemeResources.getIntegerRes("interstitial_skip_textStyle",
                                                         IntResIds.skipTextStyleDefault));
        skipButton.setTextColor(ThemeResources.getColorRes(requireContext(), Colors.skipButtonText));

        skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // continue to the related feature
                openRelatedItem();
            }
        });
        // hide the skip button if config'd
        if (getNav().isInterstitialHideSkipButton())
        {
            // Hiding the button leaves the timer as the only way forward.
            skipButton.setVisibility(View.GONE);
        }
        ImageView imageView = (ImageView) view.findViewById(ResourceIds.imageView);
        // set the image
        if (item != null)
        {
            // No item leaves the image empty, but the timer is still scheduled.
            imageView.setImageDrawable(ThemeResources.getDrawable(item.getInterstitialFgUrl(), true));
        }
        // schedule the timeout
        scheduleSkipTimer();
    }
}
