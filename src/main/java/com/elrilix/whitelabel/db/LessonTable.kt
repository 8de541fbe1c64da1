/*
 * Defines the Lessons table schema. Each Column pairs a stored name with its SQLite type and
 * constraint, and COLUMNS lists the shared columns first, then the lesson-specific ones.
 */
package com.elrilix.whitelabel.db

class LessonTable {
    companion object : TableCompanion() {
        override val TABLE_NAME = "Lessons"

        val TYPE = Column("type", "TEXT NOT NULL")
        val CATEGORY = Column("category", "TEXT NOT NULL")
        val PRIORITY = Column("priority", "INTEGER NOT NULL")
        val DESCRIPTION = Column("description", "TEXT NOT NULL")
        val CLIENT_OBJECT_KEY = Column("clientObjectKey", "TEXT NOT NULL")
        /**
         * The location fields are nullable REAL, so a lesson can be stored without a position,
         * accuracy or age.
         */
        val LAT = Column("lat", "REAL")
        val LNG = Column("lng", "REAL")
        val LOCATION_ACCURACY = Column("locationAccuracy", "REAL")
        val LOCATION_AGE = Column("locationAge", "REAL")
        /**
         * The stored name is synchronised, so hand-written SQL must use that spelling, not the
         * property name.
         */
        val SYNCHRONIZED = Column("synchronised", "INTEGER")
        val METADATA = Column("metadata", "TEXT")

        override val COLUMNS = listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.DIRTY_AT,
                CommonColumns.UPDATED_AT,
                CommonColumns.ACTIVE,
                CommonColumns.DELETED,
                TYPE,
                CATEGORY,
                PRIORITY,
                DESCRIPTION,
                CLIENT_OBJECT_KEY,
                LAT,
                LNG,
                LOCATION_ACCURACY,
                LOCATION_AGE,
                SYNCHRONIZED,
                METADATA
        )
    }
}
