/*
 * Writes an InAssignee2Answer into ContentValues: model.user goes into the ASSIGNEE_ID column,
 * which the reader maps back to user, next to the local and remote answer ids, the creation date
 * and the metadata map serialized as JSON.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.InAssignee2Answer

internal object ObjectMappingCompanionINASSIGNEEANSWERClosure : (ContentValues, InAssignee2AnswerTable.Companion, InAssignee2Answer, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: InAssignee2AnswerTable.Companion, model: InAssignee2Answer, cursor: Cursor?) {
        values.put(table.ASSIGNEE_ID, model.user)
        values.put(table.LOCAL_ANSWER_ID, model.localAnswerId)
        values.put(table.ANSWER_ID, model.answerId)
        values.put(table.CREATED_DATE, model.createdAt)

        values.putJson(table.METADATA, model.metadata)
    }
}
