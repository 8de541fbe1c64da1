/*
 * Describes the InAssignee2Answer table, which links assignees to answers, and builds queries that
 * find links by the answer's local id or its external id. The single-answer lookups bind both ids
 * as arguments. The list form writes the ids into the SQL and filters on DELETED = 0.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

class InAssignee2AnswerTable {
    companion object: TableCompanion() {
        override val TABLE_NAME = "InAssignee2Answer"

        val CREATED_DATE = Column("createdDate", "INTEGER NOT NULL")
        val ASSIGNEE_ID = Column("user", "TEXT")
        val LOCAL_ANSWER_ID = Column("localAnswerId", "TEXT")
        val ANSWER_ID = Column("answerId", "TEXT")
        val METADATA = Column("metadata", "TEXT")

        override val COLUMNS = listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.DIRTY_AT,
                CREATED_DATE, CommonColumns.DELETED,
                ASSIGNEE_ID,
                LOCAL_ANSWER_ID,
                ANSWER_ID,
                METADATA
        )

        /**
         * A row matches when either id matches, so a link is found whether it was stored against
         * the local or the external answer id.
         */
        fun answerQuery(answerId: Long?, externalAnswerId: Long?) = Query.builder()
                .table(TABLE_NAME)
                .where("$LOCAL_ANSWER_ID = ? OR $ANSWER_ID = ? ")
                .whereArgs(answerId, externalAnswerId)
                .build()

        fun answerNotDeletedQuery(answerId: Long?, externalAnswerId: Long?) = Query.builder()
                .table(TABLE_NAME)
                .where("($LOCAL_ANSWER_ID = ? OR $ANSWER_ID = ? ) AND ${CommonColumns.DELETED} = ?")
                .whereArgs(answerId, externalAnswerId, 0L)
                .build()

        /**
         * Both lists are joined into the SQL text, so [4] and [9, 10] give IN (4) and IN (9,10).
         * Only the deleted flag is bound.
         */
        fun answerQuery(answerIds: List<Long>, externalAnswerIds: List<Long>) = Query.builder()
                .table(TABLE_NAME)
                .where("($LOCAL_ANSWER_ID IN (${answerIds.joinToString(",")}) OR $ANSWER_ID IN (${externalAnswerIds.joinToString(",")})) AND ${CommonColumns.DELETED} = ?")
                .whereArgs(0)
                .build()
    }
}
