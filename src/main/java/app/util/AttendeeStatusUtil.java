/*
 * Answers two status questions about model objects: whether a data object is the signed-in user's
 * own attendee record, and whether a content item's status counts as visible.
 */
package app.util;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;

import app.sync.AttendeeApi;
import app.ui.details.ContentItem;

public class AttendeeStatusUtil {

    public static boolean isCurrentUserAttendee(DataObject object) {
        // The table name is checked before the cast, so only attendee rows reach it and every
        // other object returns false.
        if ("attendee".equals(object.getTableName())) {
            final Attendee attendee = (Attendee) object;
            final long currentUserId = AttendeeApi.getInstance().getUserId();
            return attendee.getSerial() == currentUserId;
        } else {
            return false;
        }
    }

    public static boolean isVisibleStatus(ContentItem contentItem) {
        // Only VISIBLE and HIDDEN return true; every other status falls through to false.
        switch (contentItem.getStatus()) {
            case VISIBLE:
            case HIDDEN:
                return true;
        }

        return false;
    }

}
