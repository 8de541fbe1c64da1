/*
 * Declares the Categories table schema, a name column plus the shared external id, active flag and
 * update time, for TableCompanion.
 */
package com.elrilix.whitelabel.db

class CategoryTable {
    companion object : TableCompanion() {
        private var tableName = "Categories"
        override val TABLE_NAME: String get() {
            return tableName
        }


        val NAME = Column("name", "TEXT NOT NULL")

        private val columns =
            listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.ACTIVE,
                CommonColumns.UPDATED_AT,
                NAME)
        override val COLUMNS: List<Column> get() {
            return columns
        }
    }
}
