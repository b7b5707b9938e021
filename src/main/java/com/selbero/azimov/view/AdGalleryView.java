/*
 * Shows a list of Syncable banners one at a time in a ViewFlipper, loading each banner's bitmap
 * lazily and flipping on an RxJava interval. The constructor loads banner 0. Each timer tick calls
 * showNextBanner, which advances the position with wrap-around. It then either asks the next
 * banner to sync its bitmap or, once every banner has a child view, just flips. A loaded bitmap
 * goes onto an ImageView whose tag is the banner position, so clicks and view events map back to
 * the banner. The timer starts on attach and when a bitmap arrives for a multi-banner list, and is
 * disposed on detach.
 */
package com.selbero.azimov.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsComponent;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.Syncable;
import com.selbero.azimov.model.ThemeResources;

import app.config.AppConfig;

import controller.BannerClickEvent;
import controller.BannerViewEvent;

import app.ui.details.FragmentHost;

import app.game.GameApi;
import app.game.TrackingEvent;

import app.res2.ResIdsFirst;

import app.analytics2.EventTracker;

import app.model.types.FragmentMode;

import app.util.AppLog;
import app.util.AppUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdGalleryView extends ViewFlipper
{
    /**
     * default animation duration.
     **/
    private long animationDuration = 500;

    /**
     * index of current banner.
     **/
    protected int previousPosition = -1;
    /**
     * Starts at -1 so the first showNextBanner lands on 0; previousPosition keeps the prior value
     * so runFlipAnimation can tell forward moves from wrap-around.
     */
    protected int currentPosition = -1;

    /**
     * collection of banners to display.
     **/
    protected List<Syncable> banners;

    /**
     * the timer that used to display banners 1 by 1.
     **/
    protected long period;
    /**
     * Starts already disposed so the first startTimer call passes its isDisposed check and
     * subscribes.
     */
    private Disposable timer = Disposables.disposed();

    /**
     * the activity that the adGalleryView is being displayed in.
     **/
    private final androidx.fragment.app.FragmentActivity activity;

    /**
     * Called only when the bitmap shown is for position 0, so once per load of the first banner.
     */
    private OnBannerChangeListener listener;
    
    /**
     * Both fit flags are computed once from the activity and fragment mode and passed to every
     * banner's sync call.
     */
    private final boolean fitHeight;
    private final boolean fitWidth;
    /**
     * Receives BannerViewEvent and BannerClickEvent objects; despite the name, it only tracks
     * events here.
     */
    private final EventTracker imageLoader;
    
    /**
     * Sets the listener after the three-argument constructor has already started loading banner 0;
     * a bitmap that arrives first goes through showBitmap with a null listener and is not
     * reported.
     */
    public AdGalleryView(final Fragment fragment, List<Syncable> banners, long period, OnBannerChangeListener listener)
    {
        this(fragment, banners, period);
        this.listener = listener;
       
    }

    public AdGalleryView(final Fragment fragment, List<Syncable> banners, long period)
    {
        // The fragment must already be attached, since both the superclass and the activity field
        // use getActivity().
        super(fragment.getActivity());
        this.activity = fragment.getActivity();
        this.banners = banners;
        this.period = period;
        
        // Fragments that are not a FragmentHost fall back to INDEPENDENT when choosing the fit
        // flags.
        FragmentMode options = FragmentMode.INDEPENDENT;
        
        if (fragment instanceof FragmentHost) {
        	options = ((FragmentHost)fragment).getOptions();
        }
        
        fitWidth = AppUtil.isPortraitSinglePane(activity, options);
        fitHeight = AppUtil.isTabletNotMasterDetail(activity, options);
        
        AnalyticsComponent component = ProductCore.getInstance().getComponent(AnalyticsComponent.class);
        imageLoader = component.getAnalyticsTrackUseCase();
        // display the first ad as the frame is being built
        if (banners.size() >0)
        {
            // Moves currentPosition from -1 to 0 and starts syncing banner 0; an empty list leaves
            // the gallery blank and the timer is never started.
            showNextBanner();
        }
    }

    /**
     * Slides in from one parent width to the right (x 1.0) to its resting place (x 0) over
     * animationDuration ms, speeding up as it goes.
     */
    private Animation createInAnimation()
    {
        TranslateAnimation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        inAnimation.setDuration(animationDuration);
        inAnimation.setInterpolator(new AccelerateInterpolator());

        return inAnimation;
    }

    /**
     * Children are added in position order, so child index equals banner position. When no child
     * exists yet for currentPosition, a new ImageView is appended and tagged with that position
     * for the click listener.
     */
    protected ImageView getCurrentBannerImageView()
    {
        ImageView imageView = null;

        if (currentPosition >= getChildCount())
        {
            imageView = new ResizableImageView(getContext(), null);
            imageView.setBackgroundColor(ThemeResources.getColorRes(getContext(), ResIdsFirst.bannerBackground));
            imageView.setOnClickListener(bannerClickListener);
            imageView.setTag(Integer.valueOf(currentPosition));
            addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        else
        {
            imageView = (ImageView) getChildAt(currentPosition);
        }

        return imageView;
    }

    /**
     * Slides the outgoing child from x 0 to one parent width to the left (x -1.0), matching the
     * in-animation so the two move together.
     */
    private Animation createOutAnimation()
    {
        TranslateAnimation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        outAnimation.setDuration(animationDuration);
        outAnimation.setInterpolator(new AccelerateInterpolator());

        return outAnimation;
    }

    /**
     * Called by the banner's sync callback, possibly off the main thread; a null bitmap is ignored
     * and the slot is retried on a later tick.
     */
    private void onBannerLoaded(final String url, final Bitmap bitmap, final boolean fromCache)
    {
        if (bitmap != null)
        {
            AppUtil.runOnUiThread(new Runnable()
            {

                public void run()
                {
                    showBitmap(bitmap);
                }

            });
        }
    }
    
    /**
     * Runs on the UI thread. For more than one banner it ensures the timer runs and animates from
     * the previous child to this new one.
     */
    private void showBitmap(final Bitmap bitmap)
    {
        getCurrentBannerImageView().setImageBitmap(bitmap);
        if (banners.size() > 1)
        {
            startFlipping();
            runFlipAnimation();
        }
        
        if (listener != null && currentPosition == 0) {
            listener.onChanged(this);
        }
    }
    

    /**
     * With 3 banners the positions go 0, 1, 2, 0. previousPosition 2 and currentPosition 0 makes
     * runFlipAnimation jump back with setDisplayedChild(0).
     */
    protected void showNextBanner()
    {
        previousPosition = currentPosition;
        currentPosition++;

        if (currentPosition >= banners.size())
        {
            currentPosition = 0;
        }

        // Once every banner has a child view, no further syncs happen and ticks only flip.
        if (getChildCount() == banners.size())
        {
            // A single banner is never flipped.
            if (banners.size()>1)
            {
                startFlipping();
                runFlipAnimation();
            }
        }
        else
        {
            Syncable banner = banners.get(currentPosition);
            // The bitmap arrives asynchronously through onBannerLoaded; until then the flipper
            // keeps showing the previous child.
            banner.sync(activity, fitWidth, fitHeight, (url, bitmap, fromInternet) -> onBannerLoaded(url, bitmap, fromInternet));
        }

    }

    /**
     * Used as the interval's error handler; after an error the subscription ends and no more ticks
     * arrive until startTimer runs again.
     */
    private static void logError(Throwable t) throws Exception {
    	AppLog.verbose("AdGallery", t.getMessage());
    }
    
    private void onTick(Long t) throws Exception {
    	showNextBanner();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Restarts the timer that onDetachedFromWindow disposed; startTimer itself ignores the
        // call when a timer is already running.
        if (banners.size() >= 2)
        {
            startFlipping();
        }
    }
    
    private final OnClickListener bannerClickListener = new OnClickListener()
    {

        public void onClick(final View v)
        {
            // The tag set in getCurrentBannerImageView is the banner position, so the banner
            // clicked is looked up directly.
            int position = (Integer) v.getTag();

            Syncable banner = banners.get(position);
            String url = banner.getKey();
            
            // The click is tracked even when the banner has no key to open.
            imageLoader.trackEvent(new BannerClickEvent(banner), payload -> payload);
            
            // The banner key is used as the link. Only a non-empty key logs BANNER_CLICK with the
            // banner's serial and opens the link.
            if (!TextUtils.isEmpty(url))
            {
            	HashMap<String, Object> data = new HashMap<>();
            	data.put("serial", banner.getSerial());
            	GameApi.getInstance().postWithData(TrackingEvent.BANNER_CLICK, data);
            	
                AppUtil.LinkOpener.forUrl(activity, url).open();
            }
        }
    };
    
    @Override
    protected void onDetachedFromWindow()
    {
        // Disposed before the superclass call so no tick reaches a detached view.
        timer.dispose();
        try
        {
            super.onDetachedFromWindow();
        }
        catch (Exception ex)
        {
            // If the superclass detach throws, ViewFlipper's own stopFlipping is called instead.
            stopFlipping();
        }
    }
    
    public void stopTimer() {
        timer.dispose();
    }

    /**
     * Overrides ViewFlipper's own auto-flip so that flipping is driven only by the Rx timer in
     * startTimer.
     */
    public void startFlipping()
    {
        startTimer();
    }
    
    protected void runFlipAnimation() {
        // Nothing animates on the first banner (previous -1) or when the position did not change.
        if (previousPosition != -1 && previousPosition != currentPosition)
        {
            if (AppConfig.isWhatsOnBannerSliding()) {
                setInAnimation(createInAnimation());
                setOutAnimation(createOutAnimation());
            }
            
            // A forward move shows the next child; a wrap-around from the last banner jumps
            // straight to child 0.
            if (previousPosition < currentPosition) {
                showNext();
            } else {
                setDisplayedChild(0);
            }
            
            // A view event is tracked only after an actual flip, not for the banner shown when the
            // gallery first loads.
            trackBannerView();
            
        }
        
    }
    
    public void startTimer() {
        // The isDisposed check keeps repeated calls from stacking subscriptions; single-banner
        // lists never get a timer.
        if (timer.isDisposed() && banners.size() > 1) {
            final long interval = period;
            
            final AdGalleryView gallery = this;
            // Ticks every period milliseconds, first after one period; the counter is produced on
            // the computation scheduler and delivered on the main thread, where onTick advances
            // the banner.
            timer = Observable.interval(interval, interval, TimeUnit.MILLISECONDS)
                   .subscribeOn(Schedulers.computation())
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribe(tick -> gallery.onTick(tick), error -> logError(error));
        }
    }
    
    public void trackBannerView() {
        // Guards against tracking before any banner has been selected (position -1).
        if (currentPosition >= 0)
        {
            Syncable banner = banners.get(currentPosition);
            imageLoader.trackEvent(new BannerViewEvent(banner), payload -> payload);
        }
    }
    
    /**
     * Receives the gallery itself, not the ImageView the parameter name suggests.
     */
    public interface OnBannerChangeListener {
        void onChanged(View imageView);
    }
}
