/*
 * Routes a Nav message to the action its path names. postWithOptions first registers any
 * comma-separated push tags, drops tag-only messages and alerts without text, then handles email,
 * feedback, favorite and alert messages directly. Everything else becomes a login redirect, a tabs
 * navigation, a video check, or a call to dispatchPost. dispatchPost posts a TabsAction on the
 * EventBus when the message has a fragment class and otherwise hands its URL to the
 * RouterComponent, whose result callback shows a snackbar for errors.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import actions.TabsAction;
import app.alerts.ShareAction;
import app.bus.EventBus;
import app.events.ModelUpdater;
import app.events.Nav;
import messages.MessageView;
import snackbar.SnackbarBuilder;
import app.push.tags.PushTagService;
import app.push3.PushModule;
import app.res2.StringRes;
import app.router.RouterComponent;
import app.routing.EventKind;
import app.screens2.AboutFragment;
import app.sync.AttendeeApi;
import data.RoutingContext;
import notification.BackgroundNotifier;

/**
 * Dispatches navigation messages.
 */
public class ReplaceInfoUtil {

    public static void refreshModel(DataObject object) {
        object.submitLoad();
    }

    public static void post(Nav message) {
        postWithOptions(message, false);
    }

    private static kotlin.Unit showErrorIfNeeded(RoutingContext event) {
        // Used as the router's result callback; only ERROR-category results show the long
        // snackbar.
        if (event.getKind() == EventKind.Category.ERROR) {
            SnackbarBuilder.create().message(StringRes.SNACKBAR_MESSAGE).duration(MessageView.ToastDuration.LONG).show();
        }

        return null;
    }

    private static void dispatchPost(Nav message, boolean clearHistory){
        if (message.hasFragmentClass()) {
            TabsAction navAction = new TabsAction(message);
            if (clearHistory) {
                navAction.clearHistory();
            }
            // Interstitial image and video screens are the only paths marked full screen.
            if ("/interstitial_image".equals(message.getPath()) || "/interstitial_video".equals(message.getPath())) {
                navAction.setFullScreen();
            }
            EventBus.post(navAction);
        } else {
            // The router gets an empty option map on every call.
            HashMap<String, Object> launcherOptions = new HashMap<>();
            final RouterComponent router = ProductCore.getInstance().getComponent(RouterComponent.class);
            router.routeUrl(message.urlString(true), launcherOptions, ReplaceInfoUtil::showErrorIfNeeded);
        }
    }

    public static void postWithOptions(Nav message, boolean clearHistory) {
        AppLog.info("ReplaceInfoUtil","Posting " + message.toString());

        if (!TextUtils.isEmpty(message.getUaTags())) {
            final PushTagService service = ProductCore.getInstance().getComponent(PushModule.class).getOptionalService();
            if (service != null) {
                // Tags are split on commas without trimming, so "a, b" yields "a" and " b"; a
                // string of only commas such as ",," splits to an empty array, which the next
                // check skips.
                final HashSet<String> aliasTags = new HashSet<>(Arrays.asList(message.getUaTags().split(",")));
                if (aliasTags.isEmpty() == false) {
                    service.addTags(aliasTags);
                }
            }
        }


        // Tag-only messages, whether by their own path or their alert nav's, and alerts with no
        // text stop here, after their tags were added above.
        if ("/tag_urban_airship".equals(message.getPath())
                || (message.getAlertNav() != null && "/tag_urban_airship".equals(message.getAlertNav().getPath()))
                || ("/alert".equals(message.getPath()) && TextUtils.isEmpty(message.getAlertMessage()))) {
            return;
        }

        if ("/email".equals(message.getPath())) {
            Context context = Controller.getAppContext();
            AppUtil.sendEmail(
                    context,
                    new String[] {message.getEmailRecipient()},
                    message.getEmailSubject(),
                    message.getEmailBody(),
                    null,
                    context.getString(StringRes.SEND_EMAIL));
        } else if ("/feedback_eventbase".equals(message.getPath())) {
            AboutFragment.sendFeedback(Controller.getAppContext());
        } else if ("/favorite".equals(message.getPath())) {
            (new ModelUpdater()).updateModel(message);
        } else if (!TextUtils.isEmpty(message.getAlertMessage())) {
            // Any message with alert text reaches this point unless its path matched an earlier
            // branch; the override flag picks an in-app EventBus post over a system notification.
            final ShareAction shareAction = new ShareAction(message);
            if (AppUtil.getOverrideFlag()) {
                EventBus.post(shareAction);
            } else {
                (new BackgroundNotifier()).showNotification(message);
            }
        }
        else {
            // Without a sync token a forced-login message is replaced by a /login nav carrying its
            // redirect URI; the original message is not dispatched.
            if (message.isForceLogin() && !AttendeeApi.getInstance().hasSyncToken()) {
                Nav loginNav = new Nav("/login");
                loginNav.setRedirect(message.getRedirectUri());
                EventBus.post(new TabsAction(loginNav));
            }
            else if ("/tabs".equals(message.getPath())) {
                TabsAction navAction = new TabsAction(message);
                // Tab switches are posted without animation.
                navAction.setAnimated(false);
                if (clearHistory) {
                    navAction.clearHistory();
                }
                EventBus.post(navAction);
            }
            else if ("/video".equals(message.getPath()) && !TextUtils.isEmpty(message.getTargetUrl())) {
                // play the bundled raw video if it exists, otherwise open the target as a web page
                String filename = message.getTargetUrl();
                URI streamingUri = URI.create("android.resource://" + Controller.getAppContext().getPackageName() + "/raw/" + filename);
                File video = null;
                try {
                    // File(URI) accepts only file: URIs, so this normally throws and leaves video
                    // null; the raw resource lookup below decides whether the video is played.
                    video = new File(streamingUri);
                } catch (Exception ignore) {
                    // not a local file
                }
                // getIdentifier returns 0 when no raw resource has that name, so the target URL
                // must be the bare resource name to count as bundled.
                if ((video != null && video.exists()) || Controller.getAppContext().getResources().getIdentifier(filename, "raw", Controller.getAppContext().getPackageName()) != 0) {
                    dispatchPost(message, clearHistory);
                } else {
                    // fall back to a web nav message
                    Nav nav = new Nav("/web");
                    // The same string becomes the web target, so it opens as a URL.
                    nav.setTargetUrl(filename);
                    dispatchPost(nav, clearHistory);
                }
            }
            else {
                dispatchPost(message, clearHistory);
            }
        }
    }

    /**
     * Instance form of postWithOptions for callers that hold an object.
     */
    public void postMessage(Nav message, boolean clearHistory) {
        postWithOptions(message, clearHistory);
    }
}
