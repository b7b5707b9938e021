/*
 * A details section that shows its key as title and, when tapped, starts the app whose package
 * name sits in its style options under android_package_name. When the package manager has no
 * launch intent for that package, the package's store listing opens instead. getStatus hides the
 * section when no package name is set.
 */
package app.sections;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.ui.details.ScreenHost;
import app.util.AppUtil;
import com.selbero.azimov.model.DataObject;

/**
 * Section that launches the external app named in its options (android_package_name), or opens
 * its store listing when the app is not installed.
 */
public class LaunchExternalSection extends DetailsSection {

    public LaunchExternalSection(Cursor cr, ScreenHost host, DataObject data) {
        super(cr, host, data);
    }

    private String getPackageName() {
        // optString gives an empty string for a missing key, so a section without the option is
        // hidden.
        return styleOptions.optString("android_package_name");
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.sectionHeader, parent, false);
        ((TextView) layout.findViewById(ResourceIds.title)).setText(sectionKey);
        layout.setOnClickListener(v -> launch(v.getContext()));
        return layout;
    }

    private void launch(Context context) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; both cases go to the store.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            context.startActivity(intent);
        } else {
            AppUtil.openStoreListing(context, getPackageName());
        }
    }

    @Override
    public ItemState getStatus() {
        return TextUtils.isEmpty(getPackageName()) ? ItemState.HIDDEN : ItemState.VISIBLE;
    }
}
