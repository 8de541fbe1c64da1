/*
 * Declares the ToolboxTalk table schema and one query that lists a project's talks. The columns
 * join shared CommonColumns with talk-specific ones: a required client key, the dates, project and
 * topic ids, a temporary flag, and optional user, location readings, sync flag and metadata.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

class ToolboxTalkTable {
    companion object : TableCompanion() {
        override val TABLE_NAME = "ToolboxTalk"
        val CLIENT_OBJECT_KEY = Column("clientObjectKey", "TEXT NOT NULL")
        val CREATED_DATE = Column("createdDate", "INTEGER NOT NULL")
        val START_DATE = Column("startDate", "INTEGER NOT NULL")
        val END_DATE = Column("endDate", "INTEGER")
        val PROJECT_ID = Column("projectId", "INTEGER NOT NULL")
        val TOPIC_ID = Column("topicId", "INTEGER NOT NULL")
        val USER_ID = Column("userId", "INTEGER")
        val TEMPORARY = Column("temporary", "INTEGER NOT NULL")
        val LAT = Column("lat", "REAL")
        val LNG = Column("lng", "REAL")
        val LOCATION_ACCURACY = Column("locationAccuracy", "REAL")
        val LOCATION_AGE = Column("locationAge", "REAL")
        /**
         * The SQL column name is spelled "synchronised", while the property is SYNCHRONIZED.
         */
        val SYNCHRONIZED = Column("synchronised", "INTEGER")
        val METADATA = Column("metadata", "TEXT")

        override val COLUMNS: List<Column> = listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.UPDATED_AT,
                CommonColumns.DIRTY_AT,
                CommonColumns.DELETED,
                CLIENT_OBJECT_KEY,
                CREATED_DATE,
                START_DATE,
                END_DATE,
                PROJECT_ID,
                TOPIC_ID,
                USER_ID,
                TEMPORARY,
                LAT,
                LNG,
                LOCATION_ACCURACY,
                LOCATION_AGE,
                SYNCHRONIZED,
                METADATA
        )

        /**
         * Binds projectId, 0 and 1, so it keeps a project's non-temporary talks whose DELETED is
         * not 1, with the newest createdDate first. For example, projectQuery(12) selects
         * projectId 12 with temporary 0.
         */
        fun projectQuery(projectId: Long): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .orderBy("$CREATED_DATE DESC")
                    .where("$PROJECT_ID = ? AND $TEMPORARY = ?AND ${CommonColumns.DELETED} != ?")
                    .whereArgs(projectId, 0L, 1L)
                    .build()
        }
    }
}
