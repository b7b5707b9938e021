/*
 * Describes the user_roles table for TableSchema: its create statement, table name and column
 * layout, at schema version 0 with no upgrade statements.
 */
package com.pritelor.core.user

import app.engagement.TableSchema

class RoleTable : TableSchema {

    override fun version() = 0

    override fun createSql(): String {
        return "CREATE TABLE '$tableName' ('$idColumn' TEXT PRIMARY KEY, '$nameColumn' TEXT)"
    }

    override fun upgradeSql(oldVersion: Int): List<String> {
        return mutableListOf()
    }

    override fun tableName(): String {
        return tableName
    }

    companion object {
        val tableName = "user_roles"

        val idColumn = "id"
        /**
         * Each index matches the column's position in columns and in the CREATE statement, so all
         * three must change together.
         */
        val idColumnIndex = 0

        val nameColumn = "name"
        val nameColumnIndex = 1

        val columns = arrayOf(idColumn, nameColumn)
    }
}
