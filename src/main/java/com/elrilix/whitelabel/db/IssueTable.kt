/*
 * Describes the Issues table for StorIO: each column's name and SQL type, the ordered column list,
 * and two prebuilt queries, one for the issues of a given answer and one for unresolved issues.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

class IssueTable {
    companion object : TableCompanion() {
        override val TABLE_NAME = "Issues"

        val ANSWER_ID = Column("answerId", "INTEGER NOT NULL")
        val CREATED_AT = Column("createdAt", "INTEGER")
        val RESOLVED_AT = Column("resolvedAt", "INTEGER")

        override val COLUMNS = listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.UPDATED_AT,
                ANSWER_ID,
                CREATED_AT,
                RESOLVED_AT
        )

        fun answerQuery(answerId: Long) = Query.builder()
                .table(TABLE_NAME)
                .where("$ANSWER_ID = ?")
                .whereArgs(answerId)
                .build()

        /**
         * Counts resolvedAt of either NULL or 0 as unresolved. It takes no arguments, so it is
         * built once.
         */
        val UNRESOLVED_QUERY = Query.builder()
                .table(TABLE_NAME)
                .where("$RESOLVED_AT IS NULL OR $RESOLVED_AT = 0")
                .build()
    }
}
