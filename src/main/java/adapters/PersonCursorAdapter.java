/*
 * Binds simple person rows from a cursor: column 0 is the serial stored as the row tag, column 1
 * the full name and column 2 the image URL. The thumbnail is shown and loaded with the attendee
 * placeholder only when the attendee-category thumbnail setting is on.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppConfig;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.util.ViewUtil;

/**
 * The person cursor adapter displays persons as a list.
 */
public class PersonCursorAdapter extends RowAdapter {

    public PersonCursorAdapter(Context context, View.OnClickListener onClickListener) {
        super(context, null, onClickListener);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Unlike the other row adapters here, super.bindView is not called, so only the fields
        // below are bound.
        long serial = cursor.getLong(0);
        String fullName = cursor.getString(1);
        String imageUrl = cursor.getString(2);

        bindTag(view, serial);

        TextView nameTextView = (TextView) view.findViewById(ResourceIds.row_title);
        setText(nameTextView, fullName);
        ImageView thumbnail = (ImageView) view.findViewById(ResourceIds.row_thumbnail);

        // When the setting is off the thumbnail is hidden and no image request is made.
        if (AppConfig.isAttendeeCategoryRowThumbnailShown()) {
            setVisible(thumbnail, true);
            loadImage(thumbnail, imageUrl, ViewUtil.getPlaceholderDrawable(context, ViewUtil.PlaceholderType.ATTENDEE));
        } else {
            setVisible(thumbnail, false);
        }
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return LayoutRes.row_simple;
    }
}
