package app.sections;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.ui.details.ContentItem;
import app.ui.details.ScreenHost;
import app.ui.status.StatusListener;
import app.util.AppLog;
import app.util.ModelHelper;
import app.util.SqlCursorLoader;
import app.util.TextColorUtil;
import app.util.ViewUtil;
import app.events.Nav;
import app.eventdetail.DetailPlugin;
import app.types.ItemKind;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplayQuery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a section of content on the details display.
 *
 */
public abstract class DetailsSection implements ContentItem {
    /**
     * The counter used to create loader IDs.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(999);
    /**
     * The source entity.
     */
    protected final DataObject model;
    /**
     * The data information.
     */
    protected final Cursor cursor;
    protected final Nav source;
    /**
     * The section key.
     */
    protected final String sectionKey;
    /**
     * The section data type.
     */
    protected final DetailsDisplayQuery.DisplayStyle dataType;
    /**
     * The option information.
     */
    protected JSONObject styleOptions = new JSONObject();
    /**
     * The timestamp.
     */
    protected long timestamp;
    /**
     * The section status update listener.
     */
    protected StatusListener statusListener = item -> ignoreStatus(item);
    /**
     * The view for this section.
     */
    protected View view;
    /**
     * The section type.
     */
    protected ItemKind sectionType;
    /**
     * Text views styled together with the section view.
     */
    private final List<TextView> leftViews = new ArrayList<>();
    /**
     * Text views styled together with the section view.
     */
    private final List<TextView> rightViews = new ArrayList<>();
    /**
     * The loader ID of this section.
     */
    private final int loaderId = idCounter.getAndIncrement();

    /**
     * Create this details section using the details cursor.
     *
     * @param cursor       the cursor
     * @param screenHost   the screen host
     * @param dataEntity   the data entity
     */
    public DetailsSection(final Cursor cursor, final ScreenHost screenHost, final DataObject dataEntity) {
        // The cursor is kept as given; only columns 1, 2, 4 and 6 are read here, so the cursor
        // must already be positioned on a row.
        this.cursor = cursor;
        final Activity activity = screenHost.getActivity();
        // Only a weak reference to the activity is held so a cached section does not keep a
        // finished screen alive; getActivityOrNull() returns null once it is collected.
        activityRef = new WeakReference<>(screenHost.getActivity());
        // context stays null when the host has no activity yet, so getContext() and loaders built
        // from it must tolerate null.
        if (activity != null) {
            context = activity.getApplicationContext();
        }
        model = dataEntity;
        source = screenHost.getStatusHolder();

        // An empty or null key becomes "" so getGroupName() never returns null.
        final var key = cursor.getString(1);
        sectionKey = TextUtils.isEmpty(key) ? "" : key;

        final var style = cursor.getString(2);
        // The display style in column 2 is resolved through the DetailPlugin feature, which must
        // be registered in ProductCore before any section is built.
        dataType = ProductCore.getInstance().getFeature(DetailPlugin.class).newStyle(style).getStyle();
        parseStyleOptions(cursor.getString(4));

        // The timestamp is read after styleOptions is parsed and before the type is resolved;
        // subclasses overriding resolveSectionType() see every final field already set.
        timestamp = cursor.getLong(6);
        // This calls an overridable method from the constructor, so a subclass override runs
        // before that subclass's own fields are initialised.
        resolveSectionType();
    }

    /**
     * Parse the style options.
     */
    private void parseStyleOptions(final String json) {
        // Empty or malformed options leave styleOptions as an empty object, never null, so callers
        // can use opt and get methods without a null check.
        if (!TextUtils.isEmpty(json)) {
            try {
                styleOptions = new JSONObject(json);
            } catch (JSONException ex) {
                AppLog.debugWithError("DetailsSectionImpl", "createStyleOptions", ex);
            }
        }
    }

    /**
     * Add a text view to be styled together with the section view.
     *
     * @param view the text view
     */
    protected final void addLeftView(final TextView view) {
        leftViews.add(view);
    }
    /**
     * The context.
     */
    protected Context context;
    /**
     * The activity.
     */
    protected final WeakReference<FragmentActivity> activityRef;

    /**
     * Return the activity backing the host screen, or null if it no longer exists.
     */
    protected FragmentActivity getActivityOrNull() {
        // Returns null once the activity has been collected; every caller must check for that.
        return activityRef.get();
    }

    /**
     * Set the status listener for the section.
     *
     * @param listener the listener
     */
    @Override
    public void setStatusListener(final StatusListener listener) {
        statusListener = listener;
    }

    @Override
    public View inflateView(final ViewGroup container) {
        // The view is stored before updateVisibility(), which reads this.view.
        view = createContentView(container);
        updateVisibility();
        // Styling is applied after the view exists, so left and right views added during
        // createContentView() are included.
        if (showsBorder()) {
            TextColorUtil.styleView(view, leftViews, rightViews);
        }
        return view;
    }

    /**
     * Create the view for the section.
     *
     * @param container the container
     * @return the view
     */
    protected abstract View createContentView(final ViewGroup container);

    /**
     * Create the loader for this instance.
     *
     * @param id   the ID of the loader
     * @param bndl the arguments supplied
     * @return the new loader
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle bndl) {
        // The base loader yields no data; subclasses that need rows override this.
        return SqlCursorLoader.createEmpty(getContext());
    }

    public Context getContext() {
        return context;
    }

    /**
     * Return the entity data model.
     *
     * @return data object the returning object
     */
    public DataObject getModel() {
        return model;
    }

    /**
     * Check to see if this section is of a specified type.
     *
     * @param type type to check
     * @return flag indicating if is or not
     */
    protected final boolean isSectionType(final ItemKind type) {
        // sectionType stays null when the model matches no known kind, so this throws a
        // NullPointerException in that case.
        return sectionType.equals(type);
    }

    @Override
    public final long getSerial() {
        return timestamp;
    }

    /**
     * Notify the listener about the status update.
     */
    protected void notifyStatusListener() {
        // The listener defaults to a no-op, so this is safe to call before setStatusListener().
        statusListener.onStatusChanged(this);
    }

    /**
     * Return items availability status.<p>
     * The default implementation will return VISIBLE status indicating that item is present and has data.
     */
    @Override
    public ItemState getStatus() {
        return ItemState.VISIBLE;
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    @Override
    public boolean hasMargins() {
        return true;
    }

    @Override
    public boolean isTitleSource() {
        return false;
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void release() {
        // The loader id is unique per instance, taken from a counter starting at 999, so stopping
        // one section never destroys another section's loader.
        final FragmentActivity activity = getActivityOrNull();
        if (activity != null) {
            LoaderManager.getInstance(activity).destroyLoader(loaderId);
        }
    }

    /**
     * Get section key.
     *
     * @return section key
     */
    @Override
    public String getGroupName() {
        return sectionKey;
    }

    /**
     * Start the loader if the activity is available.
     */
    protected void startLoader() {
        final FragmentActivity activity = getActivityOrNull();
        if (activity != null) {
            try {
                // Failures from initLoader are only logged, so a section whose loader cannot start
                // simply shows no loaded data.
                LoaderManager.getInstance(activity).initLoader(loaderId, null, this);
            } catch (Exception e) {
                AppLog.verbose("DetailsSectionImpl", "Error: " + e.getMessage());
            }
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
    }

    @Override
    public void refresh() {
        // refresh may arrive before inflateView; nothing is done until the view exists.
        if (view == null) {
            return;
        }
        updateVisibility();
    }

    @Override
    public boolean isGrouped() {
        return true;
    }

    /**
     * Resolve the section type.
     */
    protected void resolveSectionType() {
        if (ModelHelper.isEvent(model)) {
            sectionType = ItemKind.EVENT;
        } else if (ModelHelper.isIndex(model)) {
            sectionType = ItemKind.INDEX;
        } else if (ModelHelper.isVenue(model)) {
            sectionType = ItemKind.VENUE;
        } else if (ModelHelper.isAttendee(model)) {
            sectionType = ItemKind.ATTENDEE;
        } else if (ModelHelper.isMeeting(model)) {
            // Meetings are mapped to the EVENT kind, so isSectionType(EVENT) is true for both.
            sectionType = ItemKind.EVENT;
        }
    }

    /**
     * Return the style options.
     *
     * @return the style options
     */
    @Override
    public JSONObject getOptions() {
        return styleOptions;
    }

    /**
     * Update item visibility.
     */
    protected void updateVisibility() {
        // Any status other than VISIBLE hides the view.
        final int visibility = ViewUtil.toVisibility(getStatus() == ItemState.VISIBLE);
        view.setVisibility(visibility);
    }

    /**
     * Return whether the shared text styling is applied to the section view.
     *
     * @return the flag
     */
    protected boolean showsBorder() {
        return true;
    }

    /**
     * The subtitle label for this item.
     *
     * @return the subtitle label
     */
    @Override
    public String getTitle() {
        return "";
    }

    /**
     * Ignore the status callback.
     *
     * @param item ignored
     */
    private static void ignoreStatus(final ContentItem item) {
    }
}
