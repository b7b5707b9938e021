/*
 * Rotates advertising banners for one page inside an ImageSwitcher and records impressions and
 * clicks. The constructor queries the banner serials for the page on an IO thread, and setAds
 * stores them on the main thread and installs the view factory. startRotation runs a timer whose
 * ticks, while the visibility flag is false and ads exist, advance the index, load that banner's
 * bitmap in the background and show it with slide animations. pauseRotation, resumeRotation and
 * stopRotation drive the shared flag, and stopRotation also disposes the timer and pending work.
 */
package app.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.core.util.Pair;

import app.analytics2.Event;
import app.analytics2.EventTracker;
import app.analytics.AnalyticsComponent;
import app.config.AppConfig;
import app.config.MapDefaults;
import app.game.GameApi;
import app.game.TrackingEvent;
import app.res2.AnimationIds;
import app.res2.BoolResIds;
import app.ui.details.IntCallback;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.CursorUtil;
import app.util.FileCache;
import app.util.SqlQuery;
import app.util.SqliteDB;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.AdvertisingBanner;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseAccess;
import com.selbero.azimov.model.Syncable;
import com.selbero.azimov.view.ResizableImageView;

import controller.BannerClickEvent;
import controller.BannerViewEvent;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.subjects.BehaviorSubject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.SQLException;

public class AdController {

    private static final String TAG = "AdController";

    /**
     * Held weakly so this controller does not keep the height listener alive; the layout callback
     * checks for null before reporting.
     */
    protected WeakReference<IntCallback> listenerRef = new WeakReference<>(null);
    protected final ImageSwitcher switcher;

    /**
     * Replaced as a whole by setAds and read on every tick; while it is empty, ticks do nothing.
     */
    public ArrayList<Syncable> ads = new ArrayList<>();
    private ViewSwitcher.ViewFactory viewFactory;
    /**
     * Position of the last ad chosen; advanceAd increments before reading, so the ad at this index
     * is passed over on the first tick.
     */
    private int adIndex = 0;
    /**
     * Kept apart from disposables so scheduleRotation can replace the timer without touching the
     * ad query.
     */
    private Disposable rotationTimer = null;
    /**
     * Holds the ad query subscription; clear() cancels it and leaves the container usable for
     * later adds.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True between startRotation and stopRotation; it gates pause and resume and stops a second
     * start from stacking timers.
     */
    private boolean running = false;
    /**
     * True means hidden or paused. It starts false, so the very first timer tick already has a
     * value to combine with.
     */
    private BehaviorSubject<Boolean> visibilitySubject = BehaviorSubject.createDefault(false);
    private final EventTracker adRepo;
    protected final Context context;


    /**
     * Starts the ad query at once; if startRotation runs before the banners arrive, hasAds drops
     * the ticks until setAds has filled the list.
     */
    public AdController(String pageName, ImageSwitcher imageSwitcher, IntCallback heightListener) {
        context = Controller.getAppContext();
        switcher = imageSwitcher;
        listenerRef = new WeakReference<>(heightListener);

        adRepo = ProductCore.getInstance().getComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase();
        subscribeAds(pageName);
        hideOnFadeOut();
    }

    /**
     * Clears the pause flag so the next tick shows an ad again; once rotation has been stopped
     * this does nothing, because running is false.
     */
    public void resumeRotation() {
        if (running) {
            visibilitySubject.onNext(false);
        }
    }

    public void pauseRotation() {
        if (running) {
            visibilitySubject.onNext(true);
        }
    }

    /**
     * The flag is cleared before the running check, so a call while already running acts like a
     * resume. The tick period is slide duration plus dwell time: with a 1 s animation and 5 s
     * rotation the timer fires every 6000 ms, and each banner rests about 5 s after sliding in.
     */
    public void startRotation() {
        visibilitySubject.onNext(false);
        if (!running) {
            running = true;
            long duration = TimeUnit.SECONDS.toMillis(AppConfig.getWhatsOnBannerAnimationSec());

            if (switcher != null) {
                // Keeps the first banner from sliding in.
                switcher.setAnimateFirstView(false);
                switcher.setInAnimation(createSlideInAnimation(duration));
                switcher.setOutAnimation(createSlideOutAnimation(duration));
            }
            scheduleRotation(duration + TimeUnit.SECONDS.toMillis(MapDefaults.getBannerRotationSec()));
        }
    }

    public void stopRotation() {
        visibilitySubject.onNext(true);
        if (running) {
            running = false;
            if (switcher != null) {
                switcher.setInAnimation(null);
                switcher.setOutAnimation(null);
            }
            if (rotationTimer != null) {
                rotationTimer.dispose();
            }
            // Also cancels an ad query that has not finished, so setAds will not run for it.
            disposables.clear();
        }
    }

    /**
     * Blank page names and "empty" are filtered out and complete without calling setAds, leaving
     * ads empty and no view factory set. Query errors only reach the verbose log.
     */
    public void subscribeAds(String pageName) {
        disposables.add(Maybe.just(pageName)
                .filter(this::isUsableLink)
                .map(this::queryAdsForPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setAds, AdController::logLoadError)
        );
    }

    /**
     * The click is tracked even when the banner has no link to open.
     */
    protected final void onAdClicked(Syncable sync) {
        String bannerLink = sync.getKey();
        if (AppUtil.hasText(bannerLink)) {
            AppUtil.openLink(context, bannerLink);
            GameApi.getInstance().post(TrackingEvent.BANNER_CLICK);
        }
        trackClick(sync);
    }

    /**
     * Fetches the banner image for the current orientation and device type through the banner's
     * own sync. The inner observable always completes in the callback but emits only when a bitmap
     * arrived and the subscriber is still there, so a missing image makes that tick show nothing.
     */
    private void loadBitmap(Syncable sync, ObservableEmitter<Pair<Syncable, Bitmap>> emitter) throws Exception {
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean showOnPhone = context.getResources().getBoolean(BoolResIds.show_on_phone);
        sync.sync(context, isLandscape, showOnPhone, new FileCache.BitmapCallback() {
            @Override
            public void onBitmap(String url, Bitmap bitmap, boolean changed) {
                if (!emitter.isDisposed() && bitmap != null) {
                    emitter.onNext(new Pair<>(sync, bitmap));
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Any earlier timer is disposed so only one rotation runs. The first tick fires at once; each
     * tick is paired with the latest visibility flag, dropped when hidden or when no ads exist,
     * mapped to the next ad, and its bitmap is loaded on an IO thread. concatMap finishes one load
     * before starting the next, so banners appear in order.
     */
    private void scheduleRotation(long milliseconds) {
        if (rotationTimer != null) {
            rotationTimer.dispose();
        }

        rotationTimer = Observable.interval(0, milliseconds, TimeUnit.MILLISECONDS)
                .withLatestFrom(visibilitySubject, AdController::keepFlag)
                .filter(AdController::negate)
                .filter(this::hasAds)
                .map(this::nextAdOnTick)
                .observeOn(Schedulers.io())
                .concatMap(this::loadAdBitmap)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAd, AdController::logSubscribeError)
        ;
    }

    private static boolean negate(Boolean val) throws Exception {
        return !val;
    }

    private static Event passThroughImpression(Event event) {
        return event;
    }

    private static Event passThroughClick(Event event) {
        return event;
    }

    private static Boolean keepFlag(Long aLong, Boolean aBoolean) throws Exception {
        return aBoolean;
    }

    /**
     * The tick value is ignored; this only checks the size so advanceAd never reads from an empty
     * list.
     */
    private boolean hasAds(Boolean check) throws Exception {
        return ads.size() > 0;
    }

    private Syncable nextAdOnTick(Boolean aBoolean) throws Exception {
        // Advance the ad index
        return advanceAd();
    }

    private Observable<Pair<Syncable, Bitmap>> loadAdBitmap(Syncable advert) {
        return Observable.create(emitter -> loadBitmap(advert, emitter));
    }

    /**
     * With fewer than two ads rotation stops before the image is set, which also removes the slide
     * animations, so a single banner appears once without moving and the timer ends. The tag goes
     * on the next view because setImageDrawable fills that view and then shows it, and its click
     * listener reads the tag.
     */
    private void showAd(Pair<Syncable, Bitmap> advertBitmap) throws Exception {
        if (ads.size() < 2) {
            stopRotation();
        }
        switcher.getNextView().setTag(advertBitmap.first);
        BitmapDrawable image = new BitmapDrawable(context.getResources(), advertBitmap.second);
        switcher.setImageDrawable(image);
        trackImpression(advertBitmap.first);
    }

    private static void logSubscribeError(Throwable throwable) throws Exception {
        AppLog.verbose(TAG, throwable.getMessage());
    }

    /**
     * Slides the current banner off to the left by the parent's full width. When it ends,
     * getNextView returns the view that just left, and its drawable is cleared so the old bitmap
     * is released.
     */
    private Animation createSlideOutAnimation(long duration) {
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                View view = switcher.getNextView();
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    /**
     * Rejects blank names and the word "empty" in any letter case, which is the default orEmpty
     * produces.
     */
    private boolean isUsableLink(String pageLink) {
        return AppUtil.hasText(pageLink) && !"empty".equalsIgnoreCase(pageLink);
    }

    /**
     * For the "events" page with no link table or no link rows, every banner is used; otherwise
     * only banners linked to this page are returned. Rows follow sort_order when the link table
     * has that column, else serial. SQLite LIKE without wildcards matches "banner" ignoring ASCII
     * case.
     */
    private ArrayList<Syncable> queryAdsForPage(String page) {

        ArrayList<Syncable> adverts;
        if ("events".equalsIgnoreCase(page) &&
                (!SqliteDB.tableExists(DatabaseAccess.getDatabaseWrapper(), "advertising_links")
                        || DataObject.isTableEmpty("advertising_links"))) {
            adverts = loadBannerAds();
        } else {
            adverts = queryAds(SqliteDB.fieldExistsOn(DatabaseAccess.getDatabaseWrapper(), "advertising_links", "sort_order") ?
                    "SELECT serial FROM advertising_banners  JOIN advertising_links ON serial = serial_ref AND page = ? WHERE ad_type LIKE ? " +
                            "ORDER BY advertising_links.sort_order" :
                    "SELECT serial FROM advertising_banners  JOIN advertising_links ON serial = serial_ref AND page = ? WHERE ad_type LIKE ? " +
                            "ORDER BY serial", new String[]{page, "banner"});
        }
        return adverts;
    }

    private void trackClick(Syncable sync) {
        BannerClickEvent impressionEvent = new BannerClickEvent(sync);
        adRepo.trackEvent(impressionEvent, AdController::passThroughClick);
    }

    private void trackImpression(Syncable sync) {
        BannerViewEvent impressionEvent = new BannerViewEvent(sync);
        adRepo.trackEvent(impressionEvent, AdController::passThroughImpression);
    }

    /**
     * Increment, then wrap: with three ads and adIndex 2 the calls return ads[0], ads[1], ads[2],
     * ads[0].
     */
    private Syncable advanceAd() {
        adIndex++;

        // Start from the first ad again
        if (adIndex >= ads.size()) {
            adIndex = 0;
        }

        return ads.get(adIndex);
    }

    /**
     * Example: "Events" gives "events"; null gives "empty".
     */
    public static String orEmpty(String value) {
        return lowerOrDefault(value, "empty");
    }

    /**
     * Builds one AdvertisingBanner per row from the serial in column 0. A missing database wrapper
     * gives an empty list; an SQLException is logged and the banners read so far are returned. The
     * cursor is closed in every case.
     */
    private ArrayList<Syncable> queryAds(String sql, String[] args) {
        ArrayList<Syncable> adverts = new ArrayList<>();
        Cursor cursor = null;
        try {
            SqliteDB wrapper = DatabaseAccess.getDatabaseWrapper();
            if (wrapper != null) {
                cursor = wrapper.rawQueryArgs(sql, args);
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    adverts.add(new AdvertisingBanner(cursor.getInt(0)));
                }
            }
        } catch (SQLException e) {
            AppLog.error(TAG, e.toString());
        } finally {
            CursorUtil.closeQuietly(cursor);
        }

        return adverts;
    }

    /**
     * Queries all banners of type "banner", ordered by sort_order when advertising_banners has
     * that column, else by serial.
     */
    private ArrayList<Syncable> loadBannerAds() {
        SqlQuery.Builder builder = new SqlQuery.Builder()
                .table("advertising_banners")
                .appendWithArgs("ad_type LIKE ?1", "banner");

        if (SqliteDB.fieldExistsOn(DatabaseAccess.getDatabaseWrapper(), "advertising_banners", "sort_order")) {
            builder.orderBy("sort_order");
        } else {
            builder.orderBy("serial");
        }
        SqlQuery q = builder.build();
        return queryAds(q.getSql(), q.getArgs());
    }

    /**
     * Uses the same duration as the outgoing slide, so both banners move together.
     */
    private Animation createSlideInAnimation(long duration) {
        // Animation for slide banner in
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    private void hideOnFadeOut() {
        Animation fadeOut = AnimationUtils.loadAnimation(Controller.getAppContext(), AnimationIds.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switcher.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * With randomized start enabled, adIndex becomes a value in 0..count-1; since advanceAd
     * increments first, a random 0 shows the second ad first. The switcher only gets its views
     * once banners are known.
     */
    private void setAds(ArrayList<Syncable> adverts) throws Exception {
        ads = adverts;
        int adCount = adverts.size();
        if (adCount > 0 && AppConfig.isAdBannerStartingPositionRandomized()) {
            Random r = new Random();
            adIndex = r.nextInt(adCount);
        }
        ensureViewFactory();
    }

    /**
     * Returns the lowercased query when it has text, otherwise the lowercased default, otherwise
     * "".
     */
    public static String lowerOrDefault(String query, String defValue) {
        return !TextUtils.isEmpty(query) ?
                query.toLowerCase() :
                !TextUtils.isEmpty(defValue) ? defValue.toLowerCase() : "";
    }

    private static void logLoadError(Throwable throwable) throws Exception {
        AppLog.verbose(TAG, throwable.getMessage());
    }

    /**
     * Runs once; later setAds calls keep the existing factory. Each view caps its height at 100
     * dp, fills the parent's width and passes clicks to onAdClicked only when its tag holds a
     * banner.
     */
    private void ensureViewFactory() {
        // Now set the view factory
        if (viewFactory == null) {
            viewFactory = new ViewSwitcher.ViewFactory() {
                private int maxHeight = AppUtil.dpToPx(100);

                @Override
                public View makeView() {
                    ResizableImageView imageView = new ResizableImageView(context, null);
                    imageView.setMaxHeight(maxHeight);
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Object tag = v.getTag();
                            if (tag instanceof Syncable) {
                                onAdClicked((Syncable) tag);
                            }
                        }
                    });
                    return imageView;
                }
            };

            switcher.setFactory(viewFactory);
            // Reports height to the weak listener only after a layout with a positive bottom that
            // changed the height: going from 0 to 180 px reports 180, and a relayout still at 180
            // reports nothing.
            switcher.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (bottom > 0) {
                        int newHeight = bottom - top;

                        if (newHeight != oldBottom - oldTop) {
                            IntCallback listener = listenerRef.get();
                            if (listener != null) {
                                listener.onResult(newHeight);
                            }
                        }
                    }
                }
            });
        }
    }

}
