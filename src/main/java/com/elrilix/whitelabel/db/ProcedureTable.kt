/*
 * Defines the Procedures table schema, a raw UPDATE string that clears the updated timestamp on
 * every row, and a query for the non-deleted procedures linked to one project.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

class ProcedureTable {
    companion object : TableCompanion() {
        override val TABLE_NAME: String = "Procedures"

        val NAME = Column("name", "TEXT NOT NULL")
        val URL = Column("url", "TEXT NOT NULL")
        val PROJECT_IDS = Column("projectIds", "TEXT NOT NULL")

        override val COLUMNS: List<Column> = listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.ACTIVE,
                CommonColumns.DELETED,
                CommonColumns.UPDATED_AT, NAME, URL, PROJECT_IDS)

        val CLEAR_TABLE_DATE_UPDATE = "UPDATE $TABLE_NAME SET ${CommonColumns.UPDATED_AT} = NULL;"

        /**
         * Project membership comes from whereIdInList on the projectIds text column, and nothing
         * is bound through whereArgs.
         */
        fun projectQuery(projectId: Long): Query = Query.builder()
                .table(TABLE_NAME)
                .where("${CommonColumns.DELETED} = 0 AND ${whereIdInList(PROJECT_IDS, projectId)}")
                .orderBy(NAME.name)
                .build()

    }
}
