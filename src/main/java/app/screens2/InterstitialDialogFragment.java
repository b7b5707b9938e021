/*
 * Shows a full-screen interstitial image with an optional skip button. It reports impressions and
 * clicks to an analytics tracker, and asks the host to close it when there is nothing to show or
 * the user skips. onCreate sets the dialog style and fetches the tracker, and onViewCreated finds
 * the views, hides the container and lays the dialog out behind the system bars. Each onResume
 * runs loadAd, which builds the background drawable on an io thread and then, back on the main
 * thread, either reveals the container or dismisses. onPause cancels a pending load, and
 * onDestroyView drops the image.
 */
package app.screens2;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;

import java.lang.ref.WeakReference;

import app.analytics.AnalyticsComponent;

import app.analytics2.EventTracker;
import app.config.AppConfig;
import app.config.MapDefaults;
import app.config.SemanticStrings;
import app.game.GameApi;
import app.game.TrackingEvent;
import app.res2.ConfigKeys;
import app.res2.IntResIds;
import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResourceIds;
import app.res2.ResourceStyles;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.ImageLoader;

/**
 * An interstitial dialog that shows an image
 */
public class InterstitialDialogFragment extends DialogFragment
{

    /**
     * Listens for this dialog to be dismissed
     */
    public interface DismissListener
    {
        /**
         * Called when the dialog wants its host to close it: after a skip tap, or when no image
         * could be shown.
         */
        void dismiss();
    }

    /**
     * The image
     */
    private ImageView imageView;

    /**
     * Styled, wired and made visible only by setupSkipButton, and only when AppConfig enables the
     * skip button.
     */
    private TextView skipButton;

    /**
     * Set to GONE in onViewCreated and made visible only once showImage has a drawable, so no
     * empty frame appears while the image loads.
     */
    private RelativeLayout container;

    private Bitmap blurredBitmap;

    /**
     * Starts as an empty reference, so get() returns null and dismiss requests are dropped unless
     * onAttach found a host implementing DismissListener; held weakly so the fragment keeps no
     * strong reference to its host.
     */
    private WeakReference<DismissListener> listener = new WeakReference<>(null);

    /**
     * Holds the image-loading subscription; cleared in onPause so a load still running cannot
     * reach showImage after the fragment pauses, while the container stays usable for the next
     * onResume.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Fetched in onCreate from the analytics component and used for both the impression event in
     * showImage and the click event in onImageClick.
     */
    private EventTracker adRequest;

    /**
     * Loads the interstitial
     */
    private void loadAd()
    {
        // Runs on every onResume, so the image is rebuilt and the listeners are reattached each
        // time the dialog comes back after onPause cancelled any earlier load.
        loadImage();
        setupSkipButton();

        // Get url from MapDefaults
        String url = MapDefaults.getInterstitialUrl();

        // Listen for tapping on the image
        imageView.setOnClickListener((view) -> onImageClick(url, view));
    }

    /**
     * Creates the background drawable
     *
     * @param screen The screen size
     * @return A drawable to use as interstitial background
     */
    private Drawable createBackground(ImageLoader.Size screen)
    {
        // Runs on an io scheduler thread (see loadImage), so it reads only the application context
        // and resources and returns a drawable instead of touching views.
        Context applicationContext = Controller.getAppContext();

        // Set image using drawable (use bitmap if possible)
        Bitmap interstitialImage = null;

        Resources res = applicationContext.getResources();

        // In landscape the landscape image is tried first; in portrait, or when that yields null,
        // the portrait image is used; when both are null the default drawable is looked up by
        // resource name instead.
        if (res.getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Try landscape bitmap
            interstitialImage = MapDefaults.getLandscapeImage(screen.getWidth(),
                    screen.getHeight());
        }

        // Fall back to the portrait image
        if (interstitialImage == null)
        {
            interstitialImage = MapDefaults.getPortraitImage(screen.getWidth(),
                    screen.getHeight());
        }

        if (interstitialImage == null)
        {
            // Default interstitial image
            String name = MapDefaults.getDefaultImageName();

            return ResourceHelper.getDrawableByName(applicationContext, name);
        }
        else
        {
            // Wrapping the bitmap with the application Resources gives the drawable that display's
            // density.
            Drawable image = new BitmapDrawable(res, interstitialImage);

            return image;
        }
    }

    /**
     * Handles a tap on the image
     */
    private void onImageClick(String url, View view)
    {
        // Handle ad press
        if (AppUtil.hasText(url))
        {
            // The link is opened and the click posted to GameApi only when the url has text; the
            // tracker below records the click either way, even for an empty url.
            AppUtil.openLink(getActivity(), url);

            GameApi.getInstance().post(TrackingEvent.INTERSTITIAL_CLICK);
        }

        // Track ad press
        adRequest.trackEvent(new AdInterstitialClickEvent(url), InterstitialDialogFragment::identityRequest);
    }

    /**
     * Error consumer for the image load; it only logs the message at verbose level, and showImage
     * is not called, so the container stays hidden.
     */
    private static void logError(Throwable e) throws Exception
    {
        String msg = e.getMessage();

        AppLog.verbose("InterstitialDialogFragment", msg);
    }

    /**
     * Handle interstitial dismissal
     */
    private void onSkipClick(View view)
    {
        // Does nothing when no host listener was attached or the host has been collected.
        DismissListener dismissListener = listener.get();

        if (dismissListener != null)
        {
            // Dismiss interstitial
            dismissListener.dismiss();
        }
    }

    private void loadImage()
    {
        // These may be zero if the view has not been laid out yet; in that case the full screen
        // size is used, so the image is always requested at a non-zero size.
        int width = imageView.getWidth();
        int height = imageView.getHeight();

        // Screen size not measured - default to screen width/height
        if (width == 0 || height == 0)
        {
            width = ImageLoader.getScreenWidth(Controller.getAppContext());
            height = ImageLoader.getScreenHeight(Controller.getAppContext());
        }

        // createBackground runs on the io scheduler because subscribeOn affects the whole upstream
        // chain regardless of where it appears; observeOn moves showImage and logError back to the
        // main thread.
        ImageLoader.Size screen = new ImageLoader.Size(width, height);

        // Create the background drawable
        disposables.add(io.reactivex.Observable.just(screen)
                .map(this::createBackground)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::showImage, InterstitialDialogFragment::logError));
    }

    private void showImage(Drawable image)
    {
        // A null drawable or image view ends the interstitial through the host listener instead of
        // leaving an empty dialog; the impression is tracked only when an image is actually set.
        if (imageView != null && image != null)
        {
            imageView.setImageDrawable(image);
            container.setVisibility(View.VISIBLE);

            // Ad view
            adRequest.trackEvent(new AdInterstitialImpressionEvent(), InterstitialDialogFragment::identityAd);
        }
        else
        {
            // Nothing to show, dismiss
            DismissListener dismissListener = listener.get();

            if (dismissListener != null)
            {
                dismissListener.dismiss();
            }
        }

    }

    private void setupSkipButton()
    {
        // When disabled, the button keeps whatever the layout defines and gets no click handler.
        if (AppConfig.isInterstitialSkipButtonEnabled())
        {
            Context applicationContext = requireContext().getApplicationContext();

            // Set the styles and semantics of the skip button
            skipButton.setBackgroundColor(ThemeResources.getColorRes(applicationContext, ResIdsFirst.interstitialSkipBackground));
            skipButton.setText(SemanticStrings.getInterstitialSkipButtonTitle());
            skipButton.setTextSize(ThemeResources.getDimenRes("interstitial_skip_textSize", ConfigKeys.interstitialSkipTextSize));
            skipButton.setTypeface(null, ThemeResources.getIntegerRes("interstitial_skip_textStyle", IntResIds.interstitialSkipTextStyle));
            skipButton.setTextColor(ThemeResources.getColorRes(applicationContext, ResIdsFirst.interstitialSkipTextColor));

            // The alignment is a theme integer passed to addRule as a RelativeLayout verb; it is
            // applied only when the button's parent uses RelativeLayout params, otherwise the
            // layout's own placement stays.
            ViewGroup.LayoutParams layoutParams = skipButton.getLayoutParams();

            // Align the button as configured
            if (layoutParams instanceof RelativeLayout.LayoutParams)
            {
                ((RelativeLayout.LayoutParams) layoutParams).addRule(ThemeResources.getIntegerRes("interstitial_skip_textAlign", IntResIds.interstitialSkipTextAlign));
            }

            // Handle skip button clicks
            skipButton.setOnClickListener((v) -> onSkipClick(v));

            // Show the button
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Only a host context implementing DismissListener is kept; otherwise listener remains the
        // empty reference.
        if (context instanceof DismissListener)
        {
            listener = new WeakReference<DismissListener>((DismissListener) context);
        }
    }

    /**
     * The no-title style with the interstitial theme is set here, before the dialog is created,
     * which setStyle requires.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Dialog style
        setStyle(DialogFragment.STYLE_NO_TITLE, ResourceStyles.interstitialTheme);

        // Create new tracker
        adRequest = ProductCore.getInstance().getComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate layout dynamically
        return inflater.inflate(LayoutRes.interstitialDialog, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Clearing the image when the view hierarchy is torn down keeps the drawable from being
        // held until the fragment itself is destroyed.
        if (imageView != null)
        {
            // Unload image from dialog to save up some memory
            imageView.setImageBitmap(null);
        }

        if (blurredBitmap != null && !blurredBitmap.isRecycled())
        {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        disposables.clear();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        loadAd();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Find image view
        container = view.findViewById(ResourceIds.interstitialContainer);
        // The image and skip views are looked up inside the container, so the layout must nest
        // them under it.
        imageView = container.findViewById(ResourceIds.interstitialImage);
        skipButton = container.findViewById(ResourceIds.interstitialSkip);

        // Set visibility
        container.setVisibility(View.GONE);

        // Full screen mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            Dialog dialog = getDialog();

            if (dialog != null)
            {
                Window window = dialog.getWindow();

                if (window != null)
                {
                    window.setDecorFitsSystemWindows(false);
                }
            }
        }
        else
        {
            // API 30 and newer tell the window not to fit system windows; older versions get the
            // same effect by setting layout-stable and layout-fullscreen flags on the container.
            container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Passed to trackEvent with the event; it returns its argument unchanged, as identityAd does
     * for impressions.
     */
    private static AdInterstitialClickEvent identityRequest(AdInterstitialClickEvent identityRequest)
    {
        return identityRequest;
    }

    private static AdInterstitialImpressionEvent identityAd(AdInterstitialImpressionEvent event)
    {
        return event;
    }
}
