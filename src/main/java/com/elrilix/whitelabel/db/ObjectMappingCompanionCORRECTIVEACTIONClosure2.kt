/*
 * Turns the cursor's current row into a CorrectiveAction, reading the columns named on
 * CorrectiveActionTable.Companion and taking the row id from the caller.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.*
import com.elrilix.whitelabel.model.Author
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.model.ExternalContact
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.MetaInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Being a function object, it fits any parameter typed (CorrectiveActionTable.Companion, Cursor,
 * Long?) -> CorrectiveAction.
 */
internal object ObjectMappingCompanionCORRECTIVEACTIONClosure2 :
        (CorrectiveActionTable.Companion, Cursor, Long?) -> CorrectiveAction {
    override fun invoke(table: CorrectiveActionTable.Companion, cursor: Cursor, id: Long?): CorrectiveAction {
        // Each JSON column is null-checked before Gson parses it, so a missing contact or user
        // gives null. Long timestamps are wrapped in ISO8601Date, and a null metadata result falls
        // back to an empty mutable map.
        return CorrectiveAction(id,
                cursor.externalId(),
                cursor.dirty(),
                cursor.booleanOrNull(table.IS_VISIBLE),
                if (cursor.isNull(table.EXTERNAL_CONTACT)) null
                else Gson().fromJson(
                    cursor.string(table.EXTERNAL_CONTACT),
                    ExternalContact::class.java
                ),
                if (cursor.isNull(table.USER)) null
                else Gson().fromJson(cursor.string(table.USER), Author::class.java),
                cursor.longOrNull(table.ANSWER_ID),
                cursor.longOrNull(table.EXTERNAL_ANSWER_ID),
                cursor.deleted(),
                cursor.longOrNull(table.UPDATED_AT)?.let(::ISO8601Date),
                cursor.longOrNull(table.CREATED_AT)?.let(::ISO8601Date),
                cursor.string(table.TEXT),
                cursor.jsonOrNull<Map<String, MetaInfo>>(
                    table.METADATA,
                    object : TypeToken<Map<String, MetaInfo>>() {}.type
                ) ?: mutableMapOf())
    }
}
