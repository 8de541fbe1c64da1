/*
 * Copies a CorrectiveAction into ContentValues for its table. The cursor argument is ignored.
 * Contact, author and metadata are stored as JSON text through putJson, while plain fields go in
 * with put.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.*
import com.elrilix.whitelabel.model.CorrectiveAction

internal object ObjectMappingCompanionCORRECTIVEACTIONClosure :
        (ContentValues, CorrectiveActionTable.Companion, CorrectiveAction, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: CorrectiveActionTable.Companion, model: CorrectiveAction, cursor: Cursor?) {
        values.putJson(table.EXTERNAL_CONTACT, model.externalContact)
            values.putJson(table.USER, model.author)
            values.put(table.IS_VISIBLE, model.isVisible)
            // The answer ids and timestamps are added only when non-null, so those keys are left
            // out of the values rather than written as explicit NULLs.
            if(model.answerId != null) {values.put(table.ANSWER_ID, model.answerId)}
            if(model.externalAnswerId != null) {values.put(table.EXTERNAL_ANSWER_ID, model.externalAnswerId)}
            values.put(table.TEXT, model.text)
            model.createdAt?.let {values.put(table.CREATED_AT, it)}
            model.updatedAt?.let {values.put(table.UPDATED_AT, it)}
            values.putJson(table.METADATA, model.metadata)
    }
}
