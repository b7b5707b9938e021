/*
 * Turns a navigation into a search fragment by asking ProductCore's factory for one, then hands
 * the navigation over as the fragment's arguments.
 */
package app.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pritelor.core.model.ProductCore;

import app.events.Nav;
import app.util.NavigationBundle;

/**
 * Handles navigation events for search.
 */
public class SearchRouteHandler implements Nav.FragmentFactory {

  @Override
  public Fragment create(Nav navigation) {
    // the product supplies the factory that picks the search fragment
    ProductCore productCore = ProductCore.getInstance();
    SearchFragment fragment = productCore.createFormatter().createFragment(navigation);
    // A null or non-Fragment result yields null. The stored navigation is where the search
    // fragments later read their subtypes from.
    if (fragment instanceof Fragment) {
      Bundle arguments = new Bundle();
      NavigationBundle.putNavigation(navigation, arguments);
      Fragment f = (Fragment)fragment;
      f.setArguments(arguments);
      return f;
    }
    return null;
  }
}
