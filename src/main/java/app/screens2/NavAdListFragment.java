/*
 * Supplies the ad-list presenter created in onCreate: a TagListPresenter bound to this fragment's
 * loader manager and an EventTag built from the status holder's serial.
 */
package app.screens2;

import androidx.loader.app.LoaderManager;

import app.controller.TagListPresenter;
import app.events.EventTag;
import app.ui.details.BottomBarHost;

public class NavAdListFragment extends AdListFragment2 {

    @Override
    protected BottomBarHost createPresenter() {
        BottomBarHost o;

        String serial = getStatusHolder().getSerial();
        o = new TagListPresenter(
                LoaderManager.getInstance(this),
                new EventTag(serial), this);

        return o;
    }
}
