/*
 * Maps short type codes to object kinds, and each kind to a table name and to a DataObject built
 * from a numeric serial. getFromShortType turns e, v, a and et into a kind and any other code into
 * INVALID; the two instance methods then switch on that kind.
 */
package app.model.types;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Venue;

public enum ObjectType {
    VENUE, ATTENDEE, EVENT, INVALID, INDEX, EVENT_TYPE;

    public static ObjectType getFromShortType(String s) {
        // A null code throws NullPointerException, because a string switch calls hashCode; any
        // unrecognised code gives INVALID.
        switch (s) {
            case "e":
                return EVENT;

            case "v":
                return VENUE;

            case "a":
                return ATTENDEE;
            
            case "et":
                return EVENT_TYPE;

            default:
                return INVALID;
        }
    }

    public String getTableName() {
        switch (this) {
            case EVENT:
                return "event";

            case VENUE:
                return "venue";

            case ATTENDEE:
                return "attendee";
                
            // INDEX shares the event_type table with EVENT_TYPE; INVALID matches no case and gets
            // the empty string below.
            case INDEX:
            case EVENT_TYPE:
                return "event_type";
        }
        return "";
    }

    public DataObject getDataObjectFromSerial(String itemSerial) {
        // Long.parseLong throws NumberFormatException for a non-numeric serial before the kind is
        // even checked.
        long serial = Long.parseLong(itemSerial);
        DataObject obj = null;
        switch (this) {
            case EVENT:
                return new Event(serial);

            case VENUE:
                return new Venue(serial);

            case ATTENDEE:
                return new Attendee(serial);

            // INDEX also builds an EventType; INVALID falls out of the switch and returns null.
            case INDEX:
            case EVENT_TYPE:
                return new EventType(serial);
        }
        return obj;
    }

}
