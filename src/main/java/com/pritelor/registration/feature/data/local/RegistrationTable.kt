/*
 * Defines the schema of the registration table: three columns with a composite key on the (type,
 * id) pair, at version 0.
 */
package com.pritelor.registration.feature.data.local

import app.engagement.TableSchema

object RegistrationTable : TableSchema {

    override fun tableName(): String = "registration"

    override fun version(): Int = 0

    val columnNames: Array<String> = arrayOf(
        "id",
        "type",
        "status"
    )

    override fun createSql(): String {
        return """CREATE TABLE registration (
'id' TEXT,
'type' TEXT,
'status' INTEGER,
PRIMARY KEY ("type", "id"))
"""
            .replace('\n', ' ')
    }

    /**
     * Returns no upgrade statements for any fromVersion.
     */
    override fun upgradeSql(fromVersion: Int): List<String> = ArrayList()
}
