package com.urbanairship.webkit;

import android.webkit.WebViewClient;

/**
 * Stand-in for Airship's AirshipWebViewClient: the web view client its pages are shown through;
 * here the platform's WebViewClient.
 */
public class AirshipWebViewClient extends WebViewClient {
}
