/*
 * Describes the SQLite table that links answers to external contacts, with its name, column
 * definitions and query builders held in a TableCompanion. Each answer and contact reference is
 * stored twice, as a local id and a server id, so the lookups match on either column. The queries
 * built here are StorIO Query objects that callers run elsewhere.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

class ExAssignee2AnswerTable {
    companion object : TableCompanion(){
        override val TABLE_NAME = "ExAssignee2Answer"

        val CREATED_DATE = Column("createdDate", "INTEGER NOT NULL")
        val LOCAL_ANSWER_ID = Column("localAnswerId", "TEXT")
        val ANSWER_ID = Column("answerId", "TEXT")
        val LOCAL_EXTERNAL_CONTACT = Column("localExternalContactId", "TEXT")
        val EXTERNAL_CONTACT = Column("externalContactId", "TEXT")
        val RESPONDED = Column("hasResponded", "INTEGER NOT NULL DEFAULT 0") // 0 - hasn't responded 1 responded
        val METADATA = Column("metadata", "TEXT")


        /**
         * Shared CommonColumns come first, followed by this table's own columns.
         */
        override val COLUMNS = listOf (
                CommonColumns.EXTERNAL_ID,
                CommonColumns.UPDATED_AT,
                CommonColumns.DIRTY_AT,
                CommonColumns.DELETED,
                CREATED_DATE,
                LOCAL_ANSWER_ID,
                ANSWER_ID,
                LOCAL_EXTERNAL_CONTACT,
                EXTERNAL_CONTACT,
                RESPONDED,
                METADATA
        )

        /**
         * Matches rows whose local or server answer id equals the given values, including rows
         * flagged deleted; the two ids are bound as separate arguments, so either one alone can
         * find the row.
         */
        fun answerQuery(answerId: Long?, externalAnswerId: Long?): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("$LOCAL_ANSWER_ID = ? OR $ANSWER_ID = ? ")
                    .whereArgs(answerId, externalAnswerId)
                    .build()
        }

        /**
         * Same match as answerQuery, with the deleted flag bound to 0 so only rows not marked
         * deleted come back.
         */
        fun answerNotDeletedQuery(answerId: Long?, externalAnswerId: Long?): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("($LOCAL_ANSWER_ID = ? OR $ANSWER_ID = ? ) AND ${CommonColumns.DELETED} = ?")
                    .whereArgs(answerId, externalAnswerId, 0L)
                    .build()
        }

        /**
         * Batch form: ids are joined into literal IN lists, so [3, 7] gives IN (3,7), and only the
         * deleted flag is a bound argument.
         */
        fun answerQuery(answerIds: List<Long>, externalAnswerIds: List<Long>): Query {
            return Query.builder()
                .table(TABLE_NAME)
                .where("($LOCAL_ANSWER_ID IN (${answerIds.joinToString(",")}) OR $ANSWER_ID IN (${externalAnswerIds.joinToString(",")})) AND ${CommonColumns.DELETED} = ?")
                .whereArgs(0)
                .build()
        }
    }
}
