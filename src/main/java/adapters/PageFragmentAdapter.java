/*
 * Supplies pager pages as fragments created on demand from a list of navigation entries. setPages
 * swaps the list and bumps a generation counter. getItemId folds that counter into every id, and
 * getItemPosition reports every page as gone, so after a swap the pager builds new fragments
 * instead of reusing old ones. setPrimaryItem records the shown fragment for getCurrentFragment.
 */
package adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.events.Nav;

public class PageFragmentAdapter extends FragmentPagerAdapter {

    private List<Nav> pages;
    private Fragment currentFragment;
    private long generation;

    public PageFragmentAdapter(FragmentManager fm) {
        // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the shown fragment reaches
        // the resumed state.
        super(fm, 1);
        this.pages = new ArrayList<>();
        this.currentFragment = null;
    }

    public void setPages(List<Nav> pages) {
        if (pages != null) {
            this.pages = pages;
        } else {
            this.pages.clear();
        }
        generation++;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public long getItemId(int position) {
        // The generation fills the high 32 bits and the position the low bits. For example,
        // generation 2 and position 3 give id 0x200000003.
        return (generation << 32) | position;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Nav page = pages.get(position);
        return page != null ? page.getTitle() : "";
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        Fragment fragment = (Fragment) object;
        if (fragment != this.currentFragment) {
            this.currentFragment = fragment;
        }
    }

    @Override
    public Fragment getItem(int position) {
        Nav page = pages.get(position);
        return page != null ? page.createFragment() : null;
    }

    public Fragment getCurrentFragment() {
        return this.currentFragment;
    }
}
