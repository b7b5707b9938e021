/*
 * Shows a list of ResolveInfo entries, each row holding the entry's label and icon loaded through
 * the given PackageManager. Positions map straight to list indexes and also serve as item ids. A
 * row is inflated only when no recycled row is passed in.
 */
package adapters;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

import com.selbero.azimov.Controller;

import java.util.List;

/**
 * Basic Share App Adapter for Android Share The App
 */
public class ShareAppAdapter extends BaseAdapter {
    private final List<ResolveInfo> resolveInfos;
    private final PackageManager packageManager;

    public ShareAppAdapter(List<ResolveInfo> resolveInfos, PackageManager packageManager) {
        this.resolveInfos = resolveInfos;
        this.packageManager = packageManager;
    }

    @Override
    public ResolveInfo getItem(int position) {
        return resolveInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes if the list order changes.
        return position;
    }

    @Override
    public int getCount() {
        return resolveInfos.size();
    }


    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (null == row) {
            // Inflated against the parent for layout params but not attached to it, since the list
            // view adds the row itself.
            row = LayoutInflater
                    .from(Controller.getAppContext())
                    .inflate(LayoutRes.shareAppRow, parent, false);

        }

        ResolveInfo info = getItem(position);

        TextView label = (TextView) row.findViewById(ResourceIds.appLabel);
        CharSequence packageName = info.loadLabel(packageManager);
        // A null or empty label becomes an empty string, so toString below never runs on null.
        if (TextUtils.isEmpty(packageName)) {
            packageName = "";
        }

        label.setText(packageName.toString());

        ImageView imageHolder = (ImageView) row.findViewById(ResourceIds.appIcon);

        imageHolder.setImageDrawable(info.loadIcon(packageManager));
        return row;
    }
}
