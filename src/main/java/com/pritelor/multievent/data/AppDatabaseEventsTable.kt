/*
 * Describes the events table through the TableSchema contract: its name, schema version, creation
 * statement and a column-name array. Each row is keyed by a text id. Flag columns such as active,
 * featured, login_required and magic_link_enabled are integers with defaults; most other values,
 * including coordinates, are stored as text.
 */
package com.pritelor.multievent.data

import app.engagement.TableSchema

object AppDatabaseEventsTable : TableSchema {
    private val COLUMNS = arrayOf(
        "id",
        "title",
        "start_date_tz",
        "end_date_tz",
        "tz",
        "city",
        "country",
        "gps_lat",
        "gps_lng",
        "picture_url",
        "picture_thumb",
        "background_image_url",
        "description",
        "website",
        "venue",
        "active",
        "search",
        "original_id",
        "original_code",
        "registration_link",
        "store_link",
        "password_reset_page_url",
        "auth_url",
        "auth_token",
        "login_required",
        "extra",
        "magic_link_enabled",
        "access_timestamp",
        "featured",
        "private_code",
        "private_codes",
        "min_app_version"
    )

    /**
     * Version 0 together with an empty upgradeSql list means no upgrade statements are produced
     * for any older version.
     */
    override fun version() = 0

    override fun tableName() = "events"

    override fun upgradeSql(oldVersion: Int): List<String> = mutableListOf()

    override fun createSql(): String {
        // Unset flags default to active 1 and featured, login_required and magic_link_enabled 0;
        // the primary key keeps each id unique in the table.
        return """CREATE TABLE events ( 
id TEXT PRIMARY KEY, 
title TEXT, 
start_date_tz TEXT, 
end_date_tz TEXT, 
tz TEXT, 
city TEXT, 
country TEXT, 
gps_lat TEXT, 
gps_lng TEXT, 
picture_url TEXT, 
picture_thumb TEXT, 
background_image_url TEXT, 
description TEXT, 
website TEXT, 
venue TEXT, 
active INTEGER DEFAULT(1), 
search TEXT, 
featured INTEGER DEFAULT(0), 
category TEXT DEFAULT(-1),
original_id TEXT, 
registration_link TEXT, 
original_code TEXT, 
access_timestamp TIMESTAMP, 
store_link TEXT, 
password_reset_page_url TEXT, 
auth_url TEXT, 
auth_token TEXT, 
login_required INTEGER DEFAULT(0), 
extra TEXT,
private_code TEXT,
private_codes TEXT,
min_app_version TEXT,
magic_link_enabled INTEGER DEFAULT(0));"""
    }

    /**
     * Returns the backing array itself, so every caller shares the same instance rather than
     * receiving a copy.
     */
    fun getColumns(): Array<String> = COLUMNS
}
