/*
 * Describes the registration table: its name, its three columns and a create statement keyed on
 * type plus id, so one id may appear once per type. It reports version 0 and returns no upgrade
 * statements.
 */
package com.pritelor.proxy.data.local

import app.engagement.TableSchema

object RegistrationTable : TableSchema {

    override fun tableName(): String = "registration"

    val columns: Array<String> = arrayOf(
        "id",
        "type",
        "status"
    )

    /**
     * Newlines become spaces, so the statement is returned as a single line.
     */
    override fun createSql(): String {

        return """
            CREATE TABLE ${tableName()} (
            'id' TEXT,
            'type' TEXT,
            'status' INTEGER,
            PRIMARY KEY ("type", "id"))

            """.trimIndent().replace('\n', ' ')
    }

    override fun upgradeSql(oldVersion: Int): List<String> {

        return mutableListOf<String>()
    }

    /**
     * Version
     */
    override fun version(): Int = 0

}
