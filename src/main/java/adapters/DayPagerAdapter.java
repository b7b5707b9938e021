/*
 * Backs a view pager with one page per top filter. The constructor builds a fixed list of filters
 * once, and every later call indexes that same list by page position, so titles, color values and
 * day ids stay aligned with pages.
 */
package adapters;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import app.ui.details.IndexMapper;

import com.selbero.azimov.model.TopFilter;

import java.util.ArrayList;
import java.util.List;

public class DayPagerAdapter extends PagerAdapter implements IndexMapper {

	List<TopFilter> days = new ArrayList<>();
	
	public DayPagerAdapter() {
		long[] tfs = TopFilter.getTopFilterSerials(true);
		for(long t : tfs) {
			TopFilter f = new TopFilter(t);
			// A filter is kept if it has a serial, or if getSerial returns -1; any other filter
			// gets no page.
			if(f.hasSerial() || f.getSerial() == -1) {
				days.add(f);
			}
		}
	}
	
	@Override
	public int mapIndex(int index) {
		// Maps a page position to that filter's color value, not to another index; a position
		// outside the list throws from the list lookup.
		TopFilter tf = days.get(index);
        return tf.getColorValue();
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		TopFilter f = days.get(position);
		return f.name();
	}

	@Override
	public boolean isViewFromObject (View view, Object object) {
		// Each page object is its own view.
		return view == object;
	}

	public long getDayId(int position) {
		return days.get(position).getSerial();
	}
}
