/*
 * Shows one Airship Message Center message in a web view, or an empty state when it cannot be
 * shown. onCreateView must run first: it builds the web view and a hidden empty view stacked in a
 * FrameLayout, and the later methods use both. onActivityCreated takes the message id from the
 * status holder and tries the locally cached inbox. If that fails, it fetches messages and retries
 * through onMessagesUpdated. Showing a message records an analytics event, sets the title and
 * marks the message read. The empty state puts back the unread flag when the message was unread
 * before. The web view client turns app-scheme links into Nav events and answers HTTP auth with
 * the inbox user's credentials.
 */
package app.push;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.analytics.AnalyticsComponent;
import components.PushComponent;
import app.push.events.RichPushTappedEvent;
import app.events.Nav;
import app.res2.StringRes;
import app.screens2.BaseFragment;
import app.theme2.ThemeManager;
import app.util.AppLog;
import app.bus.EventBus;

import com.pritelor.core.model.ProductCore;
import com.urbanairship.UAirship;
import com.urbanairship.messagecenter.Message;
import com.urbanairship.messagecenter.MessageCenter;
import com.urbanairship.messagecenter.User;
import com.urbanairship.messagecenter.webkit.MessageWebView;
import com.urbanairship.webkit.AirshipWebViewClient;
import com.selbero.azimov.view.emptyview.EmptyView;
import push.RichPushMessageSpec;

/**
 * Message fragment which displays a Urban Airship Message.
 */
public class MessageFragment extends BaseFragment {

    private static final String TAG = "UrbanAirshipPushMessageFragment";

    // UI
    protected MessageWebView webView;
    /**
     * Shown only through showEmptyState; added to the layout after the web view, so it draws on
     * top of it.
     */
    protected EmptyView emptyView;

    // Message info
    private Message message;
    /**
     * Taken from the status holder's serial in onActivityCreated, and reused by the fetch callback
     * and by log messages.
     */
    private String messageId;
    /**
     * Read state captured before showMessage marks the message read, so showEmptyState can restore
     * unread if loading later fails.
     */
    private Boolean read;

    /**
     * Built in onCreateView; showMessage checks it for null before setting the title.
     */
    private ThemeManager themeManager;
    private PushComponent messageCenterComponent;

    public MessageFragment() {
        // Resolved once per fragment instance; it supplies the empty-state title and message text.
        this.messageCenterComponent = ProductCore.getInstance().getFeature(RichPushMessageSpec.class).createComponent();
    }

    /**
     * Callback for fetchMessages. When the fetch fails, showMessage is skipped by the
     * short-circuit and the empty state shows directly; a successful fetch still ends in the empty
     * state if the id remains absent.
     */
    private void onMessagesUpdated(boolean success) {
        if (!success || !showMessage(messageId)) {
            AppLog.verbose(TAG,
                    "Message with id " + messageId + " could not be found.");
            showEmptyState();
        }
    }

    /**
     * Returns false without side effects when the id is not in the local inbox, so the caller can
     * fetch. Otherwise it tracks, remembers the read state, sets the title, loads and marks the
     * message read, in that order.
     */
    private boolean showMessage(String messageId) {
        message = MessageCenter.shared().getInbox().getMessage(messageId);

        if (message != null) {
            ProductCore
                    .getInstance()
                    .getComponent(AnalyticsComponent.class)
                    .getAnalyticsTrackUseCase()
                    .trackEvent(new RichPushTappedEvent(message.getMessageId(), message.isRead(), message.getSentDate()), event -> event);

            read = message.isRead();

            if (themeManager != null) {
                themeManager.setTitle(message.getTitle());
            }

            // Installs a fresh client before each load, as onCreateView does at creation.
            webView.setWebViewClient(createWebViewClient());
            webView.loadMessage(message);
            // Marked read only after loading starts; a later load error reverses this through
            // showEmptyState.
            message.markRead();

            return true;
        }

        return false;
    }

    private void showEmptyState() {
        webView.setVisibility(View.GONE);

        emptyView.setState(-1);
        emptyView.setVisibility(View.VISIBLE);

        // Reverts only when a message was found and it was unread before this screen opened.
        if (message != null && !read) {
            message.markUnread();
        }
    }

    protected WebViewClient createWebViewClient() {
        return new AirshipWebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only failed requests to the Airship device API host switch to the empty state;
                // failures from other hosts, such as embedded resources, are ignored.
                if (request.getUrl().getHost() != null && request.getUrl().getHost().startsWith("device-api.urbanairship.com")) {
                    AppLog.verbose(TAG, "Error when loading message id " + messageId + " in WebView");
                    showEmptyState();
                }
            }

            // Every HTTP auth challenge is answered with the inbox user's id and password without
            // calling super.
            @SuppressLint("MissingSuperCall")
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                User credentials = MessageCenter.shared().getInbox().getUser();
                handler.proceed(credentials.getId(), credentials.getPassword());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();

                // A URL whose scheme matches the app_scheme string becomes a Nav event and is
                // consumed by returning true; any other URL goes to the Airship client's default
                // handling.
                if (requireContext().getString(StringRes.app_scheme).equals(scheme)) {
                    EventBus.post(new Nav(uri));
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When Airship is neither taking off nor flying, the empty state is shown, but the method
        // does not return here.
        if (!(UAirship.isTakingOff() || UAirship.isFlying())) {
            AppLog.verbose(TAG, "Urban Airship is not taking off and not flying. Can't access inbox.");
            showEmptyState();
        }

        if (getStatusHolder() != null) {
            messageId = getStatusHolder().getSerial();
            // The cached inbox is tried first; a network fetch happens only when the message is
            // missing.
            if (showMessage(messageId)) {
                return;
            }

            // Asynchronous refresh; onMessagesUpdated retries the lookup with the stored
            // messageId.
            MessageCenter.shared().getInbox().fetchMessages(this::onMessagesUpdated);
        } else {
            AppLog.verbose(TAG, "Nav is null.");
            showEmptyState();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears any items so this screen shows no options menu entries.
        if (menu != null) {
            menu.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code from the container's context, so onCreateView expects a non-null
        // container.
        webView = new MessageWebView(container.getContext());
        webView.setWebViewClient(createWebViewClient());
        ViewGroup.LayoutParams webViewParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewParams);

        // The cast requires the host activity to be an AppCompatActivity.
        themeManager = new ThemeManager((AppCompatActivity) getActivity());

        emptyView = new EmptyView(getContext());
        EmptyView.Builder.of(emptyView)
                .title(messageCenterComponent.getEmptyTitle())
                .message(messageCenterComponent.getEmptyMessage())
                .icon(-1)
                .build();

        // Stays hidden until showEmptyState makes it visible.
        emptyView.setVisibility(View.GONE);

        FrameLayout layout = new FrameLayout(container.getContext());
        layout.addView(webView);
        layout.addView(emptyView);

        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle so the WebView pauses its processing with the fragment.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView's processing to match onPause.
        webView.onResume();
    }
}
