/*
 * Contract a web view host fulfils: its lifecycle, providers for chrome and web view clients,
 * whether it is enabled, a display timer and a URL resolver.
 */
package app.webview;

import android.webkit.WebChromeClient;

import androidx.lifecycle.Lifecycle;

import app.providers.Provider;
import app.providers.Resolver;

import com.urbanairship.android.layout.reporting.DisplayTimer;
import com.urbanairship.webkit.AirshipWebViewClient;

public interface WebViewHost {
    Lifecycle getLifecycle();

    Provider<WebChromeClient> getChromeClientProvider();

    Provider<AirshipWebViewClient> getWebClientProvider();

    boolean isEnabled();

    DisplayTimer getDisplayTimer();

    Resolver getUrlResolver();
}
