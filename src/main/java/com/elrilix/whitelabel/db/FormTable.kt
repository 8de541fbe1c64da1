/*
 * Describes the Forms SQLite table for StorIO: its name, the columns it adds to the shared ones,
 * and two read queries. Both queries fetch forms by a list of external ids and order them by name;
 * one hides rows flagged deleted and one keeps them.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

class FormTable {
    companion object: TableCompanion() {
        override val TABLE_NAME = "Forms"

        val NAME = Column("name", "TEXT NOT NULL")
        val FIELDS = Column("fields", "TEXT NOT NULL")

        override val COLUMNS = listOf(
            CommonColumns.EXTERNAL_ID,
            CommonColumns.ACTIVE,
            CommonColumns.UPDATED_AT,
            CommonColumns.DELETED,
            NAME, FIELDS
        )

        /**
         * The ids are joined into the SQL text rather than bound as arguments, so [1, 5] becomes
         * IN (1,5). The DELETED = 0 test drops soft-deleted forms.
         */
        fun formsQuery(formIds: List<Long>): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("${CommonColumns.DELETED} = 0 AND ${CommonColumns.EXTERNAL_ID} IN ("+ formIds.joinToString(",") +")")
                    .orderBy(NAME.name)
                    .build()
        }

        fun formsQueryWithDeleted(formIds: List<Long>): Query {
            return Query.builder()
                    .table(TABLE_NAME)
                    .where("${CommonColumns.EXTERNAL_ID} IN ("+ formIds.joinToString(",") +")")
                    .orderBy(NAME.name)
                    .build()
        }
    }
}
