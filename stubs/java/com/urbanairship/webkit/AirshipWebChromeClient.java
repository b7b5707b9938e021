package com.urbanairship.webkit;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * Stand-in for Airship's AirshipWebChromeClient: the chrome client of a page shown for an activity;
 * here the platform's WebChromeClient.
 */
public class AirshipWebChromeClient extends WebChromeClient {
    public AirshipWebChromeClient(Activity activity) {
    }
}
