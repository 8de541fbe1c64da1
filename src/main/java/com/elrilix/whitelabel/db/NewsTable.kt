/*
 * Defines the News table schema and a query for news due today: active, unviewed, starting on or
 * before today and ending on or after it.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query
import java.text.SimpleDateFormat
import java.util.Date

class NewsTable {
    companion object : TableCompanion() {
        override val TABLE_NAME = "News"

        val TITLE = Column("title", "TEXT NOT NULL")
        val DESCRIPTION = Column("description", "TEXT NOT NULL")
        val IMAGE_URL = Column("imageURL", "TEXT")
        val VIDEO_URL = Column("videoURL", "TEXT")
        val START_DATE = Column("startDate", "INTEGER NOT NULL")
        val END_DATE = Column("endDate", "INTEGER")
        val VIEWED = Column("viewed", "INTEGER NOT NULL")
        val CLIENT_ID = Column("clientId", "INTEGER")
        val CLIENT_OBJECT_KEY = Column("clientObjectKey", "TEXT NOT NULL")

        override val COLUMNS = listOf(
            CommonColumns.EXTERNAL_ID,
            CommonColumns.ACTIVE,
            TITLE,
            DESCRIPTION,
            IMAGE_URL,
            VIDEO_URL,
            START_DATE,
            END_DATE,
            VIEWED,
            CLIENT_ID,
            CLIENT_OBJECT_KEY
        )

        /**
         * Computed in a getter, so each access uses the current day.
         */
        val UNVIEWED_TODAY_QUERY: Query
            get() {
                // Formatting and then parsing drops the time of day, so 15:40 becomes 00:00 of
                // that day in the default time zone.
                val dateFormat = SimpleDateFormat("MM/dd/yyyy")
                val todayStr = dateFormat.format(Date())
                val today = dateFormat.parse(todayStr)
                val todayMillis = today.time

                return Query.builder()
                    .table(TABLE_NAME)
                    .where("$START_DATE <= ? AND $END_DATE >= ? AND $VIEWED = ? AND ${CommonColumns.ACTIVE} = ?")
                    .whereArgs(todayMillis, todayMillis, 0L, 1L)
                    .build()
            }
    }
}
