/*
 * Builds a list of action-link sections for the navigation given in the fragment arguments. Each
 * row from ActionLink.querySections can add a title header, and each adds its own
 * ActionLinksAdapter; all of these are joined into one concatenated list adapter. A section
 * adapter's index in sections is also its loader id, which is how onLoadFinished and onLoaderReset
 * find the adapter for a cursor. The image and description flags, computed from the current
 * options in onViewCreated and applyOptions, go into every query and loader. While the fragment is
 * started it can lock the activity to portrait, and on resume it reports either a feature-tiles or
 * an action-links screen, depending on whether the page has a row-type action.
 */
package app.screens2;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;

import app.screens.ScreenTracker;
import app.screens.ActionLinksScreen;
import app.screens.FeatureTilesScreen;

import com.selbero.azimov.model.ActionLink;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;

import java.util.ArrayList;

import app.config.AppConfig;

import app.events.Nav;

import app.model.types.FragmentMode;

import app.util.NavigationBundle;
import app.util.ViewUtil;
import app.util.AppUtil;

import adapters.ActionLinksAdapter;

import androidx.loader.content.Loader;

import concat.ConcatAdapter;

/**
 * Contains ActionLinksAdapter list
 */
public class SectionListFragment extends ScrollHeaderListFragment {
    /**
     * If images should be shown
     */
    private boolean showImages;

    /**
     * If descriptions should be shown
     */
    private boolean showDescriptions;

    /**
     * Adapters
     */
    protected ArrayList<ActionLinksAdapter> sections = new ArrayList<>();

    /**
     * Set to true in setupListView when any action on the page has the type "row" in any letter
     * case; postNavigationEvent reads it. Nothing in this class sets it back to false.
     */
    private boolean hasActionRow = false;

    /**
     * If currently locked to portrait
     */
    private boolean lockedOrientation;

    /**
     * If any section has had data
     */
    private boolean anySectionHadData;

    /**
     * Should orientation be locked in portrait?
     *
     * @return True if it should
     */
    private Boolean shouldLockOrientation() {
        return AppConfig.isLockActionLinkPortrait();
    }

    /**
     * Switches the list to single choice, then checks the row that contains the clicked view,
     * using getPositionForView to map the view to its list position.
     */
    private void selectSection(View view) {
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setItemChecked(getListView().getPositionForView(view), true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // The loader id is the section's index in sections, assigned in addSection.
        ActionLinksAdapter adapter = sections.get(cursorLoader.getId());
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // These keys are the ones filled in by addSection.
        String sectionRef = args.getString("sectionRef");
        String parentRef = args.getString("parentRef");
        String navigationPageRef = args.getString("navigationPageRef");
        return ActionLink.createLoader(getAppContext(), sectionRef, parentRef, navigationPageRef, this.showImages, this.showDescriptions);
    }

    @Override
    protected void setupListView() {
        super.setupListView();

        // Without navigation arguments nothing is queried, no adapter is set and setListShown is
        // never called.
        Nav nav = NavigationBundle.getNavigation(getArguments());
        if (nav == null) {
            return;
        }

        // Setup navigation
        String parentRef = nav.getParentRef();
        // String concatenation turns the page ref into text, so 12 becomes "12"; the text "0"
        // marks the default page in the checks below.
        String navigationPageRef = "" + nav.getNavigationPageRef();
        boolean hideCellImage = nav.isHideCellImage();

        // Query sections
        Cursor query = ActionLink.querySections(parentRef, navigationPageRef, this.showImages, this.showDescriptions);
        // Each cursor row yields one section: its ref comes from column 0 and its title from
        // column 1.
        if (query.getCount() > 0) {
            while (query.moveToNext()) {
                // Section
                String sectionRef = query.getString(0);
                String title = query.getString(1);

                // If a real section with a title
                if (!sectionRef.equals("0") && !TextUtils.isEmpty(title)) {

                    // A header is added only for a section other than "0" that has a title; its
                    // button text is empty on page "0" and "_12" on page 12.
                    adapter.addView(ViewUtil.AlertDialogBuilder.fromString(getAppContext(), title)
                        .setMessage("action_links_")
                        .setButtonText(navigationPageRef.equals("0") ? "" : "_" + navigationPageRef)
                        .build());
                }

                // Create section adapter
                addSection(adapter, parentRef, navigationPageRef, hideCellImage, sectionRef);
            }
        } else {
            // When no section rows exist, a single section "0" is still added, so the page's links
            // are loaded anyway.
            this.addSection(adapter, parentRef, navigationPageRef, hideCellImage, "0");
        }
        query.close();


        Cursor actionRows = ActionLink.queryForPage(navigationPageRef, this.showImages, this.showDescriptions);
        if (actionRows.getCount() > 0) {
            while (actionRows.moveToNext()) {
                String actionType = actionRows.getString(0);

                // Lower-casing first means "Row" and "ROW" also count.
                if (actionType.toLowerCase().equals("row")) {
                    this.hasActionRow = true;
                }
            }
        }

        actionRows.close();

        // The adapter is set after all sections have been added to it.
        getListView().setAdapter(adapter);
        getListView().setDivider(null);

        Boolean isBackgroundPage = navigationPageRef.equals("0");
        // Page "0" uses the key "action_links_background", while page 12 uses
        // "action_links_background_12".
        String themeKey = isBackgroundPage ? "action_links_background" : "action_links_background_" + navigationPageRef;

        Drawable backgroundImage = ThemeResources.DrawableBuilder.create(getAppContext())
            .addKey(themeKey)
            .build();

        boolean hasBackground = backgroundImage != null;

        if (hasBackground) {
            ResourceHelper.setBackground(getListView(), backgroundImage);
        }

        // The last argument is true only when no background image was found.
        ViewUtil.configureListView(getActivity(), getListView(), !hasBackground);

        setListShown(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Determine if images should be shown
        showImages = AppUtil.isTabletNotMasterDetail(getActivity(), getOptions());
        // The flags are computed again in applyOptions whenever the options change.
        showDescriptions = AppUtil.isPortraitSinglePane(getActivity(), getOptions());
    }

    @Override
    public void onResume() {
        super.onResume();

        postNavigationEvent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Locks only when the activity is not already in portrait, so lockedOrientation is true
        // only when this instance changed the orientation.
        if (shouldLockOrientation() && getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            lockedOrientation = true;
            // Recording the lock means onStop undoes it in this instance.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The orientation goes back to sensor only if it is portrait and this instance
        // locked it.
        if (shouldLockOrientation() && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && lockedOrientation) {
            lockedOrientation = false;
            // Switches to sensor orientation rather than the value in effect before onStart.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        int id = cursorLoader.getId();
        ActionLinksAdapter adapter = sections.get(id);
        // The cursor goes to the section whose index equals the loader id, and it is swapped in
        // before the superclass handles the load.
        adapter.swapCursor(cursor);
        super.onLoadFinished(cursorLoader, cursor);
    }

    @Override
    protected void updateEmptyState(boolean hasData) {
        // Once any section has had data, the list keeps counting as having data
        hasData |= anySectionHadData;
        // Sticky: if section 0 loads rows, hasData becomes true, and when section 1 then loads
        // none, false | true keeps the list out of the empty state.
        anySectionHadData = hasData;
        super.updateEmptyState(hasData);
    }

    /**
     * Add sections
     *
     * @param mergeAdapter           Merge adaper
     * @param parentRef              Parent ref
     * @param pageRef                Page ref
     * @param hideCellImage          If should hide cell image
     * @param sectionRef             Section ref
     */
    protected void addSection(ConcatAdapter mergeAdapter, String parentRef, String pageRef, boolean hideCellImage, String sectionRef) {
        // Content adapter
        ActionLinksAdapter adapter = new ActionLinksAdapter(this, null, hideCellImage, this::selectSection);

        // Adapters are appended in call order, so sections appear in the order the section query
        // returned them.
        mergeAdapter.addAdapter(adapter);

        // Add to data
        int adapterIndex = sections.size();
        // Because the index equals sections.size(), this always appends to the end of the list and
        // the index stays equal to the position.
        sections.add(adapterIndex, adapter);

        // Create loader for data in view
        Bundle args = new Bundle();
        args.putString("sectionRef", sectionRef);
        args.putString("parentRef", parentRef);
        args.putString("navigationPageRef", pageRef);

        // restartLoader drops any earlier loader with this id and starts a new one with these
        // arguments.
        LoaderManager.getInstance(this).restartLoader(adapterIndex, args, this);
    }

    protected void postNavigationEvent() {
        // Nothing is reported until both a status holder and a context exist.
        if (getStatusHolder() == null || getContext() == null) {
            return;
        }

        // Pages with an action row are tracked as feature tiles
        if (this.hasActionRow) {
            ScreenTracker.trackSecondary(new FeatureTilesScreen(getStatusHolder()));
        } else {
            ScreenTracker.trackSecondary(new ActionLinksScreen(getStatusHolder()));
        }
    }

    /**
     * Apply options, update all calculated from options.
     */
    @Override
    public void applyOptions(FragmentMode mode) {
        // The flags are recomputed first so that a rebuilt list uses them; when there is no view
        // yet, only the flags change.
        showImages = AppUtil.isTabletNotMasterDetail(getActivity(), getOptions());
        showDescriptions = AppUtil.isPortraitSinglePane(getActivity(), getOptions());

        // Make sure fragment has inflated
        if (getView() != null) {
            setupListView();
        }
    }

    @Override
    protected void configureListView() {

    }

    // Interface for when an action link section button is clicked
    public interface OnSectionClickListener {
        /**
         * Receives the view that was clicked.
         */
        void onItemClicked(View view);
    }
}
