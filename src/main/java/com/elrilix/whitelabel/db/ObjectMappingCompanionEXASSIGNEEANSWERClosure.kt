/*
 * Writes an ExAssignee2Answer's fields into ContentValues keyed by ExAssignee2AnswerTable column
 * names, and the cursor argument is never read. Nullable model values go straight to the put
 * extension, while the metadata map is stored as JSON text through putJson.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.ExAssignee2Answer

internal object ObjectMappingCompanionEXASSIGNEEANSWERClosure : (ContentValues, ExAssignee2AnswerTable.Companion, ExAssignee2Answer, Cursor?) -> Unit {

    override fun invoke(
        contentValues: ContentValues,
        table: ExAssignee2AnswerTable.Companion,
        model: ExAssignee2Answer,
        cursor: Cursor?
    ) {
        contentValues.put(table.CREATED_DATE, model.createdAt)
        contentValues.put(table.LOCAL_ANSWER_ID, model.localAnswerId)
        contentValues.put(table.ANSWER_ID, model.answerId)
        contentValues.put(table.LOCAL_EXTERNAL_CONTACT, model.localUserId)
        contentValues.put(table.EXTERNAL_CONTACT, model.userId)
        // A null isResponded is stored as 0, the same as false, so the column cannot tell an
        // unknown answer from a negative one.
        contentValues.put(table.RESPONDED, if (model.isResponded == true) 1L else 0L)
        contentValues.putJson(table.METADATA, model.metadata)
    }
}
