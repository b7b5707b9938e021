package app.ui.details;

import android.content.res.Configuration;
import android.view.MenuItem;

/**
 * Menu and drawer contract: prepares and refreshes the menu, handles item selection and
 * configuration changes, and holds one menu change listener.
 */
public interface MenuHost extends LifecycleHooks {
    void onPrepareMenu();

    void setMenuListener(MenuListener listener);

    void onConfigurationChanged(Configuration configuration);

    boolean isDrawerOpen(int gravity);

    void refresh();

    boolean onOptionsItemSelected(MenuItem item);

    public interface MenuListener {
        void onMenuChanged();
    }
}
