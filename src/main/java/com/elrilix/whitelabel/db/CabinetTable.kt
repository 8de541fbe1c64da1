package com.elrilix.whitelabel.db

class CabinetTable {
    companion object : TableCompanion() {
        private var tableName = "Cabinets"

        override fun getTABLE_NAME(): String {
            return tableName
        }

        val NAME = Column("name", "TEXT NOT NULL")

        private val columns =
            listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.DELETED,
                CommonColumns.UPDATED_AT,
                NAME)

        override fun getCOLUMNS(): List<Column> {
            return columns
        }
    }
}
