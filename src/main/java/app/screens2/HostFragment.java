/*
 * Hosts a single child content fragment inside a view tree built in code: a FrameLayout wrapping a
 * FragmentContainerView. By default the child is a TitleFragment that receives this fragment's
 * arguments. The child is added only on first creation and looked up again after a restore; the
 * kept reference lets back presses and permission results be forwarded to it. Each resume posts a
 * maps screen-tracking event and then registers with the event bus, and each pause unregisters.
 * When config allows, an options item posts a TabsAction that opens either the venue category list
 * or the flat venue list.
 */
package app.screens2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.screens.ScreenTracker;
import app.screens.MapsScreen;

import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.VenueCategory;

import app.bus.EventBus;

import app.config.AppConfig;
import app.config.SemanticStrings;

import actions.TabsAction;

import app.events.Nav;

import app.res2.Colors;
import app.res2.Drawables;
import app.res2.ResourceIds;

import app.ui.details.Dismissable;

public class HostFragment extends BaseFragment {

  private Fragment hostedFragment;

  /**
   * Menu click listener; it always reports the click as consumed.
   */
  private boolean onMenuItemSelected(MenuItem item) {

    openVenues();

    return true;
  }

  /**
   * Overridable hook for the child fragment; the host's own arguments, which may be null, are
   * handed on unchanged.
   */
  protected Fragment createContentFragment() {
    Bundle args = getArguments();
    Fragment contentFragment = new TitleFragment();
    contentFragment.setArguments(args);

    return contentFragment;
  }

  @Override
  public boolean handleBackPress() {
    // False when there is no child; otherwise the child must implement Dismissable, or the cast
    // throws ClassCastException.
    return hostedFragment != null && ((Dismissable) hostedFragment).handleBackPress();
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // The venue-list item is added only when config shows it, at order 10, with its icon tinted by
    // the menu tint colour before use.
    if (AppConfig.isMapVenueListShown()) {
      Drawable ic = ContextCompat.getDrawable(requireContext(), Drawables.venueListIcon);
      ThemeResources.applyTint(getAppContext(), ic, Colors.menuIconTint);
      MenuItem menuItem = menu.add(Menu.NONE, ResourceIds.menuVenueList, 10, SemanticStrings.getActionbarVenueListText())
          .setIcon(ic)
          .setOnMenuItemClickListener(this::onMenuItemSelected);

      // Text beside the icon is requested only when config enables it; otherwise only the icon is
      // shown if there is room.
      if (AppConfig.isActionBarVenueListTextShown()) {
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
      } else {
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    FrameLayout view = new FrameLayout(requireContext());
    // Both views get fixed ids so the child fragment manager can find the container by id after a
    // restore.
    view.setId(ResourceIds.hostRoot);

    FrameLayout content = new FragmentContainerView(requireContext());
    content.setId(ResourceIds.fragmentContainer);
    view.addView(content);

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Let's unsubscribe to events from here...
    EventBus.unregister(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Forward the call to the hosted fragment
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // super runs first, then the result reaches the child if one exists.
    if (hostedFragment != null) {
      hostedFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    postScreenEvent();

    // Let's subscribe to events from here...
    EventBus.register(this);
  }

  protected void openVenues() {
    // The category list is used only when categories exist and the flat list is not forced. For
    // example, categories present and not forced gives "/venue_category"; forced, or no
    // categories, gives "/venues".
    boolean hasMapVenueCategories = !VenueCategory.hasNoCategories(getAppContext());
    boolean hasMapVenueList = hasMapVenueCategories && !AppConfig.isMapVenueListForced();

    String path = hasMapVenueList ? "/venue_category" : "/venues";
    EventBus.post(new TabsAction(new Nav(path)));
  }

  protected void postScreenEvent() {
    // Tracking is skipped when there is no Nav or the fragment is not attached to a context.
    if (getStatusHolder() == null || getContext() == null) {
      return;
    }

    ScreenTracker.trackSecondary(new MapsScreen(getStatusHolder()));
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    FragmentManager fragmentManager = getChildFragmentManager();

    // NOTE: The child fragment is only created on first creation; otherwise the
    //       restored instance is looked up.
    if (savedInstanceState == null) {
      Nav nav = getStatusHolder();
      // Only a region above -1 is saved before the child is created.
      if (nav != null && nav.getRegion() > -1) {
        MapRegion.saveMapRegionSerial(nav.getRegion());
      }

      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      Fragment contentFragment = createContentFragment();
      // The reference is kept so permission results and handleBackPress can reach the child fragment.
      hostedFragment = contentFragment;
      fragmentTransaction.replace(ResourceIds.fragmentContainer, contentFragment);
      // commit schedules the transaction, and hostedFragment already points at the child before it
      // runs.
      fragmentTransaction.commit();
    } else {
      // NOTE: We need to update the hosted fragment reference when fragment instances are restored.
      hostedFragment = fragmentManager.findFragmentById(ResourceIds.fragmentContainer);
    }
  }
}
