/*
 * Shows a navigation target in a web view, or hands it to another app or a native video player.
 * restoreState configures the web view and calls loadContent, which picks the url from the Nav
 * object (bundled asset, defaults, cache-resolved url, inline html or a cached page) and loads it.
 * BrowserWebClient then routes link navigations, and BrowserChromeClient drives the progress bar,
 * geolocation prompts and file uploads. An upload runs from onShowFileChooser through a choice
 * dialog, permission requests and a camera or picker activity, and ends in onActivityResult or
 * onChooserCancelled, which answer the stored filePathCallback. Orientation, url, history and
 * scroll position are kept across stops and recreation.
 */
package app.screens2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.webkit.WebViewAssetLoader;

import app.analytics.AnalyticsComponent;
import app.config.AppConfig;
import app.config.MapDefaults;
import app.events.Nav;
import app.permission.BluetoothHelper;
import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.screens.ContentPageScreen;
import app.screens.ExternalWebPageScreen;
import app.screens.ScreenTracker;
import app.screens.WebPageScreen;
import app.sync.AttendeeApi;
import app.sync.BackgroundExecutor;
import snackbar.SnackbarBuilder;
import app.util.ApiSigning;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.ImageLoader;
import app.util.UrlResolver;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Page;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.AzimovWebView;

import io.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

/**
 * Screen for viewing a url in a web view
 */
public class BrowserFragment extends BaseDialogFragment {

    // the web view elements
    protected AzimovWebView webView;
    // the video elements
    private VideoView videoView;
    // the progress element
    private ProgressBar progressBar;

    // the requested orientation
    private boolean landscapeRequested;
    // the scroll position
    private int scrollY = 0;

    // the current url
    protected String currentUrl;

    // the file upload callback
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Single-uri upload callback; onActivityResult and onChooserCancelled answer it with a result
     * or null and then clear it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * File url of the photo the camera intent writes, set in launchFileChooser; onActivityResult
     * returns it when the camera result carries no data uri.
     */
    private String cameraFileUrl;
    /**
     * Content uri of the same capture file, kept so onActivityResult can revoke the uri permission
     * granted to the camera.
     */
    private Uri cameraUri;

    // the state keys
    private String landscapeRequestedKey = "LANDSCAPE_REQUESTED_KEY";
    /**
     * Bundle keys written by onSaveInstanceState and read back in onViewCreated; both sides must
     * use the same keys.
     */
    private String urlKey = "URL_KEY";

    // camera permission
    private BluetoothHelper cameraPermission = new BluetoothHelper(Manifest.permission.CAMERA);
    /**
     * Checked when the user picks the files option; request code 7 brings its result back to
     * onRequestPermissionsResult.
     */
    private BluetoothHelper storagePermission = new BluetoothHelper(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * The asset loader.
     */
    final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
            .addPathHandler("/content/", new WebViewAssetLoader.InternalStoragePathHandler(
                    Controller.getAppContext(), Page.getHtmlCacheDir())
            )
            .build();

    /**
     * The location permission.
     */
    private BluetoothHelper locationPermission = new BluetoothHelper(
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    );


    /**
     * The disposables.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @Override
    public boolean isBusRegisteredOnResume() {
        return true;
    }

    /**
     * Requests focus for the touched view when it is pressed or released.
     *
     * @param view
     * @param event
     * @return
     */
    @SuppressLint("ClickableViewAccessibility")
    private static boolean requestFocusOnTouch(View view, MotionEvent event) {
        // Only press and release give focus; returning false leaves the event unconsumed so the
        // web view still scrolls and handles taps.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
                break;
        }
        return false;
    }

    /**
     * Reloads content once a login completes; this pairs with the force-login branch in
     * restoreState, which shows login instead of loading.
     */
    @Subscribe
    public void onAttendeeLogin(final AttendeeApi.LoginEvent loginEvent) {
        loadContent();
    }

    /**
     * Stops any playing video and restores the toolbar playVideo hid, saves the scroll offset for
     * onPageFinished, resets orientation to sensor when landscape was not requested, and shows the
     * action bar that loadContent may have hidden.
     */
    @Override
    public void onStop() {
        if (videoView != null) {
            videoView.stopPlayback();
            AppUtil.showToolbar(getActivity());
        }

        if (webView != null) {
            scrollY = webView.getScrollY();
        }

        // restore sensor-based orientation
        if (!landscapeRequested) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            landscapeRequested = false;
        }

        // show actionbar
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        super.onStop();
    }

    /**
     * Binds the views, then restores the landscape flag and url that onSaveInstanceState stored,
     * checking each key before reading it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoView = view.findViewById(ResourceIds.videoView);
        webView = view.findViewById(ResourceIds.webView);
        progressBar = view.findViewById(ResourceIds.progressBar);

        view.setBackgroundColor(Color.BLACK);
        webView.setBackgroundColor(getResources().getColor(ResIdsFirst.resIdLowerS1));

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(landscapeRequestedKey)) {
                landscapeRequested = savedInstanceState.getBoolean(landscapeRequestedKey);
            }
            if (savedInstanceState.containsKey(urlKey)) {
                currentUrl = savedInstanceState.getString(urlKey);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(LayoutRes.browserFragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The open-in-browser item is added only when the config flag is on and currentUrl is
        // non-empty.
        if (AppConfig.isOpenInBrowserMenuOptionEnabled() && !TextUtils.isEmpty(currentUrl)) {
            // configure the option for viewing in the browser
            Drawable viewInBrowser = ContextCompat.getDrawable(requireActivity(), ResIdsSecond.resIdUpperQ);
            ThemeResources.applyTint(getSafeContext(), viewInBrowser, ResIdsFirst.resIdLowerD);
            menu.add("View in Browser")
                    .setIcon(viewInBrowser)
                    .setOnMenuItemClickListener(this::onViewInBrowserClick)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    private boolean onViewInBrowserClick(MenuItem item) {
        // Upgrades the url through AppUtil.ensureHttps before handing it to whichever app handles
        // ACTION_VIEW; returning true marks the click handled.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtil.ensureHttps(currentUrl))));
        return true;
    }

    // file chooser stuff
    protected class BrowserChromeClient extends WebChromeClient {

        /**
         * Progress last shown on the bar, starting at 0; used to skip repeated values and to show
         * the bar when loading starts.
         */
        private int lastProgress;

        /**
         * Grants geolocation to the page origin at once unless the permission status is DENIED;
         * otherwise asks the user with a rationale and answers the WebView callback with the
         * result. The third argument true asks WebView to retain the decision for that origin. The
         * subscription joins disposables so onDestroyView can drop it.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

            // if location not enabled, ask user for location
            if (locationPermission.checkLocation(
                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != BluetoothHelper.GrantStatus.DENIED) {
                callback.invoke(origin, true, true);
            } else {
                disposables.add(
                  locationPermission.requestWithRationale(
                          requireActivity(),
                          getString(StringRes.locationPermissionRationale)
                  )
                  .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                  .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                  .subscribe(granted -> {
                      callback.invoke(origin, granted, true);
                  })
                );
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // While not resumed the bar is hidden whatever the progress. Example: updates 0, 30,
            // 30, 100 skip the first 0, show the bar at 30, skip the repeated 30 and hide the bar
            // at 100.
            if (isResumed()) {
                if (newProgress != lastProgress) {
                    if (lastProgress == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (newProgress < 100) {
                        progressBar.setProgress(newProgress);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    lastProgress = newProgress;
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }

        }

        // For Android Version 5.0+
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // Only one chooser callback is kept; an earlier one is answered with null before the
            // new one is stored, and returning true tells WebView the fragment will answer it.
            if (BrowserFragment.this.filePathCallback != null) {
                BrowserFragment.this.filePathCallback.onReceiveValue(null);
                BrowserFragment.this.filePathCallback = null;
            }

            BrowserFragment.this.filePathCallback = filePathCallback;

            showFileChooserDialog();
            return true;
        }
    }

    // handles page loading and url overrides
    protected class BrowserWebClient extends WebViewClient {

        /**
         * Reapplies the scroll offset saved in onStop so the page reopens at the same place; a
         * zero offset needs no scroll.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // restore the scroll position
            if (scrollY != 0) {
                view.scrollTo(0, scrollY);
            }
        }

        /**
         * Requests under the asset loader's /content/ path on its default https domain are served
         * from Page's html cache directory, where cacheContent writes page files; for any other
         * url the loader returns null and WebView loads it normally.
         */
        @TargetApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // use the asset loader
            return assetLoader.shouldInterceptRequest(request.getUrl());
        }

        /**
         * Routes a navigation by the first rule that matches: mailto, video, app scheme, tel, Play
         * Store details, an app that claims the host, then pdf handling. Anything left is loaded
         * here, so every handled path returns true; false is returned only when no activity is
         * attached or it is finishing, including a mailto link seen without an activity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            final Activity a = getActivity();

            // if it's a mailto object then we need to send the email manually
            // we can't do this in the app intent chooser version because it filters the mailto:
            if (MailTo.isMailTo(url)) {
                if (a != null) {
                    final MailTo mailTo = MailTo.parse(url);
                    final Intent i = createEmailIntent(
                            mailTo.getTo(),
                            mailTo.getSubject(),
                            mailTo.getBody(),
                            mailTo.getCc()
                    );
                    a.startActivity(i);
                    view.reload();
                    return true;
                }
            }

            Uri uri = Uri.parse(url);

            final Activity activity = getActivity();

            // if there's no activity, can't do anything
            if (activity == null) {
                return false;
            }

            // finishing up
            if (activity.isFinishing()) {
                return false;
            }

            // check if it's a video url
            if (isVideoUrl(url)) {
                // open the video with navigation
                AppUtil.LinkOpener.forUrl(
                        getActivity(), url
                ).withHideMenu().setNavigation(true).open();
                return true;
            }

            // check if it's a special thing we have to handle internally
            if (getString(StringRes.appScheme).equalsIgnoreCase(uri.getScheme())) {

                // Links in the app's own scheme, such as those cacheContent rewrites, open through
                // AppUtil.LinkOpener instead of the web view.
                AppUtil.LinkOpener.forUrl(
                        getActivity(), url
                ).open();
                return true;

            }

            // handle phone number clicks
            if (url.startsWith("tel:")) {
                AppUtil.dialUri(
                        getActivity(),
                        getString(StringRes.dialChooserTitle),
                        uri
                );
                return true;
            }

            // check if it's a play store url
            if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
                AppUtil.LinkOpener.forUrl(
                        getActivity(), url
                )
                        .withForceInApp()
                        .open();
                return true;
            }

            // if an app handles this link's host, open it in that app instead of loading it
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // GET_RESOLVED_FILTER fills info.filter, and hasDataAuthority is true only when that
            // filter names the link's authority, so a handler that matches by scheme alone does
            // not take the link.
            final ResolveInfo info = activity.getPackageManager().resolveActivity(intent,
                    PackageManager.GET_RESOLVED_FILTER | PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.filter != null && info.filter.hasDataAuthority(uri)) {
                activity.startActivity(intent);
                return true;
            }

            // handle pdf downloading if google drive not enabled
            if (url.contains(".pdf") && !url.contains("drive.google.com/viewerng/viewer?")) {
                if (!AppConfig.isWebviewPdfOpenInGoogleDrive()) {
                    AppUtil.downloadAndOpenPdf(
                            url,
                            getActivity()
                    );
                    return true;
                }

                url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
            }

            // Loading here and returning true keeps WebView from also loading the original,
            // non-upgraded url.
            view.loadUrl(AppUtil.ensureHttps(url));
            return true;
        }
    }

    /**
     * Matches by suffix or scheme only, so an .mp4 url followed by a query string is not treated
     * as video.
     */
    protected boolean isVideoUrl(String url) {
        if (url.endsWith(".m3u8") || url.startsWith("rtsp://") || url.endsWith(".mp4")) {
            return true;
        }
        return false;
    }

    /**
     * Closes the host activity if still attached; loadContent uses it after handing an external
     * link to another app.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void finishActivity() {

        final Activity a = getActivity();
        if (a != null) {
            a.finish();
        }

    }

    /**
     * Configures the web view (custom user agent, both clients, zoom without on-screen controls,
     * JavaScript, DOM storage, cache mode) before any load. It then shows login when the Nav
     * demands it and no sync token exists, or restores the saved history, falling back to
     * loadContent when webView.restoreState returns null because nothing could be restored.
     */
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    protected void restoreState(android.os.Bundle state) {
        webView = (AzimovWebView) getView().findViewById(ResourceIds.webView);
        progressBar = (ProgressBar) getView().findViewById(ResourceIds.progressBar);

        String customUa = AppConfig.getUserAgent();
        if (!TextUtils.isEmpty(customUa)) {
            webView.getSettings().setUserAgentString(customUa);
        }

        webView.setWebViewClient(new BrowserWebClient());
        webView.setWebChromeClient(new BrowserChromeClient());
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(AppConfig.isWebviewViewportEnabled());
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);

        // The cache mode is chosen once here from the network availability at setup time.
        if (AppConfig.isWebviewOfflineCachingForced()) {
            // if there's a network...
            if (ApiSigning.isNetworkAvailable()) {
                // ...use network resources
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                // ...otherwise, prefer cached resources
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }

        webView.setOnTouchListener(BrowserFragment::requestFocusOnTouch);

        // allow download listener
        webView.setDownloadListener(BrowserFragment::onDownloadStart);

        // kick off the loading activity
        Nav nav = readNavigation();
        if (nav != null && nav.isForceLogin() && !AttendeeApi.getInstance().hasSyncToken()) {
            // now we should show the login page
            AttendeeApi.getInstance().ensureLogin(getActivity(), null);
        } else if (webView.restoreState(state) == null) {
            loadContent();
        }
    }

    private static void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
        AppLog.verbose("WebView_F", "url: " + url + "\nmimetype: " + mimetype);
    }

    /**
     * WebView calls belong on the UI thread, which is why cacheContent posts this through
     * AppUtil.runOnUiThread.
     */
    private void loadPage(final String url) {
        this.webView.loadUrl(url);
    }

    /**
     * Write the page to the cache.
     *
     * @param page
     * @param f
     * @param assetUrl
     */
    private void cacheContent(final Page page, final File f, final String assetUrl) {

        // write the content (with replacements!) to the cache so that it can be loaded as an asset
        final String content = page.getContent();

        // Runs on the background executor; null content writes no file and loads nothing.
        if (content != null) {

            // The pattern matches a quote followed by three slashes, so href="///page" becomes
            // href="<app scheme>:///page", sending such links to the app-scheme branch of
            // shouldOverrideUrlLoading.
            final String updatedContent = content.replaceAll(
                    "\"\\/\\/\\/",
                    "\"" + getString(StringRes.appScheme) + ":///"
            );

            // The sink is closed on both paths, attaching any close failure to the original error
            // as suppressed; the page loads only after a successful close, and an IOException is
            // only logged, so nothing loads.
            try {
                BufferedSink sink = Okio.buffer(Okio.sink(f));
                try {
                    sink.writeUtf8(updatedContent);
                } catch (Throwable throwable) {
                    if (sink != null) {
                        try {
                            sink.close();
                        } catch (Throwable ex) {
                            throwable.addSuppressed(ex);
                        }
                    }
                    throw throwable;
                }
                sink.close();
                AppUtil.runOnUiThread(() -> loadPage(assetUrl));
            } catch (IOException io) {
                AppLog.verbose("WebView_F", io.getMessage());
            }
        }

    }

    /**
     * Restores the web view and toolbar and dismisses the loading dialog; returning false reports
     * the error as not handled here.
     */
    private boolean onVideoError(final ProgressDialog progressDialog, MediaPlayer mediaPlayer, int what, int extra) {
        webView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        progressDialog.dismiss();

        AppUtil.showToolbar(getActivity());
        return false;
    }

    /**
     * Dismisses the loading dialog and starts playback once the media is prepared.
     */
    private static void onVideoPrepared(ProgressDialog progressDialog, MediaPlayer m) {
        progressDialog.dismiss();
        m.start();
    }

    /**
     * Play a video.
     *
     * @param uri
     */
    protected void playVideo(final Uri uri) {
        // Swaps the web view for the video view and shows an indeterminate progress dialog that
        // stays until the prepared or error listener dismisses it; onStop stops playback and shows
        // the toolbar again.
        AppUtil.hideToolbar(getActivity());

        webView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);

        videoView.setVideoURI(uri);
        MediaController mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        final ProgressDialog pd = ProgressDialog.show(
                getActivity(),
                getString(StringRes.videoLoadingTitle),
                getString(StringRes.videoLoadingMessage),
                true
        );

        videoView.setOnErrorListener((mediaPlayer, what, extra) -> onVideoError(pd, mediaPlayer, what, extra));
        videoView.setOnPreparedListener(m -> onVideoPrepared(pd, m));
    }

    /**
     * Load content into the view.
     */
    protected void loadContent() {

        // get the navigation object
        Nav nav = readNavigation();

        // invalid nav object
        if (nav == null) {
            return;
        }

        // the activity
        final Activity a = getActivity();

        if (a == null) {
            return;
        }

        // External links are tracked, resolved and sent to another app, trying the fallback url
        // when nothing handles the target. If no app is found even then, a snackbar is shown and
        // the method carries on to load the target in this web view.
        if (nav.isOpenExternally()) {
            ProductCore.getInstance().getComponent(AnalyticsComponent.class)
                    .getAnalyticsTrackUseCase()
                    .trackEvent(new ExternalLinkClickEvent(nav), event -> event);

            // try to resolve all internal urls
            final Context context = Controller.getAppContext();
            // The same cache-backed resolver turns both the target and the fallback into final
            // urls before the intent queries.
            final UrlResolver urlResolver = ProductCore.getInstance().createCache();
            final String url = urlResolver.resolveUrl(context, nav.getTargetUrl());

            final Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // if not available and we have a fallback url, then resolve instead
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(i, 0);
            final String fallback = nav.getFallbackUrl();

            if (resolveInfo.size() == 0 && AppUtil.hasText(fallback)) {
                i.setData(Uri.parse(urlResolver.resolveUrl(context, fallback)));
            }

            resolveInfo = packageManager.queryIntentActivities(i, 0);
            if (resolveInfo.size() > 0) {
                startActivity(i);
                // Returning here skips all web view loading after the hand-off.
                AppUtil.runOnUiThread(this::finishActivity);
                return;
            } else {
                SnackbarBuilder.create()
                        .message(StringRes.noAppToOpenLink)
                        .show();
            }
        }

        // Hides both the action bar and the toolbar view; onStop shows the action bar again and
        // onPause the toolbar.
        if (nav.isHideActionbar() && (a instanceof AppCompatActivity)) {
            ActionBar actionBar = ((AppCompatActivity) a).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            View toolbar = a.findViewById(ResourceIds.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }

        // The flag prevents repeating the orientation request on reloads and is saved across
        // recreation.
        if (nav.isForceLandscape() && (!landscapeRequested)) {
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            landscapeRequested = true;
        }

        // get the url to load
        currentUrl = nav.getTargetUrl();

        // see if we should replace it with an included asset
        // if we were given an asset...
        String bi = nav.getBundleFilename();
        if (!TextUtils.isEmpty(bi)) {

            try {
                // check to see if it exists
                String files[] = getResources().getAssets().list("html");

                if (files != null && Arrays.asList(files).contains(bi + ".html")) {
                    currentUrl = "file:///android_asset/html/" + bi + ".html";
                }
            } catch (IOException io) {
                AppLog.verbose("WebView_F", io.getMessage());
            }
        }

        // An empty url falls back to the default url, then to the fallback url; if both are empty
        // the inline html or cached-page branch below runs.
        if (TextUtils.isEmpty(currentUrl)) {
            currentUrl = MapDefaults.getDefaultUrl();
        }

        if (TextUtils.isEmpty(currentUrl)) {
            currentUrl = MapDefaults.getFallbackUrl();
        }

        // load the url
        if (!TextUtils.isEmpty(currentUrl)) {

            // override with cache content resolution
            currentUrl = ProductCore.getInstance().createCache().resolveUrl(getSafeContext(), currentUrl);

            // pdf urls are wrapped for the Drive viewer only when that option is on; otherwise
            // they load as they are.
            if (currentUrl.contains(".pdf")) {

                if (AppConfig.isWebviewPdfOpenInGoogleDrive()) {
                    currentUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + currentUrl;
                }
            }

            // For twitter...we need to load a mobile version & then we can open them up.
            if (currentUrl.contains("twitter.com")) {
                // replace the url with the twitter version
                String tUrl = nav.getTargetUrl();
                if (tUrl.contains("twitter.com")) {
                    // not sure why, but we get urls like twitter.com//#!/... with double slashes
                    // we want the single slashed version
                    tUrl = "https://mobile.twitter.com/" + tUrl.substring(tUrl.indexOf("twitter.com") + 11);
                    if (tUrl.contains("//#!/")) {
                        tUrl = tUrl.replace("//#!/", "/");
                    }

                    // replace the user agent--twitter will allow us to redirect if we're using a
                    // user agent for a feature phone.
                    WebSettings settings = webView.getSettings();
                    // The user agent set here stays on the web view for later loads on this
                    // screen.
                    settings.setUserAgentString(
                            "Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17"
                    );
                }

                // no post data for twitter (we might get an issue with dynamic nav having post
                // data set)
                loadUrlWithPostData(tUrl, null);
            } else if (isVideoUrl(currentUrl)) {

                // Video urls skip the web view and play in the VideoView.
                playVideo(Uri.parse(currentUrl));

            } else {
                // The Nav's back setting is copied to the AzimovWebView before the load; any POST
                // data turns the load into a POST through loadUrlWithPostData.
                webView.backNavigationEnabled = nav.canGoBack();
                // use any POST data from the nav object
                String postData = nav.getPostData();
                loadUrlWithPostData(currentUrl, postData);
            }
        } else {
            // With no url at all, inline html is shown with the asset folder as base so relative
            // links resolve to bundled assets; otherwise a page id above -1 selects a cached
            // content page.
            if (!TextUtils.isEmpty(nav.getHtml())) {
                // if we have an html, use it as the base.
                String html = nav.getHtml();
                // display a web page made without a base
                webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
            } else if (nav.getPage() > -1) {

                // get the page id
                long pageId = nav.getPage();
                // now we know the page to show! woo!
                final Page page = new Page(pageId);

                // check if the page exists on the device
                File f = page.getHtmlFile();

                // the url of the asset
                final String assetUrl = "https://appassets.androidplatform.net/content/" + pageId + ".html";

                // A missing cache file is written off the UI thread by cacheContent, which loads
                // the asset url when done; an existing file loads at once through the asset
                // loader.
                if (!f.exists()) {
                    // write the page to the cache in the background
                    BackgroundExecutor.getInstance().execute(() -> {
                        cacheContent(page, f, assetUrl);
                    });
                } else {
                    webView.loadUrl(assetUrl);
                }
            }
        }
    }

    /**
     * Create a new email intent.
     *
     * @param email
     * @param subject
     * @param message
     * @return
     */
    protected Intent createEmailIntent(String email, String subject, String message, String cc) {
        // ACTION_SEND with type message/rfc822 targets email apps; EXTRA_EMAIL and EXTRA_CC take
        // arrays, and a null cc leaves the CC extra null.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.putExtra(
                Intent.EXTRA_EMAIL,
                new String[]{// the recipient
                        email
                }
        );
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});

        emailIntent.setType("message/rfc822");

        return emailIntent;
    }

    /**
     * A convenience method to trigger the loading of a url.
     *
     * @param url
     */
    public void loadUrlWithPostData(String url, String postData) {
        // Every url goes through ensureHttps first; non-empty post data is sent as a POST body in
        // the platform default charset, while null or empty data means a plain GET load.
        String nurl = AppUtil.ensureHttps(url);

        // if there's post data, then use post data
        if (postData != null && postData.length() != 0) {
            // post the url
            webView.postUrl(nurl, postData.getBytes());
        } else {
            webView.loadUrl(nurl);
        }
    }

    /**
     * Picks the tracked screen type in priority order: external link, then content page when the
     * page id is above -1, else plain web page; onResume calls this on each resume.
     */
    protected void trackScreen() {
        Nav nav = getNav();
        if (nav != null) {
            ScreenTracker.trackSecondary(
                    nav.isOpenExternally() ? new ExternalWebPageScreen(nav) :
                            (nav.getPage() > -1 ? new ContentPageScreen(nav, new Page(nav.getPage())) :
                                    new WebPageScreen(nav)
                            )
            );
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // 13242 is the camera capture started by launchFileChooser and 1 is the file picker
        // started by ImageLoader.startFilePicker; other codes are ignored. The capture uri
        // permission is revoked whenever result data is present.
        if (requestCode == 13242 || requestCode == 1) {
            if (intent != null) {
                AppUtil.revokeUriPermission(intent, cameraUri);
            }
            // A non-OK result answers null, which WebView takes as a cancelled choice; an OK
            // result uses the returned data uri or, when none comes back, the saved capture file
            // url. Clearing the callback afterwards means it is answered once.
            if (filePathCallback != null) {
                Uri[] results = null;

                // ActivityResult.RESULT_OK
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null && intent.getData() != null) {
                        results = new Uri[]{Uri.parse(intent.getDataString())};
                    } else {
                        // camera does some interesting stuff and we don't get results. In this case
                        // we need to use the camera uri that was saved from the start activity.
                        if (cameraFileUrl != null) {
                            results = new Uri[]{Uri.parse(cameraFileUrl)};
                        }
                    }
                }

                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            } else if (uploadMessage != null) {
                Uri result = null;

                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null && intent.getData() != null) {
                        result = Uri.parse(intent.getDataString());
                    } else {
                        // camera does some interesting stuff and we don't get results. In this case
                        // we need to use the camera uri that was saved from the start activity.
                        if (cameraFileUrl != null) {
                            result = Uri.parse(cameraFileUrl);
                        }
                    }
                }

                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    /**
     * On success records both forms of the capture file before starting the camera: the content
     * uri for the later revoke and a file: url for the result. On failure the capture error is
     * shown in a snackbar.
     */
    private void launchFileChooser() {
        ImageLoader.CaptureResult captureResult = ImageLoader.createCaptureIntent(
                requireContext(),
                getString(StringRes.cameraCaptureLabel)
        );

        if (captureResult.intent != null && captureResult.file != null) {
            cameraUri = AppUtil.getFileUri(Controller.getAppContext(), captureResult.file);
            cameraFileUrl = "file:" + captureResult.file.getAbsolutePath();
            // start the capture activity
            startActivityForResult(captureResult.intent, 13242);
        } else {
            SnackbarBuilder.create()
                    .message(captureResult.error)
                    .show();
        }
    }

    // show the file chooser dialog
    private void showFileChooserDialog() {

        // The order matters: index 0 is camera, 1 files and 2 cancel, matching the cases in
        // onChooserOptionSelected.
        final String[] choices = new String[]{
                getString(StringRes.chooserOptionCamera),
                getString(StringRes.chooserOptionFiles),
                getString(StringRes.chooserOptionCancel)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(StringRes.chooserTitle)
                .setItems(choices, (dialog, which) -> onChooserOptionSelected(dialog, which))
                .setOnCancelListener(dialog -> onChooserCancelled(dialog));
        builder.show();
    }

    /**
     * Each option checks its permission first, and request codes 8 and 7 bring the answer to
     * onRequestPermissionsResult. Cancel calls dialog.cancel(), which fires onChooserCancelled so
     * the pending callback is answered.
     */
    private void onChooserOptionSelected(DialogInterface dialog, int i) {
        switch (i) {
            case 0:
                if (!cameraPermission.isAllGranted()) {
                    cameraPermission.requestResource(
                            StringRes.cameraPermissionRationale,
                            this,
                            8
                    );
                } else {
                    launchFileChooser();
                }
                break;
            case 1:
                if (!storagePermission.isAllGranted()) {
                    storagePermission.requestResource(
                            StringRes.storagePermissionRationale,
                            this,
                            7
                    );
                } else {
                    // start the intent
                    ImageLoader.startFilePicker(
                            this,
                            1
                    );
                }
                break;
            default:
                dialog.cancel();
                break;
        }
    }

    /**
     * Answers any pending upload callbacks with null so WebView can open a chooser again, then
     * clears them.
     */
    private void onChooserCancelled(DialogInterface dialog) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }

        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    // add permission request handling
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On grant the action from onChooserOptionSelected runs: camera capture for 8, file picker
        // with request code 1 for 7; a denial asks again under the same code.
        switch (requestCode) {
            case 8: {
                if (cameraPermission.allResultsGranted(grantResults)) {
                    launchFileChooser();
                } else {
                    // now recursively call this until they grant the permission OR until they cancel
                    cameraPermission.requestResource(StringRes.cameraPermissionRationale, this, 8);
                }
                break;
            }
            case 7: {
                if (storagePermission.allResultsGranted(grantResults)) {
                    // start the intent
                    ImageLoader.startFilePicker(this, 1);
                } else {
                    storagePermission.requestResource(
                            StringRes.storagePermissionRationale,
                            this,
                            7
                    );
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The web view resumes with the fragment before the screen is tracked.
        webView.onResume();

        trackScreen();
    }

    @Override
    public void onPause() {
        // Brings back the toolbar view that loadContent hides for hide-actionbar navigations, then
        // pauses the web view.
        Activity a = getActivity();
        if (a != null) {
            View t = a.findViewById(ResourceIds.toolbar);
            if (t != null) {
                t.setVisibility(View.VISIBLE);
            }
        }
        webView.onPause();
        super.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys match those read in onViewCreated; webView.saveState adds the page history to
        // the same bundle.
        outState.putBoolean(landscapeRequestedKey, landscapeRequested);
        outState.putString(urlKey, currentUrl);

        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Disposes pending location-permission subscriptions so their callbacks do not run after
        // the view is gone.
        super.onDestroyView();

        // cleanup!
        disposables.clear();
    }
}
