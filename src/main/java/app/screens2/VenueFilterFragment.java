/*
 * Filters map venues by category and favorites. The category tree is shown one level at a time,
 * with tick rows backed by an in-memory set of selected ids that is loaded lazily from
 * VenueCategory storage and saved back after every change. A favorites-only toggle is stored in
 * default preferences. loadCategory rebuilds a ConcatAdapter for each level: the top level (0 or
 * -1) may show a favorites row and shows a categories header, while a nested level shows a back
 * container, a name header and a select-all row. Venue rows come from loader 0, and every change
 * posts a VenueFilterEvent and updates the footer.
 */
package app.screens2;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.model.PreferencesStore;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.model.VenueCategory;

import java.util.Locale;
import java.util.Set;

import app.config.AppConfig;
import app.config.SemanticStrings;

import app.bus.EventBus;

import app.res2.Drawables;
import app.res2.ResourceIds;
import app.res2.LayoutRes;
import app.res2.StringRes;

import adapters.FavoriteListAdapter;

import app.util.AppUtil;
import app.util.ViewUtil;

import concat.ConcatAdapter;

public class VenueFilterFragment extends BaseNavFragment {

  private FavoriteListAdapter venueAdapter;
  private Set<Long> selectedVenueIds;
  /**
   * Current level; both 0 and -1 are treated as the top level.
   */
  private long categorySerial = 0L;
  /**
   * Mirrors the stored favorites preference while the screen is open.
   */
  private boolean favoritesOnly = false;

  private void addFavoritesRow(ConcatAdapter builder, ViewGroup parent) {
    View row = requireActivity().getLayoutInflater().inflate(LayoutRes.filterRow, parent, false);

    TextView title = row.findViewById(ResourceIds.rowTitle);
    title.setText(StringRes.favoritesFilterTitle);

    ImageView check = row.findViewById(ResourceIds.checkIcon);
    // The stored preference is re-read each time the row is built, so the field and the tick match
    // storage.
    favoritesOnly = isFavoritesFilterOn();
    check.setSelected(favoritesOnly);
    check.setContentDescription(getString(favoritesOnly ? StringRes.selected : StringRes.notSelected));
    check.setOnClickListener(this::onFavoriteToggled);

    builder.addView(row);
  }

  private static void setFavoritesFilterOn(boolean favoritesFilter) {
    // Same key that isFavoritesFilterOn reads.
    PreferencesStore.getDefaultPreferences().putBoolean("pref_map_filter_my_favorites_on", favoritesFilter);
  }

  /**
   * clears the selections of this fragment. Reloads all data.
   */
  private void clearSelection() {
    // Empties the shared set in place, saves it, turns favorites off, returns to the top level and
    // notifies listeners.
    getSelectedIds().clear();
    VenueCategory.saveSelectedIds(getAppContext(), getSelectedIds());
    favoritesOnly = false;
    setFavoritesFilterOn(false);

    loadCategory(-1L);

    refresh();
  }

  private Set<Long> getSelectedIds() {
    // Loaded once per fragment instance and then changed in place; every save writes this same
    // set.
    if (selectedVenueIds == null) {
      selectedVenueIds = VenueCategory.getSelectedIds(getAppContext());
    }
    return selectedVenueIds;
  }

  private void loadCategory(long categoryId) {
    // Set before the view check so the loader and footer use the new level.
    categorySerial = categoryId;

    ConcatAdapter builder = new ConcatAdapter();

    View layout = getView();
    // Also returns when there is no view, since instanceof is false for null.
    if (!(layout instanceof ViewGroup)) {
      return;
    }

    View container = layout.findViewById(ResourceIds.categoryBack);
    View count = getView().findViewById(ResourceIds.selectedCount);
    count.setVisibility(View.GONE);

    LayoutInflater inflater = LayoutInflater.from(getActivity());
    ViewGroup root = (ViewGroup) layout;

    View allRow = inflater.inflate(LayoutRes.filterRow, root, false);

    // Leaf serials of this level, used by the select-all row and by venue clicks.
    Set<Long> leafIds = new VenueCategory(categorySerial).getLeafSerials(getAppContext());

    if (categorySerial != 0 && categorySerial != -1) {
      container.setVisibility(View.VISIBLE);
      // Tapping the back container loads the id that VenueCategory.getCategoryId returns for the
      // current serial.
      container.setOnClickListener(this::onNextCategory);

      String catName = VenueCategory.getCategoryName(getActivity(), categorySerial);
      builder.addView(ViewUtil.AlertDialogBuilder.fromString(getActivity(), catName).build());

      View sticky = allRow.findViewById(ResourceIds.stickyHeader);
      sticky.setVisibility(View.GONE);
      ImageView check = allRow.findViewById(ResourceIds.checkIcon);
      check.setImageDrawable(ThemeResources.getDrawableById(getAppContext(), Drawables.selectAllIcon));

      TextView name = allRow.findViewById(ResourceIds.rowTitle);
      name.setText(StringRes.selectAll);

      View allCount = allRow.findViewById(ResourceIds.count);
      allCount.setVisibility(View.GONE);
      View address = allRow.findViewById(ResourceIds.address);
      address.setVisibility(View.GONE);

      builder.addView(allRow);

      // The select-all tick starts as "all leaves already selected".
      updateSelectionState(allRow, leafIds);
      allRow.setOnClickListener(view -> onToggleAll(leafIds, view));
    } else {
      // At the top level the back container is hidden and cannot be clicked.
      container.setVisibility(View.GONE);
      container.setOnClickListener(null);
      container.setClickable(false);

      if (AppConfig.isMapFavoritesFilterEnabled()) {
        builder.addView(ViewUtil.AlertDialogBuilder.fromString(getActivity(), SemanticStrings.getFilterScreenFilter()).build());

        addFavoritesRow(builder, root);
      }

      builder.addView(ViewUtil.AlertDialogBuilder.fromString(getActivity(), SemanticStrings.getFilterScreenCategories()).build());
    }

    // The click handler captures this level's select-all row and leaf set.
    venueAdapter = new FavoriteListAdapter(getActivity(), "venue",
        view -> onVenueClicked(allRow, leafIds, view), getSelectedIds());

    builder.addAdapter(venueAdapter);

    setListAdapter(builder);

    startLoader(categorySerial);
    updateFooter();
  }

  private void onNextCategory(View ignored) {
    long nextLevel = VenueCategory.getCategoryId(categorySerial);
    loadCategory(nextLevel);
  }

  private void onToggleAll(Set<Long> venueIds, View view) {
    View check = view.findViewById(ResourceIds.checkIcon);
    // Ticking adds every leaf id and unticking removes them, e.g. leaves {4, 5} with set {5}
    // becomes {4, 5}. The loader restarts because the selection feeds its query.
    boolean selected = !check.isSelected();
    check.setSelected(selected);
    check.setContentDescription(getString(selected ? StringRes.selected : StringRes.notSelected));

    if (selected) {
      getSelectedIds().addAll(venueIds);
    } else {
      getSelectedIds().removeAll(venueIds);
    }

    startLoader(categorySerial);
    VenueCategory.saveSelectedIds(getAppContext(), getSelectedIds());
    refresh();
  }

  private void onVenueClicked(View allRow, Set<Long> leafIds, View view) {
    Object tag = view.getTag();
    // Rows without a Long tag are ignored.
    if (!(tag instanceof Long)) {
      return;
    }

    long type = (Long) tag;
    View check = view.findViewById(ResourceIds.checkIcon);
    // A visible tick marks a selectable venue; a hidden tick means the row is a category to open.
    if (check.getVisibility() == View.VISIBLE) {

      boolean selected = !check.isSelected();
      check.setSelected(selected);
      check.setContentDescription(getString(selected ? StringRes.selected : StringRes.notSelected));

      if (selected) {
        getSelectedIds().add(type);
      } else {
        getSelectedIds().remove(type);
      }

      updateSelectionState(allRow, leafIds);
      VenueCategory.saveSelectedIds(getAppContext(), getSelectedIds());
      refresh();
    } else {
      // Show the linked category.
      loadCategory(type);
    }
  }

  private void updateSelectionState(View allRow, Set<Long> venueIds) {
    if (allRow == null) {
      return;
    }

    // An empty leaf set counts as all selected, since containsAll of an empty set is true.
    boolean allSelected = getSelectedIds().containsAll(venueIds);
    View check = allRow.findViewById(ResourceIds.checkIcon);

    check.setSelected(allSelected);
    check.setContentDescription(getString(allSelected ? StringRes.selected : StringRes.notSelected));
  }

  private void onFavoriteToggled(View view) {
    // Flips the field and stores the new value in one statement.
    setFavoritesFilterOn(favoritesOnly = !favoritesOnly);

    view.setSelected(favoritesOnly);
    view.setContentDescription(getString(favoritesOnly ? StringRes.selected : StringRes.notSelected));

    refresh();
  }

  public static boolean isFavoritesFilterOn() {
    return PreferencesStore.getDefaultPreferences().getBoolean("pref_map_filter_my_favorites_on", false);
  }

  public static Boolean canShowFavorites(Context context) {
    // Returns true only when the categories filter is enabled and at least one category exists.
    return AppConfig.isMapCategoriesFilterEnabled() && !VenueCategory.hasNoCategories(context);
  }

  private void onClearClicked(View view) {
    clearSelection();
  }

  /**
   * posts a notification that the venue filter has been changed
   */
  private void refresh() {
    // Posts the change first, then refreshes the footer.
    EventBus.post(new VenueFilterEvent());
    updateFooter();
  }

  /**
   * starts the venue loader
   *
   * @param categoryId the category ID
   */
  private void startLoader(long categoryId) {
    Bundle args = new Bundle();
    args.putLong("venueCategorySerial", categoryId);
    // Restarting loader 0 discards the previous level's query; onCreateLoader reads the serial
    // back from the args.
    LoaderManager.getInstance(this).restartLoader(0, args, this);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    switch (loader.getId()) {
      case 0:
        if (venueAdapter != null) {
          venueAdapter.swapCursor(null);
        }
      default:
        break;
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    switch (id) {
      case 0:
        long categorySerial = args.getLong("venueCategorySerial");
        // The selected set is joined in iteration order and passed as the exclude argument, e.g.
        // {3, 8} becomes "3,8" and an empty set becomes "".
        String exclude = TextUtils.join(",", getSelectedIds());

        return VenueCategory.queryCategories(getActivity(), categorySerial, exclude, false);
      default:
        Locale defaultLocale = Locale.getDefault();
        // Only loader id 0 exists; any other id throws.
        throw new IllegalArgumentException(String.format(defaultLocale,
            "VenueFilter_F does not support loader with ID => %d", id));
    }
  }

  @Override
  protected void setupListView() {
    // The list always opens at the top level.
    loadCategory(-1L);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    switch (loader.getId()) {
      case 0:
        venueAdapter.swapCursor(data);
      default:
        break;
    }
  }

  /**
   * updates the footer
   */
  private void updateFooter() {
    if (getView() == null) {
      return;
    }

    View clear = getView().findViewById(ResourceIds.clearButton);
    TextView count = getView().findViewById(ResourceIds.selectedCount);

    // At a nested level the clear button is hidden and the count shows selected leaves of this
    // level, e.g. leaves {1, 2, 3} with selection {2, 3, 9} shows 2.
    if (categorySerial != 0 && categorySerial != -1) {
      clear.setVisibility(View.GONE);
      clear.setOnClickListener(null);
      clear.setClickable(false);

      int selected = AppUtil.intersectSets(new VenueCategory(categorySerial).getLeafSerials(getAppContext()), getSelectedIds()).size();

      if (selected > 0) {
        count.setVisibility(View.VISIBLE);
        count.setText(getString(StringRes.selectedCountFormat, selected));
      } else {
        count.setVisibility(View.GONE);
      }
    } else {
      count.setVisibility(View.GONE);

      // At the top level, clear appears when any id is selected or favorites-only is on.
      if (getSelectedIds().size() > 0 || isFavoritesFilterOn()) {
        clear.setVisibility(View.VISIBLE);
        clear.setOnClickListener(this::onClearClicked);
      } else {
        clear.setVisibility(View.GONE);
        clear.setOnClickListener(null);
        clear.setClickable(false);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View content;
    content = inflater.inflate(LayoutRes.venueFilter, container, false);
    // The progress bar is hidden as soon as the layout is inflated.
    content.findViewById(ResourceIds.progressBar).setVisibility(View.GONE);
    return content;
  }
}
