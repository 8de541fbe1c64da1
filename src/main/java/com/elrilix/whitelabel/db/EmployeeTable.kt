/*
 * Declares the Employees table schema for TableCompanion: required name and email, plus the shared
 * external id, active flag and update time.
 */
package com.elrilix.whitelabel.db

class EmployeeTable {
    companion object : TableCompanion() {
        private var tableName = "Employees"
        override val TABLE_NAME: String get() {
            return tableName
        }


        val NAME = Column("name", "TEXT NOT NULL")
        val EMAIL = Column("email", "TEXT NOT NULL")

        private val columns =
            listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.ACTIVE,
                CommonColumns.UPDATED_AT,
                NAME,
                EMAIL)

        override val COLUMNS: List<Column> get() {
            return columns
        }
    }
}
