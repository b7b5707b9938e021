/*
 * Supplies what a web view host needs from one activity: its lifecycle, providers for chrome and
 * web view clients, a URL resolver, a display timer and an enabled flag, all fixed at
 * construction. The chrome client provider builds an AirshipWebChromeClient tied to the activity.
 * A null web client provider or resolver argument is replaced by a default, while the display
 * timer is kept as given, even when null.
 */
package app.webview;

import android.webkit.WebChromeClient;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import app.providers.Provider;
import app.providers.Resolver;

import com.urbanairship.android.layout.reporting.DisplayTimer;
import com.urbanairship.webkit.AirshipWebChromeClient;
import com.urbanairship.webkit.AirshipWebViewClient;

public class DefaultWebViewHost implements WebViewHost {
    private final ComponentActivity activity;
    private final Provider<WebChromeClient> chromeClientProvider;
    private final Provider<AirshipWebViewClient> webClientProvider;
    private final Resolver urlResolver;
    private final DisplayTimer displayTimer;

    private final boolean enabled;

    public DefaultWebViewHost(ComponentActivity activity, Provider<AirshipWebViewClient> webClientProvider, Resolver urlResolver, DisplayTimer displayTimer, boolean enabled) {
        this.activity = activity;
        // Each call of this provider builds a fresh chrome client bound to the activity instead of
        // reusing one.
        this.chromeClientProvider = () -> createChromeClient(activity);
        // A null provider falls back to building a new AirshipWebViewClient on each call.
        this.webClientProvider = webClientProvider != null ? webClientProvider : AirshipWebViewClient::new;
        // A null resolver is swapped for resolveUrl below.
        this.urlResolver = urlResolver != null ? urlResolver : DefaultWebViewHost::resolveUrl;
        this.displayTimer = displayTimer;
        this.enabled = enabled;
    }

    private static WebChromeClient createChromeClient(ComponentActivity activity) {
        return new AirshipWebChromeClient(activity);
    }

    @Override
    public Lifecycle getLifecycle() {
        // The host's lifecycle is the activity's own, so it starts and ends with that activity.
        return this.activity.getLifecycle();
    }

    @Override
    public Provider<WebChromeClient> getChromeClientProvider() {
        return chromeClientProvider;
    }

    @Override
    public Provider<AirshipWebViewClient> getWebClientProvider() {
        return webClientProvider;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public DisplayTimer getDisplayTimer() {
        return displayTimer;
    }

    @Override
    public Resolver getUrlResolver() {
        return this.urlResolver;
    }

    // Default resolver: resolves nothing.
    private static String resolveUrl(String s) {
        return null;
    }
}
