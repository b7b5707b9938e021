/*
 * Defines the schema of the recommendations table for TableSchema: its name, version 1, column
 * names and a CREATE TABLE statement collapsed onto one line.
 */
package com.pritelor.library.feature.recommendations.app.data.local

import app.engagement.TableSchema
import app.text.collapseNewlines

object RecommendationTable : TableSchema {
    /**
     * Same column names and order as the CREATE TABLE statement below.
     */
    val columns = arrayOf(
        "source",
        "object_id",
        "object_type",
        "object_subtype",
        "recommendation_type",
        "phrase",
        "recommendation_ids")

    override fun tableName() = "recommendations"

    override fun version() = 1

    override fun upgradeSql(version: Int): List<String>? = null

    /**
     * Rows are keyed by source, object_id and object_type together, so object_subtype doesn't
     * distinguish rows; phrase and recommendation_ids may be null.
     */
    override fun createSql() = """
        CREATE TABLE recommendations (
            source TEXT NOT NULL,
            object_id TEXT NOT NULL,
            object_type TEXT NOT NULL,
            object_subtype TEXT NOT NULL,
            recommendation_type TEXT NOT NULL,
            phrase TEXT,
            recommendation_ids TEXT,
            PRIMARY KEY(source, object_id, object_type)
        );
        """.collapseNewlines()

}
