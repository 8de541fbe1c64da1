/*
 * Declares the Contacts table schema for TableCompanion: name, email and an active flag, plus the
 * shared external id and update time.
 */
package com.elrilix.whitelabel.db

class CustomContactTable {
    companion object : TableCompanion() {
        private var tableName = "Contacts"

        override val TABLE_NAME: String get() {
            return tableName
        }

        val NAME = Column("name", "TEXT NOT NULL")
        val EMAIL = Column("email", "TEXT NOT NULL")
        /**
         * Declared here as NOT NULL, unlike CommonColumns.ACTIVE, so every contact row must carry
         * an active value.
         */
        val ACTIVE = Column("active", "INTEGER NOT NULL")

        private val columns =
            listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.UPDATED_AT,
                NAME,
                EMAIL,
                ACTIVE)

        override val COLUMNS: List<Column> get() {
            return columns
        }
    }
}
