/*
 * Builds a search screen with a SearchBarFragment in the search bar container. Below it sits
 * either a pager of top-filter tabs or a single search list, depending on an AppConfig switch.
 * onCreate reuses a SearchBarFragment restored by the child FragmentManager. onViewCreated adds
 * the fragments in one transaction only when the bar is not yet added, so recreation does not
 * stack copies.
 */
package app.screens2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.model.TopFilter;

import app.config.AppConfig;
import app.config.SemanticStrings;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

public class TabHostFragment extends BaseFragment {

	private SearchBarFragment contentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the child manager may already hold the bar in its container.
        Fragment restored = getChildFragmentManager().findFragmentById(ResourceIds.search_bar_container);
        if (restored instanceof SearchBarFragment) {
            contentFragment = (SearchBarFragment) restored;
        } else {
            contentFragment = SearchBarFragment.newInstance(SemanticStrings.getSearchPlaceholder());
            // A new bar receives this fragment's own arguments.
            contentFragment.setArguments(getArguments());
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		if (!contentFragment.isAdded()) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(ResourceIds.search_bar_container, contentFragment);

            // get the top filters for this query
            if (AppConfig.isSearchTopFiltersEnabled()) {
				TabPagerFragment tabFragment = new TabPagerFragment();
				Bundle args = new Bundle();
				// The filter names go under "KEY_ARRAY_NAMES", the key TitlePagerAdapter reads for
				// its titles and page count.
				args.putStringArray("KEY_ARRAY_NAMES", TopFilter.queryNames(true));
				tabFragment.setArguments(args);

				fragmentTransaction.add(ResourceIds.search_results_container, tabFragment);
			} else {
				// default to search list
				SearchListFragment localSearchListFragment = new SearchListFragment();
				fragmentTransaction.add(ResourceIds.search_results_container, localSearchListFragment);
			}

            fragmentTransaction.commit();
        }
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {}

    /**
     * The superclass is named in full because this nested class has the same simple name and would
     * otherwise refer to itself.
     */
    public static class TabPagerFragment extends app.screens2.TabPagerFragment {
        @Override
		protected PagerAdapter createAdapter() {
            return new TitlePagerAdapter(getChildFragmentManager(), getArguments());
        }

        static class TitlePagerAdapter extends FragmentPagerAdapter  {

			private final String[] titles;

			TitlePagerAdapter(FragmentManager fm, Bundle args) {
                // only the current page is resumed
                super(fm, 1);
				titles = args.getStringArray("KEY_ARRAY_NAMES");
            }

            @Override
            public int getCount() {
                // There is one page for each filter name.
                return titles.length;
            }

			@Override
			public CharSequence getPageTitle(int position) {
			    return titles[position];
			}

			@Override
            public Fragment getItem(int position) {
                // The first page gets id -1 and every other page uses its position, so page 2 asks
                // for list 2.
                long id = (position == 0) ? -1 : position;
                return SearchListFragment.newInstance(id);
            }
        }
    }

}
