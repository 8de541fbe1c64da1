/*
 * Describes the table linking report fields to multi answers, whose rows are soft-deleted through
 * the DELETED column, and builds queries that find links by a field's local or external id.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

class ReportField2MultiAnswerTable {
    companion object : TableCompanion() {
        /**
         * Flag value marking a soft-deleted row; it is written into the SQL text rather than
         * bound.
         */
        private const val DELETED_VALUE = 1

        override val TABLE_NAME: String = "ReportField2MultiAnswer"

        val MULTI_ANSWER_ID = Column(name = "multiAnswerId", type = "TEXT")
        val LOCAL_REPORT_FIELD_ID = Column(name = "localReportFieldId", type = "TEXT")
        val REPORT_FIELD_ID = Column(name = "reportFieldId", type = "TEXT")
        val METADATA = Column(name = "metadata", type = "TEXT")
        override val COLUMNS: List<Column> = listOf(CommonColumns.EXTERNAL_ID,
                CommonColumns.DIRTY_AT,
                CommonColumns.DELETED,
                MULTI_ANSWER_ID, LOCAL_REPORT_FIELD_ID, REPORT_FIELD_ID, METADATA)

        /**
         * Matches a link by either id: the local id against the first argument, the external id
         * against the second; deleted rows are not filtered out here.
         */
        fun reportFieldQuery(localReportFieldId: Long?, externalReportFieldId: Long?) =
            Query.builder().table(TABLE_NAME).where("($LOCAL_REPORT_FIELD_ID NOT NULL AND $LOCAL_REPORT_FIELD_ID = ?) OR ($REPORT_FIELD_ID NOT NULL AND $REPORT_FIELD_ID = ?)").whereArgs(localReportFieldId, externalReportFieldId).build()

        /**
         * List form of the lookup: a row matches if either of its ids is in the matching list, and
         * only rows whose DELETED equals the bound 0 are kept. Ids are joined into the SQL, e.g.
         * [3, 4] gives IN (3,4).
         */
        fun reportFieldQuery(localReportFieldIds: List<Long>, externalReportFieldIds: List<Long>)=
            Query.builder().table(TABLE_NAME).where("($LOCAL_REPORT_FIELD_ID IN (${localReportFieldIds.joinToString(",")}) OR $REPORT_FIELD_ID IN (${externalReportFieldIds.joinToString(",")})) AND ${CommonColumns.DELETED} = ?").whereArgs(0).build()

        /**
         * Looks up by local id only and drops rows whose DELETED equals DELETED_VALUE; no
         * arguments are bound because that value is inlined.
         */
        fun reportFieldIgnoreDeletedQuery(localReportFieldIds: List<Long>) =
            Query.builder().table(TABLE_NAME).where("$LOCAL_REPORT_FIELD_ID IN (${localReportFieldIds.joinToString(",")}) AND ${CommonColumns.DELETED} != $DELETED_VALUE").whereArgs(null as List<*>?).build()
    }
}
