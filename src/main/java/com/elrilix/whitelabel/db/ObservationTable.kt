/*
 * Describes the Observations SQLite table through a companion extending TableCompanion: column
 * definitions with their SQL types, the COLUMNS list, and three read queries built with StorIO's
 * Query builder. Every query sorts newest first by creation date and keeps only rows whose
 * temporary flag is 0 and whose deleted flag is not 1. The queries differ in whether they filter
 * by project, require an external id, or also restrict to a given set of external ids.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

class ObservationTable {
    companion object : TableCompanion() {
        override val TABLE_NAME: String = "Observations"

        val USER = Column("user", "TEXT")
        val CREATED_DATE = Column("createdDate", "INTEGER NOT NULL")
        val PROJECT_ID = Column("projectId", "INTEGER NOT NULL")
        val PROJECT_NAME = Column("projectName", "TEXT NOT NULL")
        val CATEGORY_ID = Column("categoryId", "INTEGER NOT NULL")
        val CATEGORY_NAME = Column("categoryName", "TEXT NOT NULL")
        val CLIENT_OBJECT_KEY = Column("clientObjectKey", "TEXT NOT NULL")
        val TEMPORARY = Column("temporary", "INTEGER NOT NULL")
        val IS_DELETED = Column("deleted", "INTEGER")

        val LAT = Column("lat", "REAL")
        val LNG = Column("lng", "REAL")
        val LOCATION_ACCURACY = Column("locationAccuracy", "REAL")
        val LOCATION_AGE = Column("locationAge", "REAL")
        val QUESTION_IDS = Column("questionsIds", "TEXT")

        val SYNCHRONIZED = Column("synchronised", "INTEGER")

        val METADATA = Column("metadata", "TEXT")

        /**
         * The shared external id, dirty and updated columns come first, and USER sits near the end
         * rather than beside the other identifying columns.
         */
        override val COLUMNS: List<Column> = listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.DIRTY_AT, CommonColumns.UPDATED_AT, CREATED_DATE,
                PROJECT_ID, PROJECT_NAME,
                CATEGORY_ID, CATEGORY_NAME, CLIENT_OBJECT_KEY, TEMPORARY, IS_DELETED,
                LAT, LNG, LOCATION_ACCURACY, LOCATION_AGE,
                QUESTION_IDS, USER, SYNCHRONIZED, METADATA
        )

        /**
         * The project id is bound as a whereArgs value, and 0L and 1L then fill the temporary and
         * deleted placeholders in that order.
         */
        fun observationsQuery(projectId: Long): Query = Query.builder()
                .table(TABLE_NAME)
                .orderBy("$CREATED_DATE DESC")
                .where("$PROJECT_ID = ? AND $TEMPORARY = ? AND $IS_DELETED != ?")
                .whereArgs(projectId, 0L, 1L)
                .build()

        /**
         * Selects every saved, non-deleted observation that already has an external id, across all
         * projects.
         */
        fun observationsBatchQuery(): Query = Query.builder()
                .table(TABLE_NAME)
                .orderBy("$CREATED_DATE DESC")
                .where("${CommonColumns.EXTERNAL_ID} IS NOT NULL AND $TEMPORARY = ? AND $IS_DELETED != ?")
                .whereArgs(0, 1)
                .build()

        /**
         * Only the two flag values are bound; the ids are joined straight into the SQL text, so
         * for ids 4 and 9 the clause ends in IN (4,9).
         */
        fun observationsBatchQueryInList(observations : List<Long>): Query = Query.builder()
                .table(TABLE_NAME)
                .orderBy("$CREATED_DATE DESC")
                .where("${CommonColumns.EXTERNAL_ID} IS NOT NULL AND $TEMPORARY = ? AND $IS_DELETED != ?" +
                        "AND ${CommonColumns.EXTERNAL_ID} IN (${observations.joinToString(",")})")
                .whereArgs(0, 1)
                .build()
    }
}
