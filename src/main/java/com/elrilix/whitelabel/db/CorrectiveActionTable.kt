/*
 * Names the CorrectiveActions table; its columns come from TextModelCompanion.
 */
package com.elrilix.whitelabel.db

class CorrectiveActionTable {
    companion object: TextModelCompanion() {
        private var tableName = "CorrectiveActions"

        override val TABLE_NAME: String get() {
            return tableName
        }
    }
}
