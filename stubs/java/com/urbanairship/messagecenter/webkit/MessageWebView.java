package com.urbanairship.messagecenter.webkit;

import android.content.Context;
import android.text.Html;
import android.webkit.WebView;

import com.urbanairship.messagecenter.Message;
import com.urbanairship.push.PushMessage;

/**
 * Stand-in for Airship's MessageWebView: shows a rich push message; with no Airship server to
 * load its page from, the page is the message's title and alert.
 */
public class MessageWebView extends WebView {

    public MessageWebView(Context context) {
        super(context);
    }

    public void loadMessage(Message message) {
        String alert = message.getExtras().getString(PushMessage.EXTRA_ALERT, "");
        String page = "<html><body><h3>" + Html.escapeHtml(message.getTitle() == null ? "" : message.getTitle())
                + "</h3><p>" + Html.escapeHtml(alert) + "</p></body></html>";
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }
}
