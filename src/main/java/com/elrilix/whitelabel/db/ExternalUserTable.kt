/*
 * Defines the SQLite schema of the external user table, combining shared CommonColumns with
 * contact fields, and offers one query that reads every row.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

class ExternalUserTable {
    companion object : TableCompanion() {
        override val TABLE_NAME = "ExternalUser"
        val CREATED_DATE = Column("createdDate", "INTEGER NOT NULL")
        val EMAIL = Column("email", "TEXT NOT NULL")
        val TELEPHONE = Column("telephone", "TEXT")
        val FIRST_NAME = Column("firstName", "TEXT")
        val LAST_NAME = Column("lastName", "TEXT")
        val COMPANY = Column("company", "TEXT")
        val OWNER_ID = Column("ownerId", "INTEGER")
        val CLIENT = Column("client", "INTEGER")


        override val COLUMNS = listOf(
                CommonColumns.EXTERNAL_ID,
                EMAIL,
                TELEPHONE,
                CommonColumns.DIRTY_AT,
                CREATED_DATE,
                CommonColumns.UPDATED_AT,
                FIRST_NAME,
                LAST_NAME,
                COMPANY,
                OWNER_ID,
                CommonColumns.DELETED,
                CLIENT
        )

        /**
         * The getter runs a lambda on each access, so every read of ALL_USERS builds a fresh Query
         * with no where clause, which also returns rows flagged deleted.
         */
        val ALL_USERS: Query
            get() = {
                Query.builder()
                        .table(TABLE_NAME)
                        .build()
            }()
    }
}
