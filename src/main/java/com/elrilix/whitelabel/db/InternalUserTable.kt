/*
 * Describes the InternalUsers table with its user profile columns and exposes a query that reads
 * every row.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

class InternalUserTable {
    companion object: TableCompanion() {
        override val TABLE_NAME = "InternalUsers"

        val IS_ACTIVE = Column("isActive", "INTEGER NOT NULL")
        val EXTERNAL_ID = Column("externalId", "INTEGER NOT NULL")
        val USER_NAME = Column("username", "TEXT NOT NULL")
        val FIRST_NAME = Column("firstName", "TEXT NOT NULL")
        val LAST_NAME = Column("lastName", "TEXT NOT NULL")
        val EMAIL = Column("email", "TEXT NOT NULL")
        val COMPANY = Column("company", "TEXT NOT NULL")

        override val COLUMNS = listOf(
                CommonColumns.EXTERNAL_ID,
                IS_ACTIVE,
                CommonColumns.UPDATED_AT,
                USER_NAME, FIRST_NAME, LAST_NAME, EMAIL, COMPANY
        )

        /**
         * Each read of this property runs the lambda at once and returns a newly built Query with
         * no where clause or ordering, so all users come back, active or not.
         */
        val ALL_USERS: Query
            get() = {
                Query.builder()
                        .table(TABLE_NAME)
                        .build()
            }()
    }
}
