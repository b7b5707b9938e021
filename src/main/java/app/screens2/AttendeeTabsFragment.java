/*
 * Shows networking tabs in a pager, built from a JSON tab list in the app config. getTabs parses
 * that list once and caches it, and TabPagerAdapter reads it for the page count, titles and
 * fragments. setupPager selects the tab named in the Nav. Back presses and fragment-mode changes
 * are passed down to child fragments that are FragmentHosts, and each resume records a screen
 * view.
 */
package app.screens2;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import app.inrange.AroundMeFragment;
import app.beacon.BeaconComponent;
import app.config.AppConfig;
import app.events.Nav;
import app.screens.AttendeeListScreen;
import app.screens.ScreenTracker;
import app.model.types.FragmentMode;
import app.ui.details.FragmentHost;
import app.util.AppLog;

import com.pritelor.core.model.ProductCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeTabsFragment extends TabPagerFragment {
    /**
     * Null until the first getTabs call, which parses the config and caches the result for the
     * fragment's life.
     */
    private List<Tab> tabs;

    /**
     * No case covers FB_FRIENDS or LI_FRIENDS, so those types yield null.
     */
    private static Fragment createTabFragment(TabType type) {
        Fragment fragment = null;
        switch (type) {
            case ATTENDEES:
                fragment = new AttendeeListFragment();
                break;
            case MATCHES:
                fragment = new Nav("/matches").createFragment();
                break;
            case AROUND_ME_VENUE:
                fragment = new AroundMeFragment();
                break;
        }
        return fragment;
    }

    /**
     * Networking tabs take priority, and attendee tabs are read only when that config is empty.
     * The value may be a plain array or an object holding the array under "tabs". For example,
     * [{"name":"People","type":"matches"}] gives one Tab titled "People" of type MATCHES.
     */
    private List<Tab> getTabs() {
        if (tabs == null) {
            String tabConfig = AppConfig.getNetworkingTabs();
            if (TextUtils.isEmpty(tabConfig)) {
                tabConfig = AppConfig.getAttendeeTabs();
            }
            if (!TextUtils.isEmpty(tabConfig)) {
                try {
                    JSONArray jsonArray;
                    if (tabConfig.startsWith("{")) {
                        // The tab list may be wrapped in an object under "tabs"
                        jsonArray = new JSONObject(tabConfig).getJSONArray("tabs");
                    } else {
                        jsonArray = new JSONArray(tabConfig);
                    }
                    tabs = new ArrayList<>(tabConfig.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject tabJson = jsonArray.getJSONObject(i);
                        final String name = tabJson.getString("name");
                        try {
                            // An unknown type makes valueOf throw, and only that entry is logged
                            // and skipped. Locale.US keeps the uppercasing the same on every
                            // device locale.
                            TabType tabType = TabType.valueOf(tabJson.getString("type").toUpperCase(Locale.US));

                            // AROUND_ME_VENUE is kept only while the beacon delegate manager is
                            // active; FB_FRIENDS and LI_FRIENDS are always dropped.
                            if ((!(tabType == TabType.AROUND_ME_VENUE)
                                || ProductCore.getInstance().getComponent(BeaconComponent.class).getDelegateManager().isActive())
                                && tabType != TabType.FB_FRIENDS && tabType != TabType.LI_FRIENDS) {
                                tabs.add(new Tab(name, tabType));
                            }
                        } catch (IllegalArgumentException e) {
                            AppLog.verboseWithError("AttendeeList_Activity_Fragment", "Invalid tag name", e);
                        }
                    }
                } catch (JSONException e) {
                    AppLog.verboseWithError("AttendeeList_Activity_Fragment", "Error when parsing CONFIG_attendee_tabs", e);
                    // A missing "name", a non-object entry or malformed JSON lands here, and any
                    // tabs already added are discarded with the old list.
                    tabs = new ArrayList<>();
                }
            } else {
                tabs = new ArrayList<>();
            }
        }
        // This check runs on every call, so the pager always has at least one page; an empty
        // config gives a single untitled attendee tab.
        if (tabs.isEmpty()) {
            tabs.add(new Tab("", TabType.ATTENDEES));
        }
        return tabs;
    }

    @Override
    protected PagerAdapter createAdapter() {
        // The child fragment manager makes the tab fragments children of this fragment, which
        // applyOptions relies on.
        return new TabPagerAdapter(getChildFragmentManager());
    }

    @Override
    protected void setupPager(View view) {
        super.setupPager(view);
        final Nav nav = getNav();

        if (nav != null) {
            // The Nav tab is matched against enum names case-insensitively; for example, "matches"
            // selects the position of the MATCHES tab. If nothing matches, the pager keeps its
            // current item.
            String tab = nav.getTab();
            if (!TextUtils.isEmpty(tab)) {
                int i = 0;
                for (Tab t : getTabs()) {
                    if (t.type.name().equalsIgnoreCase(tab)) {
                        pager.setCurrentItem(i);
                        break;
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Tracks a secondary screen view only while a Nav exists and the fragment is attached to a
     * context.
     */
    protected void postTabAnalytics() {
        final Nav nav = getNav();
        if (nav != null && getContext() != null) {
            ScreenTracker.trackSecondary(new AttendeeListScreen(nav));
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    @Override
    public boolean handleBackPress() {
        boolean handled = true;
        final Fragment currentFragment = getCurrentFragment();
        // A hosted child handles the back press. Otherwise the base class does.
        if (currentFragment != null && currentFragment instanceof FragmentHost) {
            handled = ((FragmentHost) currentFragment).handleBackPress();
        } else {
            handled = super.handleBackPress();
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        postTabAnalytics();
    }

    /**
     * Passes the new mode to every child fragment that is a FragmentHost; other children are
     * skipped.
     */
    @Override
    public void applyOptions(final FragmentMode options) {
        super.applyOptions(options);
        final List<Fragment> childrenFragments = getChildFragmentManager().getFragments();
        if (childrenFragments != null) {
            for (Fragment f : childrenFragments) {
                if (f instanceof FragmentHost) {
                    ((FragmentHost) f).applyOptions(options);
                }
            }
        }
    }

    @Override
    public FragmentMode getOptions() {
        return FragmentMode.MASTER;
    }

    /**
     * The title becomes the page title, and the type chooses which fragment fills the page.
     */
    private static class Tab {
        String title;
        TabType type;

        private Tab(String title, TabType type) {
            this.title = title;
            this.type = type;
        }
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            // With this behavior, only the visible tab's fragment is moved to the resumed state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return getTabs().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabs().get(position).title;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for the position yet,
            // so each tab fragment is built once per pager.
            Fragment attendeeFragment = createTabFragment(getTabs().get(position).type);
            // Every tab gets this fragment's arguments. FB_FRIENDS and LI_FRIENDS have no fragment
            // here, so getTabs never lists them.
            attendeeFragment.setArguments(getArguments());
            return attendeeFragment;
        }
    }

    /**
     * Config "type" values and the Nav tab are matched against these names.
     */
    private enum TabType {
        ATTENDEES,
        FB_FRIENDS,
        LI_FRIENDS,
        MATCHES,
        AROUND_ME_VENUE
    }
}
