package com.elrilix.whitelabel.db

class CorrectiveActionTable {
    companion object: TextModelCompanion() {
        private var tableName = "CorrectiveActions"

        override fun getTABLE_NAME(): String {
            return tableName
        }
    }
}
