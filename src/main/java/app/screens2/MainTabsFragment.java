/*
 * Shows note tabs described by AppConfig's note-tab JSON in a ViewPager with a sliding tab strip,
 * above a bottom bar that may offer a notes export button. onCreate parses the JSON into a
 * TabConfig. onCreateView inflates the layout, builds the bottom bar and keeps the pager.
 * onViewCreated then attaches a TabsPagerAdapter, which creates one MainListFragment per tab with
 * that tab's table name and type list as arguments. Each time the view is created and the attendee
 * API holds a sync token, a note sync is started.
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

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import app.tabs2.TabConfig;

import app.config.AppConfig;
import app.config.SemanticStrings;

import org.json.JSONArray;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

import app.sync.AttendeeApi;
import app.sync.NoteSyncApi;

import app.engagement.FavoriteNotes;

import app.util.BottomBarLocator;
import app.util.TabStripStyler;

public class MainTabsFragment extends app.screens2.BaseFragment {
    /**
     * View pager
     */
    private ViewPager viewPager;
    /**
     * Defined tab config
     */
    private TabConfig tabConfig;

    /**
     * Runs from the export button added in setupBottomBar.
     */
    private void exportNotes() {
        FavoriteNotes.shareNotes(getActivity());
    }

    protected void setupBottomBar(View view) {

        BottomBarView bottomBar = app.util.BottomBarLocator.findBottomBar(view, ResourceIds.bottomBar);

        // Theme drawables are applied before any item is added.
        bottomBar.applyThemeDrawables();

        // only show a button if it's been enabled.
        if (AppConfig.isExportNoteGlobalEnabled()) {
            String customButtonLabel = SemanticStrings.getNotesFooterExportButton();

            // The built item is not stored; the builder is given the bar through setParent, and
            // the button has a label but a null icon.
            new BarItem.Builder(customButtonLabel, null)
                .setOnClickRunnable(this::exportNotes)
                .setParent(bottomBar)
                .build();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONArray json = AppConfig.getNoteTabs();
        // Parsed in onCreate, which runs before onViewCreated reads tabConfig, so the adapter is
        // never built without it.
        tabConfig = new TabConfig(json);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutRes.mainTabs, container, false);
        setupBottomBar(view);
        // Kept in a field because the adapter is attached later, in onViewCreated.
        viewPager = (ViewPager) view.findViewById(ResourceIds.viewPager);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Create adapater
        app.screens2.MainTabsFragment.TabsPagerAdapter adapter = new app.screens2.MainTabsFragment.TabsPagerAdapter(getChildFragmentManager(), tabConfig);
        // The adapter uses the child fragment manager, so the page fragments belong to this
        // fragment rather than to the activity.
        viewPager.setAdapter(adapter);
        // Get tab strip
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) view.findViewById(ResourceIds.tabStrip);
        app.util.TabStripStyler.applyDefaultStyle(strip);
        // The strip is linked to the pager only after the adapter has been set.
        strip.setViewPager(viewPager);
        strip.setShouldExpand(true);

        // Sync current
        if (AttendeeApi.getInstance().hasSyncToken()) {
            final NoteSyncApi syncApi = ProductCore.getInstance().getComponent(NoteSyncApi.class);
            // Skipped entirely when there is no sync token.
            syncApi.syncNotes();
        }
    }

    /**
     * Pager adapater
     */
    public static class TabsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Defined tabs
         */
        private final TabConfig tabs;

        /**
         * Constructor
         *
         * @param fragmentManager Platform fragment manager
         * @param tabs            Current defined tabs
         */
        public TabsPagerAdapter(FragmentManager fragmentManager, TabConfig tabs) {
            // The value 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT: only
            // the visible page is resumed, and the others stay started.
            super(fragmentManager, 1);
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            // The page count and titles come straight from TabConfig, so they always match the
            // tabs getItem can look up.
            return tabs.getCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.getTabName(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Create new fragment to be placed in the viewpager
            Bundle args = new Bundle();
            // FragmentPagerAdapter calls this only when it holds no fragment for the position, so
            // a new MainListFragment is built for each tab at most once per manager.
            TabConfig.TabItem tab = tabs.getTab(position);
            args.putString("sql_table", tab.getSqlTable());
            // Passes the tab's table name and type array as the fragment's arguments.
            args.putStringArray("type", tab.getTypes());
            Fragment fragment = new MainListFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
