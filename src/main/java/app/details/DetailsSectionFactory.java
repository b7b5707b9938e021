/*
 * Turns each row of a details-layout cursor into a section view for one data object.
 * createForCursor stores the row cursor and drops the row when the permission key in column 5 is
 * not granted. It then routes the row: a link in column 3, or a url or feedback_set key in the
 * JSON of column 4, sends it down the base path, and all other rows take the default path. Both
 * paths first ask the plugin's cache for a handler registered under the display type string in
 * column 2, and they fall back to built-in sections only when there is none. Subclasses change
 * results by overriding createBaseSection, createHeaderSection, createSectionForType or
 * createSubvenuesMapSection.
 */
package app.details;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplayQuery.DisplayStyle;
import com.selbero.azimov.model.Venue;

import app.ui.details.ContentItem;
import app.ui.details.ScreenHost;

import app.controller.AnswerCollector;

import app.sync.FeatureRestrictions;

import app.util.AppLog;
import app.util.MapStore;
import app.util.ModelHelper;

import map.feature.DefaultMapCreator;
import map.feature.MapCreator;
import map.feature.MapModule;

import app.eventdetail.DetailPlugin;

import kotlin.jvm.functions.Function3;

import app.sections.ActionSection;
import app.sections.AddressSection;
import app.sections.AttendeeSection;
import app.sections.ButtonHeaderSection;
import app.sections.CategoriesSection;
import app.sections.CursorListSection;
import app.sections.DetailsSearchItem;
import app.sections.EmptySection;
import app.sections.EntityHeaderSection;
import app.sections.EventsSection;
import app.sections.FavoriteSection;
import app.sections.HeaderSection;
import app.sections.ImageSection;
import app.sections.LaunchExternalSection;
import app.sections.MessagesSection;
import app.sections.NameHeaderSection;
import app.sections.NotesSection;
import app.sections.PollsSection;
import app.sections.ProfileHeaderSection;
import app.sections.ShareSection;
import app.sections.SubindexCombinedSection;
import app.sections.SubvenuesSection;
import app.sections.TagsSection;
import app.sections.TimedSection;
import app.sections.VenueMapSection;

import mapregion.MapRegion;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsSectionFactory {
    protected final DataObject model;
    protected final ScreenHost sectionContext;
    /**
     * Supplies the custom handlers keyed by display type string and maps that string to a
     * DisplayStyle.
     */
    protected final DetailPlugin registry;
    /**
     * Created on the first FEEDBACK row and then reused for every later FEEDBACK row this factory
     * builds, so all those sections share one collector.
     */
    protected AnswerCollector feedbackTracker;
    /**
     * Current row, set by createForCursor and read by every create method, so none of them may run
     * before it.
     */
    protected Cursor cursor;

    public DetailsSectionFactory(DataObject model, ScreenHost sectionContext, DetailPlugin registry) {
        this.model = model;
        this.sectionContext = sectionContext;
        this.registry = registry;
    }

    private ContentItem createSection() {
        final boolean hasUrlOrFeedback = hasUrlOrFeedback();
        if (hasUrlOrFeedback) {
            return createBaseSection();
        }
        return createDefaultSection();
    }

    private ContentItem createRegistered(String type) {
        // A missing handler, or one that itself returns null, gives null, which makes both callers
        // fall back to the built-in mapping.
        final Function3<Cursor, ScreenHost, DataObject, ContentItem> selected = this.registry.getCache().getHandler(type);
        return selected != null ? selected.invoke(this.cursor, this.sectionContext, this.model) : null;
    }

    private JSONObject parseExtraJson() {
        final String extraInfo = this.cursor.getString(4);
        return parseJsonOrEmpty(extraInfo);
    }

    private ContentItem createDefaultSection() {
        final String displayType = this.cursor.getString(2);
        ContentItem ret = createRegistered(displayType);
        if (ret == null) {
            final DisplayStyle style = this.registry.newStyle(displayType).getStyle();
            ret = createSectionForType(style);
        }
        return ret;
    }

    /**
     * Returns an empty object for null, empty or malformed text, so callers can call has() without
     * null checks; "{oops" yields {} and has("url") is false.
     */
    private static JSONObject parseJsonOrEmpty(String extraInfo) {
        JSONObject extra = new JSONObject();
        if (!TextUtils.isEmpty(extraInfo)) {
            try {
                extra = new JSONObject(extraInfo);
            } catch (JSONException e) {
                // No need to process error.
            }
        }
        return extra;
    }

    private boolean hasUrlOrFeedback() {
        final String link = this.cursor.getString(3);
        final JSONObject extra = parseExtraJson();
        // An empty link with extra {"feedback_set":...} still counts, which is how feedback rows
        // reach createBaseSection.
        return !TextUtils.isEmpty(link) || extra.has("url") || extra.has("feedback_set");
    }

    protected boolean isEnabled() {
        return isPermissionGranted(this.cursor.getString(5));
    }

    protected ContentItem createBaseSection() {
        final String displayType = this.cursor.getString(2);
        ContentItem ret = createRegistered(displayType);
        if (ret == null) {
            // Reached only when no registered handler exists: FEEDBACK rows become timed sections
            // sharing the collector, and any other base row becomes a DetailsSearchItem.
            if (this.registry.newStyle(displayType).getStyle() == DisplayStyle.FEEDBACK) {
                if (this.feedbackTracker == null) {
                    this.feedbackTracker = new AnswerCollector();
                }
                ret = new TimedSection(this.cursor, this.sectionContext, this.model, this.feedbackTracker);
            } else {
                ret = new DetailsSearchItem(this.cursor, this.sectionContext, this.model);
            }
        }
        return ret;
    }

    /**
     * Returns null for rows whose permission key is not granted, so callers must skip null
     * results; otherwise the section is built from the cursor's current position.
     */
    public ContentItem createForCursor(Cursor cursor) {
        this.cursor = cursor;
        return isEnabled() ? createSection() : null;
    }

    protected ProfileHeaderSection createHeaderSection() {
        return new ProfileHeaderSection(this.cursor, this.sectionContext, this.model);
    }

    protected ContentItem createVenueMapSection() {
        // Tries each DefaultMapCreator in turn and asks the map store for this object's region;
        // blockingGet waits on the calling thread for the result.
        final MapModule module = ProductCore.getInstance().getFeature(MapModule.class);
        for (MapCreator creator : module.getCreatorRegistry().getCreators()) {
            if (creator instanceof DefaultMapCreator) {
                MapRegion region = null;
                try {
                    region = module.getMapStore().observeMapRegionFor(this.model.getTableName(), this.model.getSerial()).blockingGet();
                } catch (IllegalArgumentException e) {
                    AppLog.errorWithThrowable("DetailsSectionFactory", "Map Region not found for given serial", e);
                }
                if (region != null && creator.supports(region)) {
                    return creator.createDetailsView(this.cursor, this.sectionContext, this.model);
                }
            }
        }
        // When no creator matches, venues whose tile URL is an image path get an ImageSection;
        // non-venues and other venues get a VenueMapSection.
        final DataObject asVenue = ModelHelper.asVenue(this.model);
        final String asset = asVenue != null ? com.selbero.azimov.model.MapRegion.getTilesUrlForVenue(asVenue.getSerial()) : null;
        if (asVenue != null && MapStore.isImagePath(asset)) {
            return new ImageSection(this.cursor, this.sectionContext, this.model);
        }
        return new VenueMapSection(this.cursor, this.sectionContext, this.model);
    }

    /**
     * Both header styles go through createHeaderSection, so subclasses can replace the header in
     * one place; any style not listed yields an EmptySection, never null.
     */
    protected ContentItem createSectionForType(DisplayStyle style) {
        switch (style) {
            case CATEGORIES:
                return new CategoriesSection(this.cursor, this.sectionContext, this.model);
            case HEADER:
            case HEADER_CENTERED_TITLE:
                return createHeaderSection();
            case SPONSORS:
                return new EventsSection(this.cursor, this.sectionContext, this.model);
            case VENUE_MAP:
                return createVenueMapSection();
            case SCHEDULE:
                return new CursorListSection(this.cursor, this.sectionContext, this.model);
            case SUBINDEX_COMBINED:
                return new SubindexCombinedSection(this.cursor, this.sectionContext, this.model);
            case ACTION_ADDRESS:
                return new AddressSection(this.cursor, this.sectionContext, this.model);
            case SHARE:
                return new ShareSection(this.cursor, this.sectionContext, this.model);
            case ADD_FAVORITE:
                return new FavoriteSection(this.cursor, this.sectionContext, this.model);
            case NOTES:
                return new NotesSection(this.cursor, this.sectionContext, this.model);
            case PARENT_OBJS:
                return new EntityHeaderSection(this.cursor, this.sectionContext, this.model);
            case PARTICIPANTS:
                return new NameHeaderSection(this.cursor, this.sectionContext, this.model);
            case SESSION_LIVE_STREAM:
                return new MessagesSection(this.cursor, this.sectionContext, this.model);
            case SESSION_LIVE_POLLS:
                return new PollsSection(this.cursor, this.sectionContext, this.model);
            case SUBVENUES:
                return new SubvenuesSection(this.cursor, this.sectionContext, this.model);
            case TAGS:
                return new TagsSection(this.cursor, this.sectionContext, this.model);
            case SUBEVENTS:
                return new ActionSection(this.cursor, this.sectionContext, this.model);
            case SUBVENUES_MAP:
                return createSubvenuesMapSection();
            case HEADER_LONGBREATHED_TITLE_AND_CATEGORY:
                return new HeaderSection(this.cursor, this.sectionContext, this.model);
            case SUBINDEX_BY_GROUP:
                return new AttendeeSection(this.cursor, this.sectionContext, this.model);
            case RELATED:
                return new ButtonHeaderSection(this.cursor, this.sectionContext, this.model);
            case ACTION_LAUNCH_EXTERNAL:
                return new LaunchExternalSection(this.cursor, this.sectionContext, this.model);
            default:
                return new EmptySection();
        }
    }

    /**
     * Overridable hook; the base factory shows nothing for SUBVENUES_MAP rows.
     */
    protected ContentItem createSubvenuesMapSection() {
        return new EmptySection();
    }

    /**
     * Returns the result of isPermitted as is; createForCursor treats true as permission to show
     * the row.
     */
    protected boolean isPermissionGranted(String key) {
        return FeatureRestrictions.getInstance().isPermitted(Controller.getAppContext(), key);
    }

}
