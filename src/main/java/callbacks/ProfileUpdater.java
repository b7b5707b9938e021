package callbacks;

import java.util.Map;

/** Sends the attendee's profile fields to the server (AttendeeApi.createSyncTask). */
public interface ProfileUpdater {

    void update(Map<String, String> data);
}
