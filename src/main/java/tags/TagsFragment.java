package tags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.controller.TagsControllerImpl;
import app.events.Nav;
import app.screens2.BaseDialogFragment;
import app.ui.details.NamedItem;
import com.selbero.azimov.view.TagView;

/**
 * The "/tags" screen: the tags of the navigation's serial (the tag scope), one tag a row; a tag
 * opens the list of items that carry it.
 */
public class TagsFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Nav nav = readNavigation();
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (NamedItem tag : new TagsControllerImpl(nav != null ? nav.getSerial() : null).getItems()) {
            list.addView(new TagView(tag, nav, list));
        }
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(list);
        return scroll;
    }
}
