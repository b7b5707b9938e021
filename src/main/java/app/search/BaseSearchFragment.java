package app.search;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.analytics.AnalyticsComponent;

import adapters.RowAdapter;
import app.config.AppConfig;
import app.res2.LayoutRes;
import app.screens2.SearchableListFragment;
import tracking.SearchEvent;
import app.util.AppUtil;

import concat.ConcatAdapter;

/**
 * Shared setup for the typed search fragments. Subclasses supply the adapter, loader and
 * empty-state content.
 */
public abstract class BaseSearchFragment extends SearchableListFragment implements SearchFragment {

  protected String query = "";
  protected boolean autoLoad = false;

  @Override
  protected void setupAdapter(ConcatAdapter adapter) {
  }

  @Override
  protected void setupListView() {
    // The view can be gone if this is called after it was destroyed, and findViewById would then
    // fail.
    if (getView() == null) {
      return;
    }

    EmptyView emptyView = getView().findViewById(android.R.id.empty);
    EmptyView.Builder.of(emptyView)
        .message(getEmptySubtitle())
        .title(getEmptyTitle())
        .icon(getEmptyDrawable())
        .build();
    // The empty view is reset to state 0 before the adapter is attached.
    emptyView.setState(0);

    // createAdapter is called before any query is applied, so subclasses can use their adapter
    // field inside the loader callbacks.
    RowAdapter adapter = createAdapter();
    ListView lv = getListView();
    lv.setAdapter(adapter);
    lv.setFastScrollEnabled(false);

    // apply the cached search query
    if (!autoLoad) {
      String cachedQuery = getSearchHost() != null ? getSearchHost().getCachedQuery() : null;
      // A cached query without text is ignored, so no empty search is started.
      if (AppUtil.hasText(cachedQuery)) {
        query = cachedQuery;
        onQueryChanged(new SearchQuery(cachedQuery));
      }
    }
  }

  /**
   * Create the adapter
   * @return adapter to display in the list
   */
  protected abstract RowAdapter createAdapter();

  /**
   * Get the title for the empty state
   * @return title
   */
  public abstract String getEmptyTitle();

  /**
   * Get the subtitle for the empty state
   * @return subtitle
   */
  public abstract String getEmptySubtitle();

  /**
   * Get the empty state drawable
   * @return drawable to use when the list is empty
   */
  public abstract Drawable getEmptyDrawable();

  @Override
  protected int minQueryLength() {
    return AppConfig.getSearchMinimumCharacterLength();
  }

  /**
   * Log search result count
   */
  protected void logResultCount(String type, int count) {
    // query here is the field set by setQuery, which starts out as "". A search started from the
    // cached query in setupListView also stores that query in the field first.
    ProductCore.getInstance().getComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase()
        .trackEvent(
            new SearchEvent(query, type, count),
            result -> result);
  }

  /**
   * The search screen whose tab this is, or null when the fragment is shown on its own
   */
  protected search.SearchFragment getSearchHost() {
    return getParentFragment() instanceof search.SearchFragment ? (search.SearchFragment) getParentFragment() : null;
  }

  @Override
  public void setAutoLoad(boolean autoLoad) {
    this.autoLoad = autoLoad;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(LayoutRes.search_fragment, container, false);
  }

  @Override
  public void setQuery(String query) {
    // The field is stored first so that logResultCount reports this query once results arrive.
    this.query = query;
    onQueryChanged(new SearchQuery(query));
  }
}
