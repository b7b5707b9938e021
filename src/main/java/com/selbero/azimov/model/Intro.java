/*
 * Loads the introduction screens for a placement such as startup and tracks which ones the user
 * has seen. getIntrosForPage queries the intro table using getColumns and a filter clause built
 * from whichever optional columns exist. It binds each row with bindCursor, then drops intros
 * already marked shown in the default preferences and those whose IntroType is not enabled for the
 * current login, feature and beacon state. The rest come back in sort_order. markShown and isShown
 * share one preference key per serial, so marking an intro hides it from later queries.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import app.beacon.BeaconComponent;
import app.config.SemanticStrings;
import app.sync.AttendeeApi;
import app.sync.FeatureRestrictions;
import app.util.AppLog;
import app.util.SqliteDB;

import com.pritelor.core.model.ProductCore;

/**
 * App introduction data object backed by 'intro' table
 */
public class Intro extends DataObject implements Serializable {

    /**
     * Placement names are lowercased to match the page column, so STARTUP selects rows with page =
     * 'startup'.
     */
    public enum Placement {
        STARTUP,
    }


    /**
     * bindCursor uppercases the type column to find a constant, and typeNames lowercases these
     * names again to limit queries to known types.
     */
    public enum IntroType {
        PLAIN,
        LOGIN,
        ATTENDEES_OPTIN,
        IMPORT_LINKEDIN,
        IBEACON,
        ACTIVATE_BADGE,
        LOCATION,
        HYBRID_ATTENDANCE;

        /**
         * Having a stored sync token counts as being logged in.
         */
        private boolean isLoggedIn() {
            return AttendeeApi.getInstance().hasSyncToken();
        }

        /**
         * Decides per type whether an intro applies right now. The answer depends on live account,
         * feature and beacon state, so the same row can pass on one call and fail on a later one.
         */
        public boolean isEnabled() {
            switch( this ) {
                case LOGIN:
                    // The login intro is offered only while no sync token exists.
                    return !AttendeeApi.getInstance().hasSyncToken();
                case ATTENDEES_OPTIN:
                    // Opt-in applies only to logged-in users whose attendee list feature is
                    // allowed but who are currently opted out.
                    return isLoggedIn() &&
                            FeatureRestrictions.getInstance().isFeatureAllowed(FeatureRestrictions.Feature.attendee_list) &&
                            AttendeeApi.getInstance().isAttendeeListOptedOut();

                case IMPORT_LINKEDIN:
                    // LinkedIn import needs a logged-in user with the attendee list enabled.
                    return isLoggedIn() &&
                            AttendeeApi.getInstance().isAttendeeListEnabled();
                case IBEACON:
                    // Enabled only when the beacon component's delegate manager reports it is
                    // active.
                    return ProductCore.getInstance().getComponent(BeaconComponent.class).getDelegateManager().isActive();
                case ACTIVATE_BADGE:
                    return isLoggedIn() &&
                            AttendeeApi.getInstance().requiresExternalLogin();


                // Types with no condition are always enabled.
                case LOCATION:
                case HYBRID_ATTENDANCE:
                case PLAIN:
                default:
                    return true;
            }
        }
    }

    private String description;
    private String actionText;
    /**
     * Stays null when the stored type string matches no constant, because bindCursor only logs
     * that parse failure.
     */
    private IntroType type;
    private String actionSkip;
    private int sortOrder;
    /**
     * True only when the mandatory column holds exactly 1.
     */
    private boolean mandatory;

    /**
     * @return the skip action text
     */
    public String getActionSkip() {
        return this.actionSkip;
    }


    /**
     * Selects the same twelve columns in the same order as getColumns, because both feed
     * bindCursor, which reads by index 0 to 11.
     */
    static protected DataObject.EntityCursorReader loader
            = new DataObject.EntityCursorReader(
            "SELECT "+
                    "type, title, desc, action_text, action_url, picture_url, bg_url, page, serial, "+
                    ""+ SqliteDB.fieldOrAlias("intro", "mandatory", "0", "mandatory") +", "+
                    SqliteDB.fieldOrAlias("intro", "action_skip", "''", "action_skip") + ", "+
                    SqliteDB.fieldOrAlias("intro", "sort_order", "1", "sort_order") + " FROM intro WHERE serial = ?1") {
        @Override
        protected void fillFromCursor(DataObject b, Cursor c) throws SQLException {
            Intro introduction = (Intro) b;
            bindCursor(introduction, c);
        }
    };

    @Override
    protected void load() {
        loader.hydrate(this);
    }

    /**
     * Fills an intro from a row laid out like getColumns; it is used both by the loader and by
     * getIntrosForPage.
     */
    private static void bindCursor(Intro i, Cursor c) {
        try {
            i.type = IntroType.valueOf(c.getString(0).toUpperCase(Locale.US));
        }
        catch( IllegalArgumentException e ) {
            AppLog.debugWithError("com.selbero.azimov.model.Intro", "bindCursor", e);
        }
        i.name = c.getString(1);
        i.description = c.getString(2);
        i.actionText = c.getString(3);
        c.getString(4);
        // picture url
        i.primaryText = c.getString(5);

        c.getString(6);

        try {
            // The page value is only checked against Placement; an unknown value is logged and the
            // row is still bound.
            Placement.valueOf(c.getString(7).toUpperCase(Locale.US));
        }
        catch( IllegalArgumentException e ) {
            AppLog.debugWithError("com.selbero.azimov.model.Intro", "bindCursor", e);
        }

        i.serial = c.getInt(8);

        // Any value other than 1, including a 0 default, leaves the intro optional.
        i.mandatory = c.getInt(9) == 1;
        i.actionSkip = c.getString(10);
        i.sortOrder = c.getInt(11);

        // Blank button texts get defaults before the loaded flag is set. The flag is set here
        // because getIntrosForPage binds rows without going through the loader.
        fillDefaults(i);
        i.loaded = true;
    }

    /**
     * Builds a comma-separated list of every IntroType name, quoted and lowercased, such as
     * 'plain','login',…; a comma goes before each name except the first.
     */
    private static String typeNames() {
        StringBuilder names = new StringBuilder();
        for( IntroType type : EnumSet.allOf(IntroType.class) ) {
            if( !names.toString().equals("") ) {
                names.append(",");
            }
            names.append("'");
            names.append(type.name().toLowerCase(Locale.US));
            names.append("'");
        }
        return names.toString();
    }

    public static List<Intro> getIntrosForPage(Intro.Placement placement) {
        SqliteDB db = DatabaseAccess.getDatabaseWrapper();
        // Without a database or an intro table, the caller gets an empty list from
        // Collections.emptyList.
        if( db != null && SqliteDB.tableExists(db, "intro") ) {
            List<Intro> introList = new ArrayList<>();
            String[] columns = getColumns();
            // The filter clause starts with AND, so it directly extends page=?.
            String selection = "page=?" + getFilterClause();
            String[] selectionArgs = {
                    placement.name().toLowerCase(Locale.US)
            };
            String sortOrder = "sort_order";
            // try-with-resources closes the cursor even when the query throws.
            try( Cursor cursor = db.query(
                    "intro", columns, selection, selectionArgs,
                    null, null, sortOrder) ) {
                while( cursor.moveToNext() ) {
                    final Intro introduction = new Intro();
                    bindCursor(introduction, cursor);
                    // Intros already marked shown are skipped, whatever their type.
                    if( !introduction.isShown() ) {
                        // Every intro added must pass isEnabled; a disabled type is never added.
                        if( !introList.isEmpty() && introduction.getType().isEnabled() ) {
                            // once the list has an entry, the rest are added only if their type is enabled
                            introList.add(introduction);
                        }
                        else if( introduction.getType().isEnabled() ) {
                            introList.add(introduction);
                        }
                    }
                }
            }
            catch( SQLException e ) {
                // A failing query is logged, and the intros bound before the failure are still
                // returned.
                AppLog.verbose("com.selbero.azimov.model.Intro",
                        "Unable to load intros for page, " + placement.name() + ": " + e.getMessage());
            }
            return introList;
        }
        return Collections.emptyList();
    }

    /**
     * Columns for db.query; their order must match bindCursor's indexes and the loader's SELECT.
     */
    public static String[] getColumns() {
        return new String[]{
                "type", "title",
                "desc", "action_text","action_url","picture_url","bg_url","page", "serial",
                SqliteDB.fieldOrAlias("intro", "mandatory", "0", "mandatory"),
                SqliteDB.fieldOrAlias("intro", "action_skip", "''", "action_skip"),
                SqliteDB.fieldOrAlias("intro", "sort_order", "1", "sort_order"),
        };
    }

    /**
     * Each condition is added only when its columns exist, and NULL or blank bounds count as open.
     * With only platform present, the result is " AND (platform IS NULL OR platform = '' OR
     * platform = 'android') AND type IN ('plain',…)".
     */
    private static String getFilterClause() {
        String selection = "";
        if( SqliteDB.fieldExists("intro", "platform") ) {
            selection += " AND (platform IS NULL OR platform = '' OR platform = 'android')";
        }
        if( SqliteDB.fieldExists("intro", "time_start") && SqliteDB.fieldExists("intro", "time_stop") ) {
            selection += " AND (time_start IS NULL OR time_start = '' OR time_start <= datetime('now'))" +
                    " AND (time_stop IS NULL OR time_stop = '' OR time_stop >= datetime('now'))";
        }
        selection += " AND type IN (" + typeNames() + ")";
        return selection;
    }

    /**
     * Only empty or null texts are replaced, so values stored in the row always win.
     */
    private static void fillDefaults(Intro intro) {
        if( TextUtils.isEmpty(intro.actionText) ) {
            intro.actionText = SemanticStrings.getButtonIntroNext();
        }
        if( TextUtils.isEmpty(intro.actionSkip) ) {
            intro.actionSkip = SemanticStrings.getIntroButtonNext();
        }
    }

    /**
     * Mark introduction as shown, it will not come back with this item.
     */
    public void markShown() {
        // The key is a fixed prefix plus the serial; isShown reads the same key, so both must
        // change together.
        PreferencesStore.getDefaultPreferences().putBoolean("PREF_KEY_HAS_BEEN_SHOWN_" + getSerial(), true);
    }

    public String getActionText() {
        return actionText;
    }

    public String getDescription() {
        return description;
    }


    public IntroType getType() {
        return type;
    }


    /**
     * @return the sortOrder
     */
    public int getSortOrder() {
        return sortOrder;
    }


    /**
     * @return true if this intro has already been shown
     */
    public boolean isShown() {
        // Defaults to false, so an intro counts as unshown until markShown runs for its serial.
        return PreferencesStore.getDefaultPreferences().getBoolean("PREF_KEY_HAS_BEEN_SHOWN_" + getSerial(), false);
    }

    /**
     * @return the mandatory
     */
    public boolean isMandatory() {
        return mandatory;
    }

    @Override
    public String getTableName() {
        return "intro";
    }

}
