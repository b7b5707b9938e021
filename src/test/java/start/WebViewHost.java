package start;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's WebView (Robolectric's ShadowWebView) as a device's: restoring from no saved state
 * restores nothing and answers null (Chromium's WebView checks for null), where the shadow reads
 * the null bundle. Named in robolectric.properties, so the app's screens run on it everywhere.
 */
@Implements(WebView.class)
public class WebViewHost extends ShadowWebView {

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        return inState == null ? null : super.restoreState(inState);
    }
}
