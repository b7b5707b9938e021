/*
 * Binds a cursor of lists into rows that show a colour dot, a title and either a selection toggle
 * or a count of the list's items found in a shared set of selected ids. Each row's items arrive as
 * a comma-separated id string, and bindView intersects them with the selected set to choose
 * between an all-items label, a number or an empty indicator. Lists with no items show the toggle
 * icon instead, selected when the list's own id is in the set. newView tags each row with the list
 * type given to the constructor.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;

import java.util.HashSet;
import java.util.Set;

import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.util.AppUtil;
import app.util.ViewUtil;

public class FavoriteListAdapter extends RowAdapter {
	/**
	 * The constructor replaces this with the caller's set, kept by reference, so ids the caller
	 * adds or removes appear on the next bind.
	 */
	private Set<Long> selectedIds = new HashSet<Long>();
	private String listTag;

	public FavoriteListAdapter(Context context, String listType, View.OnClickListener listener, Set<Long> selectedIds) {
		super(context, null, listener);
		listTag = listType;
		this.selectedIds = selectedIds;
	}

	protected boolean isSelected(long keyId) {
		return selectedIds.contains(keyId);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		final ImageView colorDot = (ImageView) view.findViewById(ResourceIds.thumbnail);
		final TextView textView = (TextView) view.findViewById(ResourceIds.titleText);
		final ImageView favoriteIcon = (ImageView) view.findViewById(ResourceIds.favoriteToggle);
		final TextView countText = (TextView) view.findViewById(ResourceIds.countText);
		final View emptyIndicator = view.findViewById(ResourceIds.emptyIndicator);

		// read values
		final long id = cursor.getLong(0);
		final String listTitle = cursor.getString(2);
		final String isPublic = cursor.getString(3);
		final String strAllList = cursor.getString(5);
		final Set<Long> allIds = new HashSet<Long>();
		// An empty string or "0" means the list has no items; every other entry must parse as a
		// long, or Long.parseLong throws.
		if (!TextUtils.isEmpty(strAllList) && !strAllList.equals("0")) {
			for (String strId : TextUtils.split(strAllList, ",")) {
				allIds.add(Long.parseLong(strId));
			}
		}

		final String category = cursor.getString(6);

		// The row tag holds the list id as a Long.
		view.setTag(Long.valueOf(id));

		Integer hexColor = ViewUtil.parseHexColor(category);
		if (hexColor != null) {
			setBackground(colorDot, new ColorDrawable(hexColor));
			colorDot.setVisibility(View.VISIBLE);
		} else {
			colorDot.setVisibility(View.GONE);
		}
		textView.setText(listTitle);
		// With selected ids {1,2}, items 1,2,3 give 1, shown as "1". Items 1,2 give 2, which
		// equals the item count, so the all-items label shows. No overlap shows the empty
		// indicator.
		final int intersectSetSize = AppUtil.intersectSets(selectedIds, allIds).size();

		if (allIds.isEmpty()) {
			favoriteIcon.setImageDrawable(ThemeResources.getDrawableById(context, ResIdsSecond.favoriteListIcon));
			favoriteIcon.setSelected(isSelected(id));
			favoriteIcon.setContentDescription(context.getString(isSelected(id) ? StringRes.listSelectedDescription
					: StringRes.listNotSelectedDescription));
			favoriteIcon.setVisibility(View.VISIBLE);
			countText.setVisibility(View.GONE);
			emptyIndicator.setVisibility(View.GONE);
		} else {
			if (intersectSetSize == 0) {
				countText.setVisibility(View.GONE);
				emptyIndicator.setVisibility(View.VISIBLE);
			} else {
				String text = null;
				if (allIds.size() == intersectSetSize) {
					text = context.getString(StringRes.allItemsLabel);
					countText.setContentDescription(context.getString(StringRes.allItemsDescription));
				} else {
					text = Integer.toString(intersectSetSize);
					countText.setContentDescription(context.getString(StringRes.itemCountDescription, intersectSetSize));
				}
				int textColor = ThemeResources.ColorBuilder.create(context).withDefaultRes(ResIdsFirst.countTextColor).getColor();
				Drawable bg_drawable = ThemeResources.DrawableBuilder.create(context).withResource(ResIdsSecond.countBackground).build();

				countText.setText(text);
				countText.setTextColor(textColor);
				ResourceHelper.setBackground(countText, bg_drawable);
				emptyIndicator.setVisibility(View.GONE);
				countText.setVisibility(View.VISIBLE);
			}
			favoriteIcon.setVisibility(View.GONE);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View row = super.newView(context, cursor, parent);
		// Each new row is tagged with the list type under listTypeTag; recycled rows keep the tag
		// they were created with.
		row.setTag(ResourceIds.listTypeTag, listTag);
		return row;
	}

	@Override
	protected int getLayoutId(Cursor cursor) {
		return LayoutRes.favoriteListRow;
	}
}
