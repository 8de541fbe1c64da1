/*
 * Builds the StorIO queries for the ReportFields table and lists the columns it holds. Each query
 * function interpolates the Column objects into its WHERE text and returns a finished Query for
 * the caller to run. A field row can link to its report through either the local REPORT_ID or the
 * EXTERNAL_REPORT_ID, so most lookups match on either one. The shared CommonColumns sit at the
 * start of COLUMNS, next to this table's own fields.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

class ReportFieldTable {
    companion object: TableCompanion() {
        override val TABLE_NAME = "ReportFields"

        val FIELD_ID = Column("fieldId", "INTEGER NOT NULL")
        val EXTERNAL_REPORT_ID = Column("externalReportId", "INTEGER")
        val REPORT_ID = Column("reportId", "INTEGER")
        val SET_ID = Column("setId", "INTEGER")
        val TEXT = Column("text", "TEXT")
        val DATE = Column("date", "TEXT")
        val TIME = Column("time", "TEXT")
        val MULTI_ANSWERS = Column("multi_answers", "TEXT")
        val METADATA = Column("metadata", "TEXT")
        val CHOSEN_ANSWER = Column("chosen_answer", "INTEGER")

        /**
         * A null id is bound as -1, so that side of the OR matches only rows storing -1. For
         * example, (5, null) binds (5, -1) and returns the fields of local report 5.
         */
        fun reportQuery(localReportId: Long?, externalReportId: Long?): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("${REPORT_ID} = ? OR ${EXTERNAL_REPORT_ID} = ?")
                    .whereArgs(*arrayOf(localReportId ?: -1, externalReportId ?: -1))
                    .build()
        }

        /**
         * The ids are joined into the SQL text rather than bound as arguments. An empty list gives
         * the text IN (), which SQLite treats as matching nothing, so the other list alone decides
         * the result.
         */
        fun reportQuery(localReportId: List<Long>, externalReportId: List<Long>): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("${REPORT_ID} IN (${localReportId.joinToString(",")}) OR ${EXTERNAL_REPORT_ID} IN (${externalReportId.joinToString(",")})")
                    .build()
        }

        /**
         * Both conditions must hold, and only the local report id is checked here, never
         * EXTERNAL_REPORT_ID. A null argument becomes -1.
         */
        fun getReportFieldByReportAndFormField(localReportId: Long?, formFieldId: Long?): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("${REPORT_ID} = ? AND ${FIELD_ID} = ?")
                    .whereArgs(*arrayOf(localReportId ?: -1, formFieldId ?: -1))
                    .build()
        }

        /**
         * Matches any listed field id across all reports. The ids are written straight into the
         * SQL text.
         */
        fun reportFieldQueryWithFieldId(formFieldIds: List<Long>): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("${FIELD_ID} IN (${formFieldIds.joinToString(",")})")
                    .build()
        }

        /**
         * The parentheses around the OR make the field-id filter apply to both report-id lists.
         * Without them, AND would bind first and any external-id match would pass regardless of
         * field.
         */
        fun reportFieldQueryWithReportIdsAndFieldId(reportIds: List<Long>, externalReportId: List<Long>, formFieldIds: List<Long>): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("${FIELD_ID} IN (${formFieldIds.joinToString(",")}) AND (${REPORT_ID} IN (${reportIds.joinToString(",")}) OR ${EXTERNAL_REPORT_ID} IN (${externalReportId.joinToString(",")}) )")
                    .build()
        }

        /**
         * Returns only rows with a positive DIRTY_AT, which leaves out both NULL and 0. The
         * report-id matching and the -1 fallback work as in reportQuery.
         */
        fun dirtyReportQuery(localObservationId: Long?, externalObservationId: Long?): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("(${CommonColumns.DIRTY_AT} IS NOT NULL AND ${CommonColumns.DIRTY_AT} > 0) AND " +
                            "(${REPORT_ID} = ? OR ${EXTERNAL_REPORT_ID} = ?)")
                    .whereArgs(*arrayOf(localObservationId ?: -1, externalObservationId ?: -1))
                    .build()
        }

        /**
         * This list comes after the Column declarations because companion properties are set in
         * declaration order. Placed earlier, it would see those columns as null.
         */
        override val COLUMNS: List<Column> = listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.DIRTY_AT,
                CommonColumns.ACTIVE,
                CommonColumns.UPDATED_AT,
                FIELD_ID,
                EXTERNAL_REPORT_ID,
                REPORT_ID,
                SET_ID,
                TEXT,
                DATE,
                TIME,
                MULTI_ANSWERS,
                METADATA,
                CHOSEN_ANSWER
        )
    }
}
