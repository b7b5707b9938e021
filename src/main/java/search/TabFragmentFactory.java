/*
 * Creates the fragment for a search tab Nav. It returns a TabHostFragment when the legacy search
 * setting is on, and this package's SearchFragment otherwise; in both cases the Nav is stored in
 * the fragment's arguments.
 */
package search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.config.AppConfig;

import app.events.Nav;

import app.screens2.TabHostFragment;

import app.util.NavigationBundle;

/**
 * Simple fragment factory
 */
public class TabFragmentFactory implements Nav.FragmentFactory {

    @Override
    public Fragment create(Nav tab) {

        Fragment tabFragment;
        if (AppConfig.isSearchLegacyEnabled()) {
            tabFragment = new TabHostFragment();
        } else {
            tabFragment = new SearchFragment();
        }

        // The arguments are set before the fragment is returned, so they are in place before any
        // host attaches it.
        Bundle args = new Bundle();
        NavigationBundle.putNavigation(tab, args);
        tabFragment.setArguments(args);

        return tabFragment;

    }

}
