/*
 * Lists events for one feedback tab, completed or pending, through loader 0. The tab comes from
 * the fragment arguments and defaults to pending; it decides which event serials FeedbackStore
 * returns for the query and which empty message shows. The loader restarts on every resume and on
 * each FeedbackSql bus event, so the list follows changes to stored feedback. Tapping a row loads
 * the event for its id.
 */
package app.screens2;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.Event;

import io.Subscribe;

import java.util.List;

import app.config.AppConfig;
import app.config.SemanticStrings;

import app.engagement.FeedbackStore;

import app.res2.StringRes;

import adapters.EventCursorAdapter;

public class FeedbackListFragment extends CursorListFragment {

    private FeedbackTabsFragment.FeedbackTab tabType;
    /**
     * Protected so subclasses can swap the row handler; createAdapter reads it, so any change must
     * happen before setupListView.
     */
    protected View.OnClickListener itemClickListener = FeedbackListFragment::onRowClick;

    private static void onRowClick(View view) {
        long id = EventCursorAdapter.tagToId(view);
        // Tags that give an id of 0 or less are ignored.
        if (id > 0) {
            new Event(id).submitLoad();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loader, Bundle config) {
        if (loader == 0) {
            return createLoader();
        }
        return null;
    }

    @Override
    protected void setupListView() {
        super.setupListView();

        EventCursorAdapter adapter = createAdapter();
        adapter.setShowFavorite(AppConfig.isPendingFeedbackFavoriteIconShown());
        this.adapter2 = adapter;

        ((EventCursorAdapter) adapter2).setGroupByTime(true);
        this.adapter.addAdapter(this.adapter2);

        // Hidden until the loader delivers; CursorListFragment.onLoadFinished shows it again.
        setListShown(false);
    }

    protected EventCursorAdapter createAdapter() {
        return ProductCore.getInstance().createCursorViewAdapter(getActivity(), null, itemClickListener);
    }

    protected Loader<Cursor> createLoader() {
        // The flag is true only on the completed tab, so each tab queries its own set of serials.
        List<Long> serials = FeedbackStore.findSerialsByAnswer(getTabType() == FeedbackTabsFragment.FeedbackTab.COMPLETED);
        return Event.querySerials(getAppContext(), serials);
    }

    protected FeedbackTabsFragment.FeedbackTab getTabType() {
        // Read once and cached; missing arguments or a missing key give PENDING.
        if (tabType == null) {
            if (getArguments() != null &&
                    getArguments().containsKey("FeedbackViewPager_Fragment.KEY_TAB_TYPE")) {
                tabType = (FeedbackTabsFragment.FeedbackTab) getArguments().getSerializable("FeedbackViewPager_Fragment.KEY_TAB_TYPE");
            } else {
                tabType = FeedbackTabsFragment.FeedbackTab.PENDING;
            }
        }

        return tabType;
    }

    @Override
    public String getEmptyMessage() {
        return getTabType() == FeedbackTabsFragment.FeedbackTab.COMPLETED ? getString(StringRes.noCompletedFeedback) : getString(
                StringRes.noPendingFeedback);
    }

    @Override
    public CharSequence getTitle() {
        return SemanticStrings.getTitleListFeedback();
    }

    @Subscribe
    public void onRequiredFeedbackChanged(FeedbackStore.FeedbackSql item) {
        restartLoader();
    }

    @Override
    public Drawable getEmptyIcon() {
        return null;
    }

    @Override
    public String getEmptyTitle() { return null; }

    @Override
    public void onResume() {
        super.onResume();
        restartLoader();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void restartLoader() {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }
}
