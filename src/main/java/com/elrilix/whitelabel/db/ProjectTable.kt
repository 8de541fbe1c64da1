/*
 * Defines the Projects table, whose links to users, categories, forms and toolbox topics are
 * stored as TEXT columns. It also offers two queries: one for the single row with the latest app
 * project update time, and one for a user's active, non-deleted projects sorted alphabetically
 * without regard to case.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

class ProjectTable {
    companion object : TableCompanion() {
        override val TABLE_NAME: String = "Projects"

        val NAME = Column("name", "TEXT NOT NULL")
        val APP_PROJECT_UPDATED_AT = Column("appProjectUpdatedAt", "INTEGER")
        val USER_IDS = Column("userIds", "TEXT")
        val CATEGORY_IDS = Column("categoryIds", "TEXT")
        val FORM_IDS = Column("formIds", "TEXT")
        val TOOLBOX_TOPIC_IDS = Column("toolboxTopicIds", "TEXT")

        override val COLUMNS: List<Column> = listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.ACTIVE,
                CommonColumns.DELETED,
                CommonColumns.UPDATED_AT,
                NAME, APP_PROJECT_UPDATED_AT,
                USER_IDS, CATEGORY_IDS, FORM_IDS, TOOLBOX_TOPIC_IDS)

        /**
         * As a getter, each access builds a fresh Query, and limit(1) after the descending sort
         * returns only the newest row.
         */
        val NEWEST_APP_PROJECT_QUERY: Query
            get() = Query.builder()
                    .table(TABLE_NAME)
                    .orderBy("$APP_PROJECT_UPDATED_AT DESC")
                    .limit(1)
                    .build()

        /**
         * Values 1 and 0 are bound to the active and deleted placeholders, and the user check
         * comes from whereIdInList on USER_IDS.
         */
        fun userProjectsQuery(userId: Long): Query = Query.builder()
                .table(TABLE_NAME)
                .where("${CommonColumns.ACTIVE} = ? AND ${CommonColumns.DELETED} = ? AND ${whereIdInList(USER_IDS, userId)}")
                .whereArgs(1, 0)
                .orderBy("$NAME COLLATE NOCASE ASC")
                .build()
    }
}
