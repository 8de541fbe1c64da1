/*
 * Copies an Issue into ContentValues for its table, storing externalAnswerId under the ANSWER_ID
 * column together with the created and resolved times.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.model.Issue

internal object ObjectMappingCompanionISSUEClosure : (ContentValues, IssueTable.Companion, Issue, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: IssueTable.Companion, model: Issue, cursor: Cursor?) {
        values.put(table.ANSWER_ID, model.externalAnswerId)
        values.put(table.CREATED_AT, model.createdAt)
        values.put(table.RESOLVED_AT, model.resolvedAt)
    }
}
