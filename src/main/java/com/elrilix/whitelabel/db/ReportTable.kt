/*
 * Defines the Reports table's columns and two queries that list a project's non-temporary reports,
 * newest first. One query returns them all. The other returns one page and also drops deleted
 * rows. The query functions read columns declared further down, which works because they run only
 * after the companion is set up.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

class ReportTable{
    companion object: TableCompanion() {

        override val TABLE_NAME = "Reports"

        /**
         * Binds temporary to 0L, so only rows stored as false are returned. Results are sorted by
         * CREATED_DATE, newest first.
         */
        fun reportsQuery(projectId: Long)=
            Query.builder()
            .table(TABLE_NAME)
            .where("${PROJECT_ID} = ? AND ${TEMPORARY} = ?")
            .whereArgs(*arrayOf(projectId, 0L))
            .orderBy("${CREATED_DATE} DESC")
            .build()

        /**
         * StorIO's limit takes the offset first, so (limit = 20, offset = 40) returns rows 41 to
         * 60. A row whose deleted column is NULL fails the != test and is left out.
         */
        fun reportsQueryNotTemporaryWithOffset(projectId: Long, limit: Int, offset: Int)=
            Query.builder()
            .table(TABLE_NAME)
            .where("${PROJECT_ID} = ? AND ${TEMPORARY} = ? AND ${IS_DELETED} != ?")
            .whereArgs(*arrayOf(projectId, 0L, 1L))
            .orderBy("${CREATED_DATE} DESC")
            .limit(offset, limit)
            .build()

        val FORM_ID = Column("formId", "INTEGER NOT NULL")
        val PROJECT_ID = Column("projectId", "INTEGER NOT NULL")
        val USER_ID = Column("userId", "INTEGER NOT NULL")
        val IS_DELETED = Column("deleted", "INTEGER")
        val CREATED_DATE = Column("createdDate", "INTEGER NOT NULL")
        val LAT = Column("lat", "REAL")
        val LNG = Column("lng", "REAL")
        val LOCATION_ACCURACY = Column("locationAccuracy", "REAL")
        val LOCATION_AGE = Column("locationAge", "REAL")
        val CLIENT_OBJECT_KEY = Column("clientObjectKey", "TEXT NOT NULL")
        val TEMPORARY = Column("temporary", "INTEGER NOT NULL") //Boolean
        val IS_VISIBLE = Column("is_visible", "INTEGER") //Boolean
        val SYNCHRONIZED = Column("synchronised", "INTEGER") //Boolean
        val METADATA = Column("metadata", "TEXT")

        /**
         * This list sits after all the Column declarations, so none of its entries is null when
         * the companion is set up.
         */
        override val COLUMNS: List<Column> = listOf(
            CommonColumns.EXTERNAL_ID,
            CommonColumns.DIRTY_AT,
            CommonColumns.UPDATED_AT,
            FORM_ID,
            PROJECT_ID,
            USER_ID,
            CREATED_DATE,
            IS_DELETED,
            LAT,
            LNG,
            LOCATION_ACCURACY,
            LOCATION_AGE,
            CLIENT_OBJECT_KEY,
            TEMPORARY,
            IS_VISIBLE,
            SYNCHRONIZED,
            METADATA
        )
    }
}
