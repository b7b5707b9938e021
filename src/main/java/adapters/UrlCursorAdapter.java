/*
 * Binds URL rows from a cursor: column 1 fills the details text, column 2 is an image URL loaded
 * into the picture view, and column 3 is a link the picture opens when tapped. Every row uses the
 * same layout.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.util.AppUtil;
import app.util.ImageLoader;

public class UrlCursorAdapter extends RowAdapter {

    private String tagText;

    public UrlCursorAdapter(Context context) {
        super(context, null, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The base and simple detail binding run first; the views set below are then filled from
        // this adapter's columns.
        super.bindView(view, context, cursor);
        bindDetailsSimple(context, view, cursor, tagText);

        // Setup details view for short description
        TextView detailsView = (TextView) view.findViewById(ResourceIds.details);
        detailsView.setText(cursor.getString(1));

        // Setup cell image
        ImageView imageView = (ImageView) view.findViewById(ResourceIds.picture);
        ImageLoader
                .load(imageView, cursor.getString(2))
                .show();

        // Captured as final so the click listener opens the URL of this row, not of a later bind.
        final String url = cursor.getString(3);

        // The image opens the URL only when one is set; otherwise any listener from a recycled
        // view is cleared.
        if (!TextUtils.isEmpty(url)) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.LinkOpener.forUrl(host, url).open();
                }
            });
        } else {
            imageView.setOnClickListener(null);
        }
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return LayoutRes.urlRow;
    }
}
