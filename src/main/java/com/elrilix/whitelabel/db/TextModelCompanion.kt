/*
 * Shares one column layout and a set of lookup queries among tables that hold text entries tied to
 * an answer. A subclass supplies only TABLE_NAME, which each query reads when it is built. Each
 * query keeps only rows whose DELETED column equals 0. Rows can be matched by local answer id, by
 * external answer id, or by either.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

abstract class TextModelCompanion : TableCompanion() {
    val EXTERNAL_CONTACT = Column("externalContact", "TEXT")
    val USER = Column("user", "TEXT")
    val ANSWER_ID = Column("answerId", "INTEGER")
    val TEXT = Column("text", "TEXT NOT NULL")
    val EXTERNAL_ANSWER_ID = Column("externalAnswerId", "INTEGER")
    val UPDATED_AT = Column("updateAt", "INTEGER")
    val CREATED_AT = Column("createdAt", "INTEGER")
    val IS_VISIBLE = Column("is_visible", "INTEGER")
    val METADATA = Column("metadata", "TEXT")

    /**
     * Shared CommonColumns sit alongside the text-specific columns. TEXT is the only column here
     * declared NOT NULL.
     */
    override val COLUMNS: List<Column> = listOf(CommonColumns.EXTERNAL_ID, EXTERNAL_CONTACT, USER, CommonColumns.DIRTY_AT, CommonColumns.ACTIVE, CommonColumns.DELETED, ANSWER_ID, TEXT, EXTERNAL_ANSWER_ID, UPDATED_AT, CREATED_AT, IS_VISIBLE, METADATA)

    /**
     * A null id becomes -1L, so the query matches only rows whose externalAnswerId is -1 instead
     * of binding null.
     */
    fun answerExternalQuery(externalAnswerId: Long?): Query {
        return Query.builder()
                .table(TABLE_NAME)
                .where("($EXTERNAL_ANSWER_ID = ?) AND ${CommonColumns.DELETED} = ?")
                .whereArgs(externalAnswerId ?: -1L, 0L)
                .build()
    }

    /**
     * Either id can match. For example, answerQuery(5, null) binds 5 and -1, which selects
     * non-deleted rows with answerId 5 or externalAnswerId -1.
     */
    fun answerQuery(answerId: Long?, externalAnswerId: Long?): Query {
        return Query.builder()
                .table(TABLE_NAME)
                .where("($ANSWER_ID = ? OR $EXTERNAL_ANSWER_ID = ?) AND ${CommonColumns.DELETED} = ?")
                .whereArgs(answerId ?: -1L, externalAnswerId
                        ?: -1L, 0L)
                .build()
    }

    /**
     * The ids are joined straight into the SQL text, and only the DELETED flag is bound. For
     * example, [1,2] and [] produce "answerId IN (1,2) OR externalAnswerId IN ()". SQLite treats
     * an empty IN list as matching nothing.
     */
    fun answerQuery(answerIds: List<Long>, externalAnswerIds: List<Long>): Query {
        return Query.builder()
                .table(TABLE_NAME)
                .where("($ANSWER_ID IN (${answerIds.joinToString(",")}) OR $EXTERNAL_ANSWER_ID IN (${externalAnswerIds.joinToString(",")})) AND ${CommonColumns.DELETED} = ?")
                .whereArgs(0)
                .build()
    }

    /**
     * Selects an answer's non-deleted rows whose _ID is outside ids. For example, answerId 7 with
     * ids [3,4] returns the other rows of answer 7. An empty ids list returns all of them.
     */
    fun notInSetQuery(answerId: Long, ids: List<Long>): Query {
        return Query.builder()
                .table(TABLE_NAME)
                .where("$ANSWER_ID = ? AND ${CommonColumns._ID} NOT IN (${ids.joinToString(",")}) AND ${CommonColumns.DELETED} = ?")
                .whereArgs(answerId, 0L)
                .build()
    }
}
