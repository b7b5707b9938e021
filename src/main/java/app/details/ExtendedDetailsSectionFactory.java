/*
 * Adapts the base factory for editing: rows flagged editable in column 7 become editable field
 * sections, headers become name-edit sections, and notes rows are suppressed.
 */
package app.details;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplayQuery.DisplayStyle;

import app.ui.details.ContentItem;
import app.ui.details.ScreenHost;

import app.eventdetail.DetailPlugin;

import app.sections.EditableDataExtensionSection;
import app.sections.EmptySection;
import app.sections.NameEditSection;
import app.sections.ProfileHeaderSection;

public class ExtendedDetailsSectionFactory extends DetailsSectionFactory {
    public ExtendedDetailsSectionFactory(DataObject model, ScreenHost context, DetailPlugin plugin) {
        super(model, context, plugin);
    }

    @Override
    protected ContentItem createBaseSection() {
        // Only rows that reach the base path (link, url or feedback_set) are checked here, so an
        // editable row without those still takes the default path. A nonzero flag wins even over a
        // handler registered for the type.
        final boolean isEditableField = this.cursor.getInt(7) != 0;
        if (isEditableField) {
            return new EditableDataExtensionSection(this.cursor, this.sectionContext, this.model);
        }
        return super.createBaseSection();
    }

    @Override
    protected ProfileHeaderSection createHeaderSection() {
        return new NameEditSection(this.cursor, this.sectionContext, this.model);
    }

    @Override
    protected ContentItem createSectionForType(DisplayStyle style) {
        // HEADER and HEADER_CENTERED_TITLE still reach the overridden createHeaderSection through
        // the base switch.
        if (DisplayStyle.NOTES.equals(style)) {
            return new EmptySection();
        }
        return super.createSectionForType(style);
    }
}
