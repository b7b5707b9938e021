/*
 * A tag-selection screen. Typing in the search field restarts a cursor loader over tags, and the
 * results fill the list below. Tapping a result adds it to the selection held by the
 * TagsController presenter, shown as chips above; tapping a chip removes that item. The presenter
 * is built in onActivityCreated from the Nav serial, or "-1", before views are looked up, chips
 * added and the first empty search started, since each later step uses fields set by the earlier
 * ones. Selection changes reach onSelectionChanged only between onResume and onPause, and each one
 * rebuilds every chip. Apply saves on a background thread and then goes back; cancel goes back
 * without saving.
 */
package app.screens2;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.view.MaxHeightScrollView;
import com.selbero.azimov.view.TagView;

import java.util.Collection;

import app.config.SemanticStrings;

import app.events.Nav;

import app.res2.ResourceIds;
import app.res2.LayoutRes;
import app.res2.StringRes;

import adapters.NameCursorAdapter;

import app.controller.TagsControllerImpl;

import app.util.ViewUtil;
import app.util.AppUtil;
import app.util.NavigationUtil;

import app.ui.details.SelectionListener;
import app.ui.details.TagsController;
import app.ui.details.NamedItem;

import app.sync.BackgroundExecutor;

public class SearchFragment extends BaseFragment implements SelectionListener, LoaderManager.LoaderCallbacks<Cursor> {

  // data binding
  private TagsController presenter;
  // state
  private volatile boolean loadingInProgress;
  // ui
  private ViewGroup chipContainer;
  private EditText searchField;
  private ListView resultList;
  private CursorAdapter adapter;

  /**
   * Each chip is bound to its item and to the current Nav; clicking it asks the presenter to
   * remove the item.
   */
  private TagView createChip(final NamedItem item) {
    TagView chip = new TagView(item, getStatusHolder(), chipContainer);
    chip.addIcon();
    chip.setOnClickListener(view -> onChipClicked(item, view));

    return chip;
  }

  private void setUpSearch() {
    searchField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit restarts the loader with the whole current text, so the latest keystroke's
        // query replaces the earlier one.
        startSearch(s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    searchField.setHint(SemanticStrings.getTagSelectionSearchPlaceholderText());
    // The adapter starts with no cursor; results arrive through onLoadFinished.
    adapter = new NameCursorAdapter(getAppContext(), null);
    // start empty search.
    startSearch("");
    resultList.setAdapter(adapter);

    resultList.setOnItemClickListener((parent, view, position, id) -> onResultClicked(parent, view, position, id));
  }

  /**
   * When the view is null, all three fields stay unset.
   */
  private void findViews() {
    View layout = getView();
    if (layout != null) {
      chipContainer = layout.findViewById(ResourceIds.chipContainer);
      resultList = layout.findViewById(ResourceIds.resultList);
      searchField = layout.findViewById(ResourceIds.searchField);
    }
  }

  private void setUpChipHeight() {
    View layout = getView();
    if (layout == null) {
      return;
    }
    final MaxHeightScrollView scrollView = layout.findViewById(ResourceIds.chipScrollView);

    DisplayMetrics displayMetrics = new DisplayMetrics();
    double screenHeight = 0;

    if (getActivity() != null) {
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      screenHeight = displayMetrics.heightPixels;
      // Caps the chip area at 13% of the screen height, e.g. 2000 px tall gives 260 px.
      screenHeight *= 0.13;
    }

    // Descriptor for maximum height : 13 % of the screen height or 92px.
    if (screenHeight == 0) {
      scrollView.setMaxHeight(92);
    } else {
      scrollView.setMaxHeight(screenHeight);
    }

    // Any layout change of the chip container, such as chips being added or removed, scrolls to
    // the bottom so the newest chip stays visible.
    chipContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
        scrollToBottom(scrollView, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
  }

  private void addChips() {
    Collection<NamedItem> items = presenter.getItems();
    // Appends one chip per item, in the order the presenter returns them.
    for (NamedItem item : items) {
      TagView chip = createChip(item);
      chipContainer.addView(chip);
    }
  }

  private void onChipClicked(NamedItem item, View view) {
    presenter.removeItem(item);
  }

  private void onResultClicked(AdapterView<?> parent, View view, int position, long id) {
    NamedItem item = (NamedItem) parent.getItemAtPosition(position);
    // The picked result is enabled before being handed to the presenter.
    item.setEnabled(true);
    presenter.addItem(item);
  }


  /*
    * Keep scrolled to end.
  */
  private static void scrollToBottom(MaxHeightScrollView chipScrollView, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    // The layout bounds are ignored; the scroll always goes to the end.
    chipScrollView.fullScroll(View.FOCUS_DOWN);
  }

  private void onFirstMenuItemClicked(View view) {
    // Cancel: hides the keyboard and goes back without saving the presenter.
    AppUtil.hideKeyboardForFragment(this);
    NavigationUtil.handleBackPress(getActivity());

  }

  private void onSecondMenuItemClicked(View view) {
    ((TextView) view).setText(StringRes.apply);
    NavigationUtil.handleBackPress(getActivity());
  }

  private void reloadAfterClear(final View view) {
    // Runs on the background executor; save happens there, and the view update plus back
    // navigation are posted to the UI thread because views must be touched there.
    presenter.save();
    AppUtil.runOnUiThread(() -> onSecondMenuItemClicked(view));
  }

  private void onThirdMenuItemClicked(final View view) {
    ((TextView) view).setText(getString(StringRes.applying).toUpperCase());
    AppUtil.hideKeyboardForFragment(this);

    // Once a save has started, later taps only relabel the item and hide the keyboard.
    if (loadingInProgress) {
      return;
    }

    Nav nav = getStatusHolder();
    // Without a Nav, nothing is saved.
    if (nav == null) {
      return;
    }

    loadingInProgress = true;
    // The presenter saves the tags off the UI thread, then the screen navigates back.
    BackgroundExecutor.getInstance().execute(() -> reloadAfterClear(view));
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Two text items, cancel and apply, both upper-cased.
    ViewUtil.addMenuTextItem(menu, getString(StringRes.cancel).toUpperCase(), (View view) -> onFirstMenuItemClicked(view));
    ViewUtil.addMenuTextItem(menu, getString(StringRes.apply).toUpperCase(), (View view) -> onThirdMenuItemClicked(view));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutRes.tagSearch, container, false);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);

    Nav nav = getStatusHolder();
    // A missing Nav or empty serial falls back to "-1".
    String eventSerial = (nav != null) ? nav.getSerial() : null;
    if (TextUtils.isEmpty(eventSerial)) {
      eventSerial = "-1";
    }
    presenter = new TagsControllerImpl(eventSerial);

    findViews();
    setUpChipHeight();
    addChips();
    setUpSearch();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (presenter != null) {
      // The listener is added only while resumed and removed in onPause.
      presenter.addListener(this);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (presenter != null) {
      presenter.removeListener(this);
    }
  }

  @Override
  public void onStop() {
    // The keyboard is hidden before the base class stops.
    AppUtil.hideKeyboardForFragment(this);
    super.onStop();
  }

  @Override
  public void onSelectionChanged(Collection<NamedItem> selectedItems) {
    // Chips are rebuilt from presenter.getItems() rather than updated in place.
    chipContainer.removeAllViews();
    addChips();
  }

  private void startSearch(String query) {
    Bundle args = new Bundle();
    args.putString("args_search", query);
    // A fixed loader id means each restart replaces the previous query's loader, so only the
    // latest query's cursor is delivered.
    LoaderManager.getInstance(this).restartLoader(123542, args, this);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    if (adapter != null) {
      // On reset, the adapter drops its cursor so it stops using data the loader is releasing.
      adapter.swapCursor(null);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // A missing query key is treated as the empty search.
    return presenter.searchTags(args.getString("args_search", ""));
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    adapter.swapCursor(data);
  }
}
