package start;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device's WebView in Robolectric (named in robolectric.properties): Robolectric's own shadow,
 * except that restoring from no saved state restores nothing and answers null, as a device's
 * WebView does (the shadow reads the missing bundle and fails), so a web screen opened afresh
 * (BrowserFragment restores its web view's state from onActivityCreated's bundle) loads its page.
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        return inState == null ? null : super.restoreState(inState);
    }
}
