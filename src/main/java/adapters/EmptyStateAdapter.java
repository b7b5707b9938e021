/*
 * Shows a single placeholder row with a title, plus an optional icon and subtitle, in a list that
 * has no data. The row count is 1 or 0, depending on a visibility flag that showRow and hideRow
 * change before they notify observers. The flag starts false, so the row stays hidden until
 * showRow is called.
 */
package adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

/**
 * A single-row empty state view.
 */
public class EmptyStateAdapter extends BaseAdapter {

    private String title;
    private String subtitle;
    private Integer iconRes;
    private boolean visible;

    public EmptyStateAdapter(String title) {
        this.title = title;
    }

    /**
     * Hide the empty state row.
     */
    public void hideRow() {
        visible = false;
        notifyDataSetChanged();
    }

    /**
     * Show the empty state row.
     */
    public void showRow() {
        visible = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The only count this adapter reports besides zero is one, which is why index is always 0
        // in the methods below.
        return visible ? 1 : 0;
    }

    @Override
    public Object getItem(int index) {
        // A new placeholder object on each call; the row carries no data item.
        return new Object();
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int index, View view, ViewGroup parent) {
        if (view == null) {
            // The icon, title and subtitle are bound only when the row is first inflated, and a
            // passed-in view is returned as it is.
            view = View.inflate(parent.getContext(), LayoutRes.row_empty_state, null);

            ImageView imageView = (ImageView) view.findViewById(ResourceIds.empty_icon);

            // With no icon set the image view is GONE, so the text moves up into its place.
            if (iconRes != null) {
                imageView.setImageResource(iconRes);
            } else {
                imageView.setVisibility(View.GONE);
            }

            TextView title_view = (TextView) view.findViewById(ResourceIds.empty_title);
            title_view.setText(title);

            TextView subtitle_view = (TextView) view.findViewById(ResourceIds.empty_subtitle);

            // A null or empty subtitle hides its view instead of showing a blank line.
            if (!TextUtils.isEmpty(subtitle)) {
                subtitle_view.setText(subtitle);
            } else {
                subtitle_view.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
