package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import app.util.AppLog;

public class AzimovWebView extends WebView {

    public boolean backNavigationEnabled = true;

    public AzimovWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Navigates back in the web view history on the back key
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page only when there is history and the public flag allows it.
        // Otherwise the key passes on.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && super.canGoBack() && backNavigationEnabled) {
            super.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Logs a NullPointerException thrown by the framework instead of crashing
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // The NPE is caught so that focus changes cannot crash the screen.
        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (NullPointerException e) {
            AppLog.errorWithThrowable("AzimovWebView", "onWindowFocusChanged", e);
        }
    }
}
