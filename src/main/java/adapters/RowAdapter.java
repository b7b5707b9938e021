/*
 * Base CursorAdapter for list rows that subclasses fill by supplying a layout per cursor row.
 * getView sends each position either to a show-more row, created fresh each time, or to a recycled
 * cursor row. In limited mode getCount adds that extra row and hides rows past a configured
 * threshold until the row is tapped. Both changeCursor and swapCursor rebuild an alphabet section
 * index from the column a subclass names. Row taps go to the listener and, on tablets in portrait,
 * mark the tapped row selected by its Long tag. A details style switches backgrounds, theme colors
 * and section headings that are drawn only where a group's header text changes.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;

import app.res2.ConfigKeys;
import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.ResourceStyles;
import app.res2.StringRes;

import app.util.AppLog;
import app.util.AppUtil;
import app.util.CategoryFilters;
import app.util.FileCache;
import app.util.ImageLoader;
import app.util.ValueUtil;
import app.util.ViewUtil;

import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.ViewCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base row adapter
 *
 */
public abstract class RowAdapter extends CursorAdapter implements FileCache.FileCallback, SectionIndexer {
    private static final String TAG = "com.selbero.azimov.adapter.RowAdapter";

    /**
     * Tag prefixes put on the show-more view after a toggle; the first is followed by the number
     * of hidden rows.
     */
    private static final String COUNT_KEY = "ShowMoreButton";
    private static final String COUNT_LESS_KEY = "ShowLessButton";
    /**
     * Switches row and show-more backgrounds, theme text colors and the look of section headings.
     */
    protected boolean detailsStyle;
    /**
     * When true, newView inflates through a ContextThemeWrapper built with the row theme.
     */
    protected boolean useThemeWrapper;
    protected Context context;
    protected View.OnClickListener clickListener;
    /**
     * Only matters while limited: true shows at most getMaxVisible() rows plus the show-more row,
     * false shows every row plus that row.
     */
    protected boolean collapsed = true;
    protected boolean limited = false;
    /**
     * Pixel margin used on the left and right of the content view, divider and show-more row, and
     * as side padding for headings; 0 leaves layouts untouched.
     */
    protected int indent = 0;
    /**
     * Set only when the constructor's context is a FragmentActivity; newView prefers it for
     * inflating.
     */
    protected FragmentActivity host;
    /**
     * Holds the constructor's cursor; changeCursor and swapCursor do not update it, and the
     * methods here read getCursor() instead.
     */
    protected Cursor cursor;
    /**
     * Id from the Long tag of the last row tapped in tablet portrait; updateSelection compares
     * each rebound row against it.
     */
    private long selectedId;
    /**
     * Weak so the adapter does not keep a recycled or detached row view alive just to clear its
     * selected state.
     */
    private WeakReference<View> selectedView;
    /**
     * Read only when an indexer is built, so a change takes effect with the next cursor set.
     */
    private boolean sectionsEnabled = true;
    /**
     * Stays null until a cursor arrives whose section column is above 0; the SectionIndexer
     * methods then answer 0 or an empty array.
     */
    private AlphabetIndexer sectionIndexer;

    public RowAdapter(Context context, Cursor c, View.OnClickListener listener) {
        // Flags 0 means CursorAdapter neither requeries on its own nor registers a content
        // observer. The section indexer is not built for this cursor, because only changeCursor
        // and swapCursor build it.
        super(context, c, 0);
        if (context instanceof FragmentActivity) {
            this.host = (FragmentActivity) context;
        }
        this.context = context;
        this.cursor = c;
        this.clickListener = listener;
    }

    public static int getMaxVisible() {
        return AppConfig.getListShowMoreThreshold();
    }

    /**
     * Compute the number of hidden items when clicking the more button on the
     * parent list, based on the position tag of the row preceding the button.
     *
     * @param view the more button
     * @param parent the list holding the button
     * @param count the total number of items
     * @return the number of hidden items, at most 10
     */
    public static int computeMoreCount(View view, ViewGroup parent, int count) {
        // The child just before the show-more button is the last data row, which getRowView tagged
        // "ShowMoreView" plus its position; substring(12) strips that 12-character prefix.
        int indexOfMoreButton = parent.indexOfChild(view);
        View moreView = parent.getChildAt(indexOfMoreButton - 1);
        // the previous row is tagged "ShowMoreView" + position
        int moreCount = ValueUtil.parseIntOr(((String) moreView.getTag()).substring(12), 0);
        // Example: threshold 5 puts row 4 before the button, so with 20 rows the result is min(10,
        // 20 - 5) = 10, and with 8 rows it is 3. An unparseable tag gives 0, and the result is
        // then min(10, count - 1).
        return Math.min(10, count - (moreCount + 1));
    }

    private void initSectionIndexer(final Cursor c) {
        final int sectionColumn = getSectionColumn(c);
        // Column 0 is never used for sections, and the default getSectionColumn of -1 turns
        // sectioning off.
        if (sectionColumn > 0 && sectionsEnabled) {
            // The alphabet starts with a space, so section 0 collects rows whose value sorts
            // before A. AlphabetIndexer expects the cursor to be sorted on this column.
            this.sectionIndexer = new AlphabetIndexer(c, sectionColumn, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
    }

    private boolean isLimited() {
        // Uses super.getCount(), the raw row count, so the extra show-more row is not counted.
        // With no cursor or too few rows, limiting is off.
        return this.limited && (this.getCursor() != null) && (super.getCount() > RowAdapter.getMaxVisible());
    }

    private boolean isShowMoreRow(final int position) {
        // The show-more row sits just after the last data row shown. Example with 12 rows and
        // threshold 5: position 5 while collapsed and position 12 while expanded.
        return isLimited() && (position == (this.collapsed ? Math.min(super.getCount(), RowAdapter.getMaxVisible()) : super.getCount()));
    }

    private void onShowMoreToggle(final ViewGroup parent, final Context context, final View view) {
        // Worked out before collapsed flips and before bindMoreButton clears the tag, while the
        // view is still a child of parent.
        final int moreCount = RowAdapter.computeMoreCount(view, parent, this.getCursor().getCount());
        this.collapsed = !this.collapsed;
        RowAdapter.bindMoreButton(context, view, this.collapsed, moreCount);
        if (moreCount > 0) {
            // Set after bindMoreButton, which resets the tag to null, so that this tag is the one
            // that stays.
            view.setTag(COUNT_KEY + moreCount);
        } else {
            view.setTag(COUNT_LESS_KEY);
        }
        // Makes the list ask getCount again, which grows or shrinks by the hidden rows, and
        // rebuild the show-more row at its new position.
        this.notifyDataSetChanged();
    }

    private void onRowClick(final View.OnClickListener listener, final View view) {
        // The listener always runs first; selection is tracked only in tablet portrait.
        listener.onClick(view);
        if (AppUtil.isTabletPortrait()) {
            // Clears the highlight of the earlier row if that view still exists, so at most one
            // row looks selected.
            if ((this.selectedView != null) && (this.selectedView.get() != null)) {
                this.selectedView.get().setSelected(false);
                this.selectedView.clear();
            }
            view.setSelected(true);
            this.selectedView = new WeakReference<View>(view);
            // The tapped view is the content view, whose tag bindTag sets; a tag that is not a
            // positive Long stores -1.
            this.selectedId = this.getTagId(view);
        }
    }

    /**
     * Bind the label and icon of the show-more row
     *
     * @param context
     * @param view
     * @param limited
     * @param moreCount
     */
    public static void bindMoreButton(Context context, View view, boolean limited, final int moreCount) {
        final TextView more = (TextView) view.findViewById(ResourceIds.showMoreText);
        final ImageView icon = (ImageView) view.findViewById(ResourceIds.showMoreIcon);
        // The flag is the collapsed state: true shows the collapsed label and icon, false shows
        // the expanded label formatted with moreCount.
        if (limited) {
            more.setText(context.getString(StringRes.moreLabelCollapsed));
            icon.setImageResource(ResIdsSecond.moreIconCollapsed);
        } else {
            more.setText(context.getString(StringRes.moreLabelExpanded, moreCount));
            icon.setImageResource(ResIdsSecond.moreIconExpanded);
        }
        // Clears the plain tag; callers that need a tag on this view set it afterwards.
        view.setTag(null);
    }

    /**
     * Append the first non-empty header value of the given fields
     *
     * @param c the cursor positioned correctly
     * @param headerLabel receives the header text
     * @param headerFields fields to check for header
     * @return the index of the last column read, or -1
     */
    private int appendHeaderText(Cursor c, StringBuilder headerLabel, List<String> headerFields) {
        int headerIdx = -1;
        //
        // INIT
        //
        int i = 0;
        //
        // WHILE THERE'S STILL A POSSIBLE MATCH
        //
        while (i < headerFields.size() && TextUtils.isEmpty(headerLabel)) {
            String headerField = headerFields.get(i);
            if (!TextUtils.isEmpty(headerField)) {
                int columnIdx = -1;
                try {
                    // A missing column throws here before columnIdx changes, so headerIdx keeps
                    // its earlier value.
                    columnIdx = c.getColumnIndexOrThrow(headerField);
                    if (columnIdx > -1) {
                        String header = c.getString(columnIdx);
                        if (!TextUtils.isEmpty(header)) {
                            headerLabel.append(header);
                        }
                        // A column that exists but is empty still counts as read, so the caller
                        // can tell it from a missing column.
                        headerIdx = columnIdx;
                    }
                } catch (Exception ex) {
                    // If reading the value failed after the column was found, that index is still
                    // reported.
                    if (columnIdx > -1) {
                        headerIdx = columnIdx;
                    }
                    AppLog.verbose(TAG, "Error in getHeaderTitleAndIndex");
                }
            }
            //
            // STEP
            //
            i++;
        }
        return headerIdx;
    }

    public View getRowView(final int position, final View convertView, final ViewGroup parent) {
        int viewTypeId;
        // The cursor is moved to the row so the subclass can choose its layout from the row's
        // data.
        if (!getCursor().isClosed()) {
            getCursor().moveToPosition(position);
            viewTypeId = getLayoutId(getCursor());
        } else {
            viewTypeId = -1;
        }
        // A convertView is reused only when its stored layout id matches the one this row needs;
        // otherwise null makes CursorAdapter call newView. A closed cursor gives -1, which matches
        // no stored layout id.
        final View rowView = super.getView(position, ((convertView == null) || (getViewType(convertView) != viewTypeId) ? null : convertView), parent);
        //
        // EXTRA
        //
        if (this.isLimited()) {
            // computeMoreCount reads this string back from the row just before the show-more
            // button.
            rowView.setTag("ShowMoreView" + position);
        }
        return rowView;
    }

    /**
     * Return the selection tag
     *
     * @param view
     */
    protected long getTagId(final View view) {
        final Object tag = view.getTag();
        // Only a positive Long counts as an id; anything else, including null, gives -1, which
        // updateSelection ignores.
        if ((tag instanceof Long) && ((Long) tag) > 0) {
            return ((Long) tag);
        } else {
            return -1;
        }
    }

    /**
     * Create the show-more row
     *
     * @param parent
     */
    public View createShowMoreView(final ViewGroup parent) {
        // Inflated fresh on every call and never recycled, so it gets none of the cursor-row tags
        // that getViewType checks.
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final int viewLayoutId = LayoutRes.showMoreRow;
        final View view = inflater.inflate(viewLayoutId, parent, false);
        final ViewGroup contentView = (ViewGroup) this.getContentView(view);
        if ((this.indent != 0) && (contentView.getLayoutParams() != null) && (contentView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            lp.setMargins(this.indent, 0, this.indent, 0);
        }
        if (this.detailsStyle) {
            // Prefer the themed details background, fall back to the default one
            Drawable drawable = ThemeResources.getStateListDrawable("details_row_bg_last", true);
            if (drawable == null) {
                drawable = ThemeResources.getDrawableById(context, ResIdsSecond.detailsRowBackground);
            }
            if (drawable != null) {
                ResourceHelper.setBackground(contentView, drawable);
            }
        }
        if (this.detailsStyle) {
            final TextView more = (TextView) view.findViewById(ResourceIds.showMoreText);
            // The details style colors the show-more label with the theme title color.
            final Integer moreColor = ThemeResources.ColorBuilder.create(context).withDefaultRes(ResIdsFirst.titleColor).getColor();
            if (moreColor != null) {
                more.setTextColor(moreColor);
            }
        }
        //
        // BIND
        //
        final int moreCount = Math.min(10, this.getCursor().getCount() - RowAdapter.getMaxVisible());
        RowAdapter.bindMoreButton(context, view, this.collapsed, moreCount);
        // Captures parent so the toggle can find the row before the button when it is tapped.
        view.setOnClickListener(v -> RowAdapter.this.onShowMoreToggle(parent, context, v));
        return view;
    }

    protected ViewCache getViewHolder(final View view) {
        // Returns the cache that createViewHolder stored during newView; a view built any other
        // way gives null.
        return (ViewCache) view.getTag(ResourceIds.viewCacheTag);
    }

    /**
     * @param view
     * @param background a drawable or a drawable resource id
     */
    protected void setBackground(final View view, Object background) {
        if (view != null) {
            // Null clears the background through ResourceHelper; an Integer is taken as a resource
            // id, and any other type is ignored.
            if ((background == null) || (background instanceof Drawable)) {
                ResourceHelper.setBackground(view, (Drawable) background);
            } else if (background instanceof Integer) {
                view.setBackgroundResource((Integer) background);
            }
        }
    }

    protected void setImage(final Bitmap image, final ImageView imageView, final Drawable defaultDrawable) {
        // A null image shows the default drawable instead, which may itself be null.
        if (imageView != null) {
            if (image != null) {
                imageView.setImageBitmap(image);
            } else {
                imageView.setImageDrawable(defaultDrawable);
            }
        }
    }

    /**
     * @param imageView
     * @param url
     */
    protected void loadImage(final ImageView imageView, String url, final Drawable defaultDrawable) {
        // Delegates to ImageLoader with the default drawable as its placeholder.
        ImageLoader.ImageRequest.of(imageView, url).placeholder(defaultDrawable).start();
    }

    /**
     * @param titleView
     * @param text
     */
    protected void setText(final TextView titleView, String text) {
        // Passing null color and icon leaves the view's current color and compound drawables as
        // they are.
        setTextStyle(titleView, text, null, null);
    }

    /**
     * Helper for updating styles
     *
     * @param view
     * @param text
     * @param color
     * @param iconLeft
     */
    protected void setTextStyle(final TextView view, String text, final Integer color, final Drawable iconLeft) {
        if (view != null) {
            view.setText(text);
            if (color != null) {
                view.setTextColor(color);
            }
            // Sets the left drawable and clears the other three compound drawables.
            if (iconLeft != null) {
                view.setCompoundDrawablesWithIntrinsicBounds(iconLeft, null, null, null);
            }
        }
    }

    /**
     * Create the view holder and cache the views
     *
     * @param view
     */
    public ViewCache createViewHolder(final View view) {
        final ViewCache cache = new ViewCache();
        // Every view in the tree is stored under its id, so a view whose id is NO_ID goes under
        // that value.
        new CategoryFilters().forEachView(view, new CategoryFilters.ViewCallback() {
            @Override
            public void accept(final View childView) {
                cache.putView(childView.getId(), childView);
            }
        });
        // Stored under its own tag key, so the plain tag stays free for row ids and the show-more
        // string.
        view.setTag(ResourceIds.viewCacheTag, cache);
        return cache;
    }

    /**
     * @param view
     * @param visible
     */
    protected void setVisible(final View view, final boolean visible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden view takes no space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void applyMargins(final ViewGroup contentView) {
        // Same margin rule as bindView, but a null contentView is allowed here.
        if ((this.indent != 0) && (contentView != null) && (contentView.getLayoutParams() != null) && (contentView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            lp.setMargins(this.indent, 0, this.indent, 0);
        }
    }

    /**
     * @param limited
     */
    public void setLimited(boolean limited) {
        this.limited = limited;
        // Turning limiting on starts collapsed; turning it off sets collapsed false, which
        // isLimited ignores anyway.
        this.collapsed = !this.limited;
    }

    /**
     * @param clickListener
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Bind the most specific row clicker
     *
     * @param view
     * @param clickListener
     */
    protected void bindClickListener(final View view, final View.OnClickListener clickListener) {
        // The listener goes on the rowContent child when there is one, so taps there reach
        // onRowClick with that child as the view. A null listener attaches nothing.
        final ViewGroup contentView = (ViewGroup) this.getContentView(view);
        if (clickListener != null) {
            contentView.setOnClickListener(v -> RowAdapter.this.onRowClick(clickListener, v));
        }
    }

    /**
     * @param sectionsEnabled
     */
    public void setSectionsEnabled(boolean sectionsEnabled) {
        // Only read when the next cursor is set, so call this before changeCursor or swapCursor.
        this.sectionsEnabled = sectionsEnabled;
    }

    /**
     * @param view
     * @param rowId
     */
    protected void updateSelection(final View view, final long rowId) {
        // -1 means the row has no usable id, and its selected state is left as it is.
        if (rowId != -1) {
            final boolean selected = (this.selectedId == rowId);
            getContentView(view).setSelected(selected);
        }
    }

    /**
     * Set the subtitle color
     *
     * @param titleView
     * @param context
     * @param selected
     */
    public void applySubtitleColor(final TextView titleView, final Context context, boolean selected) {
        if (titleView != null) {
            //
            // USE THEME COLOR
            //
            final int colorId = selected ? ResIdsFirst.subtitleSelectedColor : ResIdsFirst.subtitleColor;
            // A null theme color leaves the view's current color in place.
            final Integer color = ThemeResources.ColorBuilder.create(context).withDefaultRes(colorId).getColor();
            if (color != null) {
                titleView.setTextColor(color);
            }
        }
    }

    /**
     * Set the default title color
     *
     * @param titleView
     * @param context
     */
    public void applyDefaultTitleColor(final TextView titleView, final Context context) {
        this.applyTitleColor(titleView, context, false);
    }

    @Override
    public void changeCursor(final Cursor cursor) {
        if (cursor != null) {
            // Built before super.changeCursor, which notifies the list, so section lookups during
            // that refresh use the new cursor.
            this.initSectionIndexer(cursor);
        }
        super.changeCursor(cursor);
    }

    /**
     * Set the title color
     *
     * @param titleView
     * @param context
     * @param selected
     */
    public void applyTitleColor(final TextView titleView, final Context context, boolean selected) {
        if (titleView != null) {
            //
            // USE THEME COLOR
            //
            final int colorId = selected ? ResIdsFirst.titleSelectedColor : ResIdsFirst.titleColor;
            final Integer color = ThemeResources.ColorBuilder.create(context).withDefaultRes(colorId).getColor();
            // title color
            if (color != null) {
                titleView.setTextColor(color);
            }
        }
    }

    public void enableDetailsStyle() {
        // Must be set before rows are created and bound, since bindView and createShowMoreView
        // read it at that time.
        detailsStyle = true;
    }

    @Override
    public void onFile(String path, File file, String key, boolean cached) {
    }

    /**
     * @param view
     * @param tag
     */
    protected void bindTag(final View view, final Object tag) {
        // Tagging both the rowContent child and the root means onRowClick, which receives the
        // child, and getTagId on the root read the same id.
        final View selectionView = view.findViewById(ResourceIds.rowContent);
        if (selectionView != null) {
            selectionView.setTag(tag);
        }
        view.setTag(tag);
        this.updateSelection(view, this.getTagId(view));
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        //
        // BIND THE VISIBILITY
        //
        view.setVisibility(View.VISIBLE);
        final ViewGroup contentView = (ViewGroup) this.getContentView(view);
        if ((this.indent != 0) && (contentView.getLayoutParams() != null) && (contentView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            lp.setMargins(this.indent, 0, this.indent, 0);
        }
        // The divider gets the same side margins as the content view so the two line up.
        final View innerView = view.findViewById(ResourceIds.rowDivider);
        if ((this.indent != 0) && (innerView != null) && (innerView.getLayoutParams() != null) && (innerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) innerView.getLayoutParams();
            lp.setMargins(this.indent, 0, this.indent, 0);
        }
        //
        // ROW BG
        //
        final Drawable drawable = this.getRowBackground(context);
        if (drawable != null) {
            ResourceHelper.setBackground(contentView, drawable);
        }
        //
        // COLORS
        //
        if (this.detailsStyle) {
            // Runs last, so details colors override anything the layout set; subclasses that call
            // super first can still override these colors after it.
            this.applyDetailsColors(view, context);
        }
    }

    @Override
    public int getCount() {
        // Adds one position for the show-more row. Example: 12 rows and threshold 5 give 6 while
        // collapsed and 13 while expanded.
        if (this.isLimited()) {
            return (this.collapsed ? Math.min(super.getCount(), RowAdapter.getMaxVisible()) : super.getCount()) + 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public int getPositionForSection(int section) {
        try {
            // Any failure in the indexer is logged and treated as section 0, so fast scrolling
            // keeps working.
            return ((this.sectionIndexer != null) ? this.sectionIndexer.getPositionForSection(section) : 0);
        } catch (Exception ex) {
            AppLog.errorWithThrowable(TAG, "Error in getSectionForPosition", ex);
            return 0;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        try {
            return ((this.sectionIndexer != null) ? this.sectionIndexer.getSectionForPosition(position) : 0);
        } catch (Exception ex) {
            AppLog.errorWithThrowable(TAG, "Error in getSectionForPosition", ex);
            return 0;
        }
    }

    @Override
    public Object[] getSections() {
        try {
            // An empty array tells the list there are no sections to show.
            return ((this.sectionIndexer != null) ? this.sectionIndexer.getSections() : new Object[0]);
        } catch (Exception ex) {
            AppLog.errorWithThrowable(TAG, "Error in getSectionForPosition", ex);
            return new Object[0];
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The show-more position never reaches CursorAdapter, which would try to move the cursor
        // to a row that does not exist.
        return (this.isShowMoreRow(position) ? this.createShowMoreView(parent) : this.getRowView(position, convertView, parent));
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        LayoutInflater inflater;
        // Inflates with the host activity when known and the stored context otherwise.
        if (this.host != null) {
            inflater = LayoutInflater.from(this.host);
        } else {
            inflater = LayoutInflater.from(this.context);
        }
        if (this.useThemeWrapper) {
            // The wrapper is built on the context argument, not on the one used for the inflater.
            final Context wrapperContext = new ContextThemeWrapper(context, ResourceStyles.rowTheme);
            inflater = inflater.cloneInContext(wrapperContext);
        }
        final View view = inflater.inflate(this.getLayoutId(cursor), parent, false);
        // Click listener, view cache and layout-id tag are set once here; bindView does not set
        // them again on reuse.
        this.bindClickListener(view, this.clickListener);
        this.createViewHolder(view);
        // getViewType reads this tag so getRowView reuses a view only for rows that need the same
        // layout.
        view.setTag(ResourceIds.layoutIdTag, this.getLayoutId(cursor));
        return view;
    }

    @Override
    public Cursor swapCursor(final Cursor cursor) {
        if (cursor != null) {
            // Built before super.swapCursor, which swaps in the cursor and returns the old one
            // without closing it.
            this.initSectionIndexer(cursor);
        }
        return super.swapCursor(cursor);
    }

    /**
     * Bind details style
     *
     * @param view
     * @param context
     */
    public void applyDetailsColors(final View view, final Context context) {
        // Selected colors are used only when a subclass makes isCompact return true.
        final boolean selected = this.isCompact();
        final TextView title = (TextView) view.findViewById(ResourceIds.title);
        final TextView firstName = (TextView) view.findViewById(ResourceIds.firstName);
        final TextView lastName = (TextView) view.findViewById(ResourceIds.lastName);
        final TextView titleText = (TextView) view.findViewById(ResourceIds.titleText);
        final TextView subtitleText = (TextView) view.findViewById(ResourceIds.subtitleText);
        final TextView subtitle2Text = (TextView) view.findViewById(ResourceIds.subtitle2Text);
        final TextView descText = (TextView) view.findViewById(ResourceIds.descText);
        final TextView nameText = (TextView) view.findViewById(ResourceIds.nameText);
        // The three name fields get title colors; the five text fields below get subtitle colors.
        this.applyTitleColor(title, context, selected);
        this.applyTitleColor(firstName, context, selected);
        this.applyTitleColor(lastName, context, selected);
        this.applySubtitleColor(titleText, context, selected);
        this.applySubtitleColor(subtitleText, context, selected);
        this.applySubtitleColor(subtitle2Text, context, selected);
        this.applySubtitleColor(descText, context, selected);
        this.applySubtitleColor(nameText, context, selected);
        //
        // LINE
        //
        final View linePlaceholder = view.findViewById(ResourceIds.rowDivider);
        if (linePlaceholder != null) {
            // The divider takes the theme divider color; a null color leaves its layout
            // background.
            final int lineColor = ResIdsFirst.dividerColor;
            final Integer dividerColor = ThemeResources.ColorBuilder.create(context).withDefaultRes(lineColor).getColor();
            if (dividerColor != null) {
                linePlaceholder.setBackgroundColor(dividerColor);
            }
        }
    }

    /**
     * Apply
     *
     * @param context
     * @param view
     * @param cursor
     * @param headerFields fields to check for header
     * @param defaultValue
     */
    protected void bindDetails(final Context context, final View view, final Cursor cursor, final List<String> headerFields, final String defaultValue) {
        // Passes no sub value, so a default heading on the first row is always plain text.
        this.bindDetailsSection(context, view, cursor, headerFields, defaultValue, null);
    }

    /**
     * Apply
     *
     * @param context
     * @param view
     * @param cursor
     * @param headerFields fields to check for header
     * @param defaultValue
     * @param defaultSubValue
     */
    protected void bindDetailsSection(final Context context, final View view, final Cursor cursor, final List<String> headerFields, final String defaultValue, final String defaultSubValue) {
        // Headings group rows: one is drawn only when the row's header text differs from the
        // previous row's. Example: header texts A, A, B give headings on rows 0 and 2.
        final ViewCache cache = this.getViewHolder(view);
        final LinearLayout headingPlaceholder = (LinearLayout) cache.getView(ResourceIds.headingPlaceholder);
        if (headingPlaceholder != null) {
            boolean applyHeading = false;
            //
            // CHECK TO SEE IF TAG HEADING IS THE SAME AS ANOTHER
            //
            this.setVisible(headingPlaceholder, false);
            int headerIdx = -1;
            StringBuilder sb = new StringBuilder();
            int pos = cursor.getPosition();
            // The first row always applies a heading, using header text if found and the default
            // value otherwise.
            if (pos <= 0) {
                //
                // FIRST ONE - USE DEFAULT VALUE
                //
                headerIdx = this.appendHeaderText(cursor, sb, headerFields);
                applyHeading = true;
            } else {
                //
                // SHOULD APPLY HEADING
                //
                headerIdx = this.appendHeaderText(cursor, sb, headerFields);
                // A row with none of the header columns gets no heading after the first row.
                if (headerIdx > -1) {
                    //
                    // MOVE LEFT
                    //
                    cursor.moveToPosition(pos - 1);
                    StringBuilder previousHeaderText = new StringBuilder();
                    this.appendHeaderText(cursor, previousHeaderText, headerFields);
                    // Compared as text, so an empty header after a non-empty one also counts as a
                    // change, yet draws nothing because sb is empty.
                    applyHeading = !previousHeaderText.toString().equals(sb.toString());
                    //
                    // MOVE BACK
                    //
                    cursor.moveToPosition(pos);
                }
            }
            //
            // APPLY AS NEEDED
            //
            if (applyHeading) {
                // Cleared before adding so a reused view never stacks two headings.
                headingPlaceholder.removeAllViews();
                if (!TextUtils.isEmpty(sb)) {
                    this.setVisible(headingPlaceholder, true);
                    ViewUtil.AlertDialogBuilder dialogBuilder = ViewUtil.AlertDialogBuilder.fromString(context, sb.toString()).setSidePadding(this.indent);
                    if (this.detailsStyle) {
                        dialogBuilder.setMessage("details_");
                        dialogBuilder.setTopMargin(context.getResources().getDimensionPixelSize(ConfigKeys.detailsHeaderTopMargin));
                    }
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(-1, -2);
                    View messageView = dialogBuilder.build();
                    headingPlaceholder.addView(messageView, lparams);
                } else if ((pos <= 0) && !TextUtils.isEmpty(defaultValue)) {
                    this.setVisible(headingPlaceholder, true);
                    View dialogView;
                    // With a sub value, the heading becomes a title and value row instead of plain
                    // text.
                    if (!TextUtils.isEmpty(defaultSubValue)) {
                        // bind as title and value based on section's title and value
                        dialogView = ViewUtil.inflateTitleValueRow(context, defaultValue, defaultSubValue);
                    } else {
                        // bind as simple string if no section title or value is provided
                        ViewUtil.AlertDialogBuilder dialogBuilder = ViewUtil.AlertDialogBuilder.fromString(context, defaultValue).setSidePadding(this.indent);
                        if (this.detailsStyle) {
                            dialogBuilder.setMessage("details_");
                            dialogBuilder.setTopMargin(context.getResources().getDimensionPixelSize(ConfigKeys.detailsHeaderTopMargin));
                        }
                        dialogView = dialogBuilder.build();

                    }
                    // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT.
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(-1, -2);
                    headingPlaceholder.addView(dialogView, lparams);
                }
            }
        }
    }

    /**
     * Show the default heading on the first row only
     *
     * @param context
     * @param view
     * @param cursor
     * @param defaultValue
     */
    protected void bindDetailsSimple(final Context context, final View view, final Cursor cursor, final String defaultValue) {
        final ViewCache cache = this.getViewHolder(view);
        final LinearLayout headingPlaceholder = (LinearLayout) cache.getView(ResourceIds.headingPlaceholder);
        if (headingPlaceholder != null) {
            // Cleared on every bind; only the first row with a non-empty default gets new content.
            headingPlaceholder.removeAllViews();
            int pos = cursor.getPosition();
            if (pos <= 0 && !TextUtils.isEmpty(defaultValue)) {
                ViewUtil.AlertDialogBuilder dialogBuilder = ViewUtil.AlertDialogBuilder.fromString(context, defaultValue).setSidePadding(this.indent);
                // Unlike bindDetailsSection, the details style adds no top margin here.
                if (this.detailsStyle) {
                    dialogBuilder.setMessage("details_");
                }
                final View messageView = dialogBuilder.build();
                headingPlaceholder.addView(messageView, new LinearLayout.LayoutParams(-1, -2));
                this.setVisible(headingPlaceholder, true);
            }
        }
    }

    /**
     * Get the row background
     *
     * @param context
     */
    protected Drawable getRowBackground(final Context context) {
        if (this.detailsStyle) {
            // Details rows and plain rows use different theme backgrounds; either may be null.
            return ThemeResources.getDrawableById(context, ResIdsSecond.detailsRowBackground);
        } else {
            return ThemeResources.getDrawableById(context, ResIdsSecond.rowBackground);
        }
    }

    /**
     * @param view
     */
    protected View getContentView(final View view) {
        // The rowContent child takes backgrounds, margins, clicks and selection when present;
        // otherwise the root view does.
        final View selectionView = view.findViewById(ResourceIds.rowContent);
        if (selectionView != null) {
            return selectionView;
        }
        return view;
    }

    /**
     * @param view
     */
    protected int getViewType(final View view) {
        Object viewType = view.getTag(ResourceIds.layoutIdTag);
        if (viewType != null) {
            // newView always stores an Integer here; an untagged view gives 0.
            return (Integer) viewType;
        }
        return 0;
    }

    protected boolean isCompact() {
        // Subclasses override this to make applyDetailsColors use the selected colors.
        return false;
    }

    //
    // Force impl
    //
    protected abstract int getLayoutId(final Cursor c);

    /**
     * Return the column other than 0 that should be used for sectioning..
     * @param c
     */
    protected int getSectionColumn(final Cursor c) {
        // The default -1 turns off the section indexer; subclasses return a column above 0 to turn
        // it on.
        return -1;
    }
}
