/*
 * Opens the span's URL when it is clicked. In a FragmentActivity it goes through AppUtil's
 * LinkOpener, which first shows a dialog when the link is external. Any other context uses
 * AppUtil.openLink.
 */
package app.util;

import android.content.Context;
import android.text.style.URLSpan;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Sets an URL span that allows for opening with dialog.
 */
public class ClickableLinkSpan extends URLSpan {

    private boolean external;

    private Context context;

    public ClickableLinkSpan(String url, boolean external, Context context) {
        super(url);
        this.external = external;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {

        // For any context that is not a FragmentActivity, the external flag has no effect.
        if (context instanceof FragmentActivity) {
            AppUtil.LinkOpener opener = AppUtil.LinkOpener.forUrl((FragmentActivity) context, getURL());
            if (this.external) {
                opener.withDialog();
            }

            opener.open();

        } else {
            AppUtil.openLink(context, getURL());
        }
    }
}
