/*
 * Holds one auxiliary attendee entry, identified by the attendee's serial reference and a key, and
 * stores it as a row of aux_attendee_data in the user database. The three-argument constructor
 * fills the display fields from a JSON object whose keys match column names, and save turns the
 * fields into ContentValues and replaces any conflicting row.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.Iterator;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

import app.engagement.UserDatabaseManager;
import app.util.AppLog;

/**
 * Used to store auxiliary attendee data
 */
public class AuxAttendeeData {

    private String serialRef;

    private String serial;

    private String key;

    private String title;

    private String subtitle;

    private String pictureUrl;

    private String link;

    private String value;

    private String grouping;

    /**
     * Written as table_name for every row; no shown code changes it.
     */
    private String tableName = "a";

    private int sortOrder;

    public AuxAttendeeData(String serialRef) {
        this.serialRef = serialRef;
    }

    /**
     * The key comes from the caller, not from the JSON, because setField ignores a "key" entry.
     */
    public AuxAttendeeData(String serialRef, String key, JSONObject object) {
        this(serialRef);
        this.key = key;
        parseJson(object);
    }

    /**
     * Every column except serial is always put, so fields never set are written as NULL, or 0 for
     * sort_order.
     */
    private ContentValues toContentValues() {

        final ContentValues values = new ContentValues();
        // serial is written only when non-empty; otherwise the column is left out of the row.
        if( !TextUtils.isEmpty(getSerial()) ) {
            values.put("serial", getSerial());
        }
        values.put("table_name", getTableName());
        values.put("serial_ref", getSerialRef());
        values.put("key", getKey());
        values.put("title", getTitle());
        values.put("subtitle", getSubtitle());
        values.put("picture_url", getPictureUrl());
        values.put("link", getLink());
        values.put("value", getValue());
        values.put("grouping", getGrouping());
        values.put("sort_order", getSortOrder());
        return values;
    }

    private SQLiteDatabase getDatabase() {

        return UserDatabaseManager.getInstance().getDatabase();
    }

    private void parseJson(JSONObject jsonObject) {

        final Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            final String value = jsonObject.optString(key);
            // Empty string values are skipped, leaving the field null, or 0 for sort_order.
            if( !TextUtils.isEmpty(value) ) {
                setField(key, value);
            }
        }

    }

    private void setField(String key, String value) {

        // Keys other than the seven listed are ignored.
        switch (key) {
            case "link":
                this.link = value;
                break;
            case "picture_url":
                this.pictureUrl = value;
                break;
            case "title":
                this.title = value;
                break;
            case "subtitle":
                this.subtitle = value;
                break;
            case "value":
                this.value = value;
                break;
            case "grouping":
                this.grouping = value;
                break;
            case "sort_order":
                try {
                    // For example "3" gives 3, while "abc" is logged and gives 0.
                    sortOrder = Integer.parseInt(value);
                } catch( NumberFormatException e ) {
                    AppLog.verboseWithError("AuxAttendeeData",
                            "invalid sort order", e);
                    this.sortOrder = 0;
                }
                break;
            default:
                break;
        }

    }

    public String getGrouping() {

        return grouping;
    }

    public String getSerial() {

        return serial;
    }

    public String getKey() {

        return key;
    }

    public String getLink() {

        return link;
    }

    public String getPictureUrl() {

        return pictureUrl;
    }

    public String getSerialRef() {

        return serialRef;
    }

    public int getSortOrder() {

        return sortOrder;
    }

    public String getSubtitle() {

        return subtitle;
    }

    public String getTableName() {

        return tableName;
    }

    public String getTitle() {

        return title;
    }

    public String getValue() {

        return value;
    }

    public void save() {

        // Entries whose serialRef is "-1" are logged and never stored.
        if( !serialRef.equals("-1") ) {
            // CONFLICT_REPLACE deletes any existing row that breaks a unique constraint with the
            // new one before inserting it.
            getDatabase().insertWithOnConflict("aux_attendee_data", null, toContentValues(),
                    SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            AppLog.debug("AuxAttendeeData",
                    "Invalid serial for auxiliary attendee data");
        }
    }
}
