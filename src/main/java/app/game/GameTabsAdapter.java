/*
 * Pager adapter that shows one page per game tab to a logged-in user, and otherwise a single
 * login-required page with an empty title.
 */
package app.game;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import app.sync.AttendeeApi;

public class GameTabsAdapter extends FragmentStatePagerAdapter {

    private ArrayList<GameTab> tabs;

    public GameTabsAdapter(FragmentManager fm, ArrayList<GameTab> tabs) {
        super(fm, 1);

        this.tabs = tabs;
    }

    private boolean isLoggedIn() {
        return AttendeeApi.getInstance().hasSyncToken();
    }

    @Override
    public int getCount() {
        // Login is checked on every call, so after a login or logout, setTabs or
        // notifyDataSetChanged has to run before the page count changes.
        if (isLoggedIn() && !tabs.isEmpty()) {
            return tabs.size();
        } else {
            return 1;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (!isLoggedIn() || tabs.isEmpty()) {
            return "";
        } else {
            return tabs.get(position).getLabel();
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (!isLoggedIn() || tabs.isEmpty()) {
            return new LoginRequiredFragment();
        } else {
            return tabs.get(position).createFragment();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page on
        // notifyDataSetChanged, so tab contents and login state are rebuilt.
        return POSITION_NONE;
    }

    public void setTabs(ArrayList<GameTab> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }
}
