/*
 * Shows a ViewPager of feedback lists under a tab strip, one page per FeedbackTab value. Each page
 * is a FeedbackListFragment that gets a copy of this screen's arguments plus its tab value. The
 * enum's declared order is the page order, so PENDING is position 0 and COMPLETED position 1.
 */
package app.screens2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.view.PagerSlidingTabStrip;

import app.config.SemanticStrings;
import app.res2.LayoutRes;
import app.res2.ResourceIds;

/**
 * Feedback screen: the sessions whose feedback is pending and those whose feedback is completed,
 * one tab each.
 */
public class FeedbackTabsFragment extends app.screens2.BaseFragment {

    /**
     * The tabs, in their order on screen.
     */
    public enum FeedbackTab {
        PENDING,
        COMPLETED
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.mainTabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = (ViewPager) view.findViewById(ResourceIds.viewPager);
        // The child fragment manager owns the page fragments, so they follow this fragment's
        // lifecycle.
        viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager(), getArguments()));
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) view.findViewById(ResourceIds.tabStrip);
        app.util.TabStripStyler.applyDefaultStyle(strip);
        strip.setViewPager(viewPager);
        strip.setShouldExpand(true);
    }

    /**
     * One feedback list a tab; each gets this screen's arguments and its tab type.
     */
    public static class TabsPagerAdapter extends FragmentPagerAdapter {
        private final Bundle arguments;

        public TabsPagerAdapter(FragmentManager fragmentManager, Bundle arguments) {
            // 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
            // visible page reaches resumed.
            super(fragmentManager, 1);
            this.arguments = arguments;
        }

        @Override
        public int getCount() {
            // Adding an enum value adds a page. That page gets the pending title unless it is
            // COMPLETED.
            return FeedbackTab.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any tab other than COMPLETED gets the pending title.
            return FeedbackTab.values()[position] == FeedbackTab.COMPLETED
                    ? SemanticStrings.getFeedbacksTabCompleted() : SemanticStrings.getFeedbacksTabPending();
        }

        @Override
        public Fragment getItem(int position) {
            // The copy keeps each page's tab key out of the screen's shared arguments. With no
            // arguments, a page starts from an empty Bundle.
            Bundle args = arguments != null ? new Bundle(arguments) : new Bundle();
            // The key is a literal string, so whatever reads it must use the same text.
            args.putSerializable("FeedbackViewPager_Fragment.KEY_TAB_TYPE", FeedbackTab.values()[position]);
            Fragment fragment = new FeedbackListFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
