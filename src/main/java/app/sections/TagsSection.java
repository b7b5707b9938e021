/*
 * A details section that shows its key as title and the names of the tags on the item, joined with
 * ", ", as subtitle. The tags come from a TagsControllerImpl keyed by the item's serial as a
 * string. getStatus hides the section when the controller has no items.
 */
package app.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.controller.TagsControllerImpl;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.ui.details.NamedItem;
import app.ui.details.ScreenHost;
import app.ui.details.TagsController;
import com.selbero.azimov.model.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Section showing the tags set on the item.
 */
public class TagsSection extends DetailsSection {
    private final TagsController tags;

    public TagsSection(Cursor cr, ScreenHost host, DataObject data) {
        super(cr, host, data);
        // The controller is built once, in the constructor, from data and not from the model
        // field.
        tags = new TagsControllerImpl(String.valueOf(data.getSerial()));
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.sectionHeader, parent, false);
        List<String> names = new ArrayList<>();
        // Names keep the controller's order: tags A and B give "A, B".
        for (NamedItem item : tags.getItems()) {
            names.add(item.getName());
        }
        ((TextView) layout.findViewById(ResourceIds.title)).setText(sectionKey);
        ((TextView) layout.findViewById(ResourceIds.subtitle)).setText(TextUtils.join(", ", names));
        return layout;
    }

    @Override
    public ItemState getStatus() {
        // Visibility follows hasItems and not the joined text, so a tag with an empty name still
        // shows the section.
        return tags.hasItems() ? ItemState.VISIBLE : ItemState.HIDDEN;
    }
}
