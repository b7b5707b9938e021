/*
 * Lists event types from the favorites store, grouped into tiers up to a maximum depth. The types
 * and the depth come from the fragment arguments "type" and "max_degree". setupListView builds an
 * index adapter, configures it from AppConfig, appends it to the list's combined adapter, hides
 * the list and starts the loader. A FavoriteGroup bus event reloads the data.
 */
package app.screens2;

import android.view.View;

import app.voting.VotingConfig;

import com.selbero.azimov.model.EventType;

import io.Subscribe;

import java.util.ArrayList;

import app.config.AppConfig;

import app.events.FavoriteGroup;

import adapters.IndexWithSubtitlesAdapter;

import app.engagement.FavoritesStore;

import app.util.ReplaceInfoUtil;

import app.util.SqlCursorLoader;

public class MaxDegreeListFragment extends EmptyStateListFragment {

  /**
   * Get the max degree
   *
   * @return the degree
   */
  private int getMaxDegree() {
    // Requires non-null arguments; if "max_degree" is missing, Bundle.getInt returns 0.
    return getArguments().getInt("max_degree");
  }

  @Override
  protected void setupListView() {
    super.setupListView();
    adapter2 = new IndexWithSubtitlesAdapter(getActivity(), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each row's tag must be a Long; ids of 0 or less are ignored. selectedIndex excludes list
        // headers, e.g. position 5 with 2 headers gives 3.
        long id = (Long) v.getTag();
        if (id > 0) {
          selectedIndex = getListView().getPositionForView(v);
          selectedIndex -= getListView().getHeaderViewsCount();

          ReplaceInfoUtil.refreshModel(new EventType(id));
        }
      }
    });
    IndexWithSubtitlesAdapter adapter = (IndexWithSubtitlesAdapter) this.adapter2;
    adapter.setHeaderMode(AppConfig.isFavoritesIndexAutoHeaderShown());
    // Tier headers are grouped only when config enables them and the depth exceeds 2, so a depth
    // of 3 groups and a depth of 2 does not.
    adapter.setGroupByEnabled(AppConfig.isFavoritesIndexTierHeaderShown() && getMaxDegree() > 2);
    adapter.setSortByName(AppConfig.isFavoritesIndexScrollAlphaIndexShown());
    this.adapter.addAdapter(this.adapter2);

    setListShown(false);

    initLoader();
  }

  @Override
  public CharSequence getTitle() {
    return "";
  }

  @Override
  protected SqlCursorLoader createLoader() {
    String[] types = getArguments().getStringArray("type");

    VotingConfig votingConfig = new VotingConfig();
    // When the voting category is enabled, its id is removed from the types, e.g. {"a", "v", "b"}
    // with category "v" becomes {"a", "b"}.
    if (votingConfig.isCategoryEnabled()) {
      ArrayList<String> ts = new ArrayList<>();
      for (String type : types) {
        if (!type.equals(votingConfig.getCategoryId())) {
          ts.add(type);
        }
      }
      types = ts.toArray(new String[ts.size()]);
    }

    int max_degree = getMaxDegree();
    return FavoritesStore.getTieredEventTypes(getActivity(), types, max_degree);
  }

  @Subscribe
  public void onStatusChange(FavoriteGroup event) {
    reloadData();
  }
}
