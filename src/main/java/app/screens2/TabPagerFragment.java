package app.screens2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.res2.ResourceIds;

import com.selbero.azimov.R;

/**
 * A fragment of tabs: a pager whose pages come from the adapter that the subclass creates.
 */
public abstract class TabPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    protected ViewPager pager;

    /**
     * @return the adapter of the pages
     */
    protected abstract PagerAdapter createAdapter();

    /**
     * Finds the pager in the view and gives it the pages
     *
     * @param view the fragment's view
     */
    protected void setupPager(View view) {
        pager = view.findViewById(ResourceIds.pager);
        pager.setAdapter(createAdapter());
        pager.addOnPageChangeListener(this);
    }

    /**
     * @return the page shown, or null before the pager has pages
     */
    protected Fragment getCurrentFragment() {
        if (pager == null || !(pager.getAdapter() instanceof FragmentPagerAdapter)) {
            return null;
        }
        // FragmentPagerAdapter hands back the page it already made for a position.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPager(view);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
