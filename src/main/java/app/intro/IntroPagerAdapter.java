/*
 * Supplies IntroPageFragment instances to the intro ViewPager from a page list that IntroFragment
 * replaces through setPages. Every page fragment gets the same Dismissible, and each data change
 * discards the existing page fragments.
 */
package app.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbero.azimov.model.Intro;

import java.util.List;

public class IntroPagerAdapter extends FragmentStatePagerAdapter {

    private List<Intro> pages;
    private Dismissible actionListener;

    public IntroPagerAdapter(FragmentManager fm) {
        // Only the selected page fragment is moved to RESUMED; the others stay at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return pages != null ? IntroPageFragment.newInstance(pages.get(position), actionListener) : null;
    }

    // pages are always recreated on data change
    @Override
    public int getItemPosition(Object object) {
        // -2 is the value of PagerAdapter.POSITION_NONE.
        return -2;
    }

    /**
     * Returns null at or past the end, or when no pages are set; IntroFragment treats that as the
     * end of the intro.
     */
    public Intro getPage(int position) {
        if (pages != null && position < pages.size()) {
            return pages.get(position);
        }

        return null;
    }

    public void setPages(List<Intro> pages, Dismissible action) {
        this.pages = pages;
        this.actionListener = action;
        notifyDataSetChanged();
    }
}
