package com.elrilix.whitelabel.db

class CategoryTable {
    companion object : TableCompanion() {
        private var tableName = "Categories"
        override fun getTABLE_NAME(): String {
            return tableName
        }


        val NAME = Column("name", "TEXT NOT NULL")

        private val columns =
            listOf(
                CommonColumns.EXTERNAL_ID,
                CommonColumns.ACTIVE,
                CommonColumns.UPDATED_AT,
                NAME)
        override fun getCOLUMNS(): List<Column> {
            return columns
        }
    }
}
