package app.ui.details;

import android.view.Menu;

import java.util.List;

import app.sections.ProfileHeaderSection;
import com.selbero.azimov.model.DataObject;

/**
 * Holds a data object with its profile header and content sections, and receives refresh, show,
 * hide, menu creation and destroy calls.
 */
public interface SectionHost {
    DataObject getItem();

    ProfileHeaderSection getHeaderSection();

    String getHeaderText();

    List<ContentItem> getSections();

    void onRefresh();

    void onShow();

    void onHide();

    void onCreateMenu(Menu menu);

    void destroy();
}
