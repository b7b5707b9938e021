/*
 * Picks compact section views for three display styles and hands every other style to the base
 * factory's mapping, so any style not listed here behaves exactly as it does in the base class.
 */
package app.details;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplayQuery.DisplayStyle;

import app.ui.details.ContentItem;
import app.ui.details.ScreenHost;

import app.eventdetail.DetailPlugin;

import app.sections.DescriptionSection;
import app.sections.SpeakerDetailsSection;
import app.sections.DateSection;

public class CompactDetailsSectionFactory extends DetailsSectionFactory {
    public CompactDetailsSectionFactory(DataObject model, ScreenHost context, DetailPlugin plugin) {
        super(model, context, plugin);
    }

    @Override
    protected ContentItem createSectionForType(DisplayStyle style) {
        // HEADER returns SpeakerDetailsSection directly, bypassing createHeaderSection, while
        // HEADER_CENTERED_TITLE still reaches the base header; DESCRIPTION_SHOW_MORE has no base
        // case, so there it would fall to EmptySection.
        switch (style) {
            case SCHEDULE: {
                return new DateSection(this.cursor, this.sectionContext, this.model);
            }
            case DESCRIPTION_SHOW_MORE: {
                return new DescriptionSection(this.cursor, this.sectionContext, this.model);
            }
            case HEADER: {
                return new SpeakerDetailsSection(this.cursor, this.sectionContext, this.model);
            }
            default: {
                return super.createSectionForType(style);
            }
        }
    }

}
