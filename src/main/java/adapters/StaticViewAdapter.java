/*
 * Lists views handed in directly instead of building them from a cursor. Added views are appended
 * in order, and getView returns the stored view for a position unchanged. After freeze the count
 * reports zero, so the list shows nothing while the stored views are kept.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class StaticViewAdapter extends RowAdapter {
	private ArrayList<View> views = new ArrayList<View>();
	private boolean frozen = false;
	
	public StaticViewAdapter(Context context) {
		super(context, null, null);
	}

    public void addView(View v) {
        addViewAndRefresh(v, true);
    }

	@Override
	public void bindView(View v, Context context, Cursor c) {
		super.bindView(v, context, c);
	}

	/**
	 * Null is ignored. With refresh false, the view is stored but observers are not notified until
	 * a later change.
	 */
	public void addViewAndRefresh(View v, boolean refresh) {
		if (v == null) {
			// Adding null views are dumb
			return;
		}

		/*
		 * Create the ordered entry for this new view
		 */
		views.add(v);

		/*
		 * Notify that the list should change
		 */
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	public void freeze() {
		frozen = true;
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		return null;
	}

	@Override
	public int getCount() {
		// Once frozen, the count stays 0 even if more views are added afterwards.
		return frozen ? 0 : views.size();
	}


    @Override
    public View getView(int position, View v, ViewGroup parent) {
		return views.get(position);
	}

	@Override
	protected int getLayoutId(Cursor cursor) {
		return 0;
	}
}
