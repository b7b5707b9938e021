package app.util;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.model.AdBanner;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseAccess;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventQuery;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Venue;

import net.sqlcipher.database.SQLiteDatabase;

import app.database.attendee.AttendeeDatabaseHolder;
import app.sync.SyncPrefs;
import app.model.types.ObjectType;

/**
 * ModelHelper - helper class for model related tasks
 */
public class ModelHelper {
	
	/**
	 * Creates the data object for the given table name and serial
	 */
	public static DataObject createModel(String coreName,long serial){
		
		// "index" and "event_type" map to the same model. An unknown name returns null, and the
		// switch throws NullPointerException on a null name.
		switch (coreName) {
		case "index":
		case "event_type":
			return new EventType(serial);
		case "meeting":
			return new Meeting(serial);
		case "event":
			return new Event(serial);
		case "attendee":
			return new Attendee(serial);
		case "venue":
			return new Venue(serial);
		case "advertising_banners":
			// The banner id is narrowed to int, so serials above Integer.MAX_VALUE wrap around.
			return new AdBanner((int) serial);
		}
		
		return null;
	}

	/**
	 * Retrieve random serial for specified entity type
	 * @param entityTable specified entity type
	 * @return random serial for specified category
	 */
	private static String queryRandomSerial(ObjectType entityTable) {
		String serial = "-1";
		// The table name comes from the enum constant name, so each ObjectType constant must match
		// a table name in the main database.
		String query = "SELECT serial FROM " + entityTable.name() + " ORDER BY RANDOM() LIMIT 1";
		Cursor cursor = DatabaseAccess.getDatabaseWrapper().rawQuery(query);
		if (cursor != null) {
			try {
				// With LIMIT 1 the loop runs at most once. An empty table leaves the "-1"
				// sentinel.
				while (cursor.moveToNext()) {
					serial = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}

		return serial;
	}

	/**
	 * Retrieve random id for Attendee object
	 * Mandatory fields: first and last name
	 * Depends on privacy permissions
	 * @return random serial for Attendee
	 */
	private static String queryRandomAttendeeSerial() {
		String serial = "-1";
		SQLiteDatabase attendeeDb = AttendeeDatabaseHolder.getCurrentDatabase();
		if (attendeeDb == null) return serial;

		SqlQuery builder = new SqlQuery();
		builder.append("SELECT DISTINCT a.serial AS _id FROM attendee a ");

		boolean checkPrivacy = Attendee.hasPermissionTables();
		if (checkPrivacy) {
			builder.append(" LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee " +
					" LEFT JOIN permission AS p ON p.serial = apl.permission");
		}

		// mandatory fields
		builder.append(" WHERE a.active = 1");
		builder.append(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");

		// if privacy is enabled, only attendees whose permission is authorized or unset
		if (checkPrivacy) {
			// Permission names are concatenated into the SQL, not bound as arguments. An empty
			// permission list produces IN (''), so only attendees with no linked permission match.
			builder.append(" AND (p.permission IN ('" + TextUtils.join("','", SyncPrefs.getAuthPermissions()) + "') OR p.permission IS NULL)");
		}

		builder.append(" ORDER BY RANDOM() LIMIT 1");

		// Unlike the other queries, the cursor is not null-checked here.
		Cursor cursor = attendeeDb.rawQuery(builder.getSql(), builder.getArgs());
		try {
			while (cursor.moveToNext()) {
				serial = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}

		return serial;
	}

	/**
	 * Retrieve random id for Event object
	 * @return random serial for Event
	 */
	private static String queryRandomEventSerial() {
		SqlQuery sql = new EventQuery()
				.setWhatsOnOnly(true)
				.setOrderBy("RANDOM() LIMIT 1")
				.buildSql();

		String serial = "-1";

		Cursor cursor = DatabaseAccess.getDatabaseWrapper().rawQueryFrom(sql);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					serial = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}

		return serial;
	}

	/**
	 * Retrieve random id for specified entity type
	 * @param entityTable entity
	 * @return random id for entity
	 */
	public static String randomSerialFor(ObjectType entityTable) {
		// EVENT and ATTENDEE use filtered queries; every other type picks any row from the table
		// named after the constant.
		switch (entityTable) {
			case EVENT:
				return queryRandomEventSerial();
			case ATTENDEE:
				return queryRandomAttendeeSerial();
		}

		return queryRandomSerial(entityTable);
	}
	
	/**
	 * @param name - long name
	 * @return short name analog for given long name
	 */
	public static String toShortName(String name){
		// Matching ignores case, but an unmapped name is returned in its original case. A null
		// name throws NullPointerException.
		switch (name.toLowerCase()) {
		
		case "index":
		case "event_type":
			return "et";
		case "event":
		case "schedule":
			return "e";
		case "attendee":
			return "a";
		case "venue":
			return "v";
		}
		
		return name;
	}
	
	/**
	 * @return the venue of the given object, or null if it has none
	 */
	public static Venue asVenue(DataObject obj){
		if(isVenue(obj))
			return (Venue) obj;
		
		// An event or an index yields a Venue only for a positive venue reference.
		if(isEvent(obj)){
			long venueId = ((Event)obj).getVenueId();
			if(venueId > 0)
				return new Venue(venueId);
		}
		
		if(isIndex(obj)){
			long ref = ((EventType)obj).getVenueRef();
			if(ref > 0)
				return new Venue(ref);
		}
		
		return null;
	}
	
	/**
	 * @param obj - data object
	 * @return true if {@link DataObject} is Attendee
	 */
	public static boolean isAttendee(DataObject obj){
		return obj instanceof Attendee;
	}
	
	/**
	 * @param obj - data object
	 * @return true if {@link DataObject} is Event
	 */
	public static boolean isEvent(DataObject obj){
		return obj instanceof Event;
	}
	
	/**
	 * @param obj - data object
	 * @return true if {@link DataObject} is Index
	 */
	public static boolean isIndex(DataObject obj){
		return obj instanceof EventType;
	}
	
	/**
	 * @param obj - data object
	 * @return true if {@link DataObject} is Meeting
	 */
	public static boolean isMeeting(DataObject obj){
		return obj instanceof Meeting;
	}
	
	/**
	 * @param obj - data object
	 * @return true if {@link DataObject} is Venue
	 */
	public static boolean isVenue(DataObject obj){
		return obj instanceof Venue;
	}
	
}
