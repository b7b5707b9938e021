package app.screens2;

import android.database.Cursor;

import androidx.loader.content.Loader;

import app.events.Nav;

import adapters.RowAdapter;

import app.model.types.FragmentMode;

/**
 * Base for lists fed by a single cursor through adapter2; it reports master mode and never handles
 * paging itself.
 */
public abstract class CursorListFragment extends ScrollHeaderListFragment {

    protected RowAdapter adapter2;
    protected int selectedIndex = -1;

    /**
     * adapter2 keeps its cursor while the activity is finishing.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (adapter2 != null) {
                adapter2.swapCursor(null);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (this.adapter2 != null) {
            // Swap the new cursor in.  (The framework will take care of closing the
            // old cursor once we return.)
            this.adapter2.swapCursor(cursor);
        }

        // start rendering content
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }

        super.onLoadFinished(loader, cursor);
    }

    @Override
    public CharSequence getTitle() {
        Nav nav = getNav();
        return nav != null ? nav.getTitle() : "";
    }

    @Override
    public FragmentMode getOptions() {
        return FragmentMode.MASTER;
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

}
