/*
 * Names the Notes table on top of TextModelCompanion and adds a query that selects rows by a bound
 * owner id.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

class NoteTable {
    companion object : TextModelCompanion() {
        override val TABLE_NAME = "Notes"

        fun ownerQuery(ownerId: Long) = Query.builder()
                .table(SignatureTable.TABLE_NAME)
                .where(" ${SignatureTable.OWNER_ID} = ?")
                .whereArgs(ownerId)
                .build()
    }
}
