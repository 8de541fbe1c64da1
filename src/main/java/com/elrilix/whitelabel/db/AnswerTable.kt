/*
 * Defines the SQLite schema of the Answers table as Column objects and builds the StorIO queries
 * used to read answers. The companion overrides TABLE_NAME and COLUMNS for TableCompanion, and
 * DbOpenHelper reads these same Column constants to add columns during upgrades and to pick cursor
 * projections in migrations. Each query helper starts from TABLE_NAME and filters by question,
 * set, observation or dirty state. Most helpers bind their ids as arguments; the list-based
 * helpers write the ids straight into the SQL text.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

open class AnswerTable {
    companion object: TableCompanion() {
        private var tableName = "Answers"

        override val TABLE_NAME: String get() {
            return tableName
        }

        val USER = Column("user", "INTEGER")
        val EXTERNAL_OBSERVATION_ID = Column("externalObservationId", "INTEGER")

        val OBSERVATION_ID = Column("observationId", "INTEGER")
        val ANSWER = Column("answer", "TEXT NOT NULL")
        val SET_ID = Column("setId", "INTEGER")
        val SEVERITY = Column("severity", "INTEGER NOT NULL")
        val QUESTION_ID = Column("questionId", "INTEGER NOT NULL")
        val PARTY_OBSERVED = Column("partyObserved", "TEXT")
        val REFERENCE = Column("reference", "TEXT")
        val ASSIGNED_TO = Column("assignedTo", "TEXT")
        val INTERNAL_ASSIGNEES = Column("internalAssignees", "TEXT")
        val EXTERNAL_ASSIGNEES = Column("externalAssignees", "TEXT")
        /**
         * The stored column name is spelled "synchronised", so raw SQL must use that spelling
         * rather than the constant's name.
         */
        val SYNCHRONIZED = Column("synchronised", "TEXT")
        val CLIENT_OBJECT_KEY = Column("clientObjectKey", "TEXT NOT NULL")
        val LAT = Column("lat", "REAL")
        val LNG = Column("lng", "REAL")
        val LOCATION_ACCURACY = Column("locationAccuracy", "REAL")
        val LOCATION_AGE = Column("locationAge", "REAL")
        val METADATA = Column("metadata", "TEXT")
        val LAST_ANSWER_CHANGED = Column("lastAnswerChanged", "INTEGER")

        /**
         * Ordered schema list exposed through COLUMNS; DbOpenHelper maps it to column names to
         * build cursor projections when migrating answers.
         */
        private val columns =
            listOf(CommonColumns.EXTERNAL_ID,
                USER,
                CommonColumns.DIRTY_AT,
                CommonColumns.UPDATED_AT,
                EXTERNAL_OBSERVATION_ID,
                OBSERVATION_ID,
                ANSWER,
                SET_ID,
                SEVERITY,
                QUESTION_ID,
                PARTY_OBSERVED,
                REFERENCE,
                ASSIGNED_TO,
                INTERNAL_ASSIGNEES,
                EXTERNAL_ASSIGNEES,
                SYNCHRONIZED,
                CLIENT_OBJECT_KEY,
                LAT, LNG, LOCATION_ACCURACY, LOCATION_AGE, METADATA, LAST_ANSWER_CHANGED)

        override val COLUMNS: List<Column> get() {
            return columns
        }

        // Answers changed locally and not yet posted
        val UNSYNCED_ANSWERS_QUERY: Query get() = DIRTY_QUERY

        /**
         * Matches rows for one question in one set that belong to either the given observation or
         * the given local row id. Null ids are bound as -1L instead of SQL NULL, so a null
         * questionId compares questionId = -1.
         */
        fun query(localId: Long?, questionId: Long?, localObservationId: Long?, setId: Long?): Query =
            Query.builder().table(TABLE_NAME)
                .where("($QUESTION_ID = ? AND $SET_ID = ? AND ($OBSERVATION_ID = ? OR ${CommonColumns._ID} = ?))")
                .whereArgs(questionId ?: -1L, setId ?: -1L, localObservationId ?: -1L, localId ?: -1L)
                .build()

        /**
         * Filters on question and local observation only, with no set filter, so it can return
         * answers from several sets; null ids become -1L.
         */
        fun observationQueryAndQuestionId(questionId: Long?, localObservationId: Long?): Query =
            Query.builder().table(TABLE_NAME)
                .where("$QUESTION_ID = ? AND $OBSERVATION_ID = ?")
                .whereArgs(questionId ?: -1L, localObservationId ?: -1L)
                .build()

        /**
         * Matches by local or external observation id, so a row is found whichever id it carries;
         * a null id is bound as -1L.
         */
        fun observationQuery(localObservationId: Long?, externalObservationId: Long?): Query =
            Query.builder().table(TABLE_NAME)
                .where("$OBSERVATION_ID = ? OR $EXTERNAL_OBSERVATION_ID = ?")
                .whereArgs(localObservationId ?: -1L, externalObservationId ?: -1L)
                .build()

        /**
         * The ids are joined into the SQL text rather than bound as arguments, for example local
         * [3, 5] and external [9] give "observationId IN (3,5) OR externalObservationId IN (9)".
         */
        fun observationQuery(localObservationId: List<Long>, externalObservationId: List<Long>): Query =
            Query.builder().table(TABLE_NAME)
                .where("($OBSERVATION_ID IN (${localObservationId.joinToString(",")}) OR $EXTERNAL_OBSERVATION_ID IN (${externalObservationId.joinToString(",")}))")
                .build()

        /**
         * Looks up answers by server-side observation id only; null is bound as -1L.
         */
        fun extObservationQuery(externalObservationId: Long?): Query =
            Query.builder().table(TABLE_NAME)
                .where("$EXTERNAL_OBSERVATION_ID = ?")
                .whereArgs(externalObservationId ?: -1L)
                .build()

        /**
         * Keeps only rows whose dirtyAt is set and positive, so dirtyAt 0 or NULL counts as clean;
         * for example dirtyAt 1700 with observationId 4 matches when localObservationId is 4.
         */
        fun dirtyObservationQuery(localObservationId: Long?, externalObservationId: Long?): Query =
            Query.builder().table(TABLE_NAME)
                .where("(${CommonColumns.DIRTY_AT} IS NOT NULL AND ${CommonColumns.DIRTY_AT} > 0) AND ($OBSERVATION_ID = ? OR $EXTERNAL_OBSERVATION_ID = ?)")
                .whereArgs(localObservationId ?: -1L, externalObservationId ?: -1L)
                .build()

        /**
         * The list must be non-null, since the !! throws on null; its ids are inlined, so [12, 13]
         * gives "externalObservationId IN (12,13)".
         */
        fun observationListQuery(observations: List<Long>?): Query =
            Query.builder().table(TABLE_NAME)
                .where("$EXTERNAL_OBSERVATION_ID IN (${observations!!.joinToString(",")})")
                .build()
    }
}
