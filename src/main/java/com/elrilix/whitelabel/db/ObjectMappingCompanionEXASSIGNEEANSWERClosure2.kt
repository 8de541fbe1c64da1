/*
 * Rebuilds an ExAssignee2Answer from the current Cursor row and reads back the columns that
 * ObjectMappingCompanionEXASSIGNEEANSWERClosure writes. The caller's local row id becomes _id,
 * while id, dirtyAt and isDeleted come from shared cursor helpers rather than from this table's
 * own columns. The cursor must already be positioned on a row.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.booleanOrNull
import com.elrilix.whitelabel.extensions.iso8601
import com.elrilix.whitelabel.extensions.jsonOrNull
import com.elrilix.whitelabel.extensions.longOrNull
import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.MetaInfo
import com.google.gson.reflect.TypeToken

internal object ObjectMappingCompanionEXASSIGNEEANSWERClosure2 : (ExAssignee2AnswerTable.Companion, Cursor, Long?) -> ExAssignee2Answer {

    override fun invoke(
        table: ExAssignee2AnswerTable.Companion,
        cursor: Cursor,
        id: Long?
    ): ExAssignee2Answer =
        ExAssignee2Answer(
            _id = id,
            id = cursor.externalId(),
            dirtyAt = cursor.dirty(),
            createdAt = cursor.iso8601(table.CREATED_DATE)!!,
            isDeleted = cursor.deleted(),
            localAnswerId = cursor.longOrNull(table.LOCAL_ANSWER_ID),
            answerId = cursor.longOrNull(table.ANSWER_ID),
            localUserId = cursor.longOrNull(table.LOCAL_EXTERNAL_CONTACT),
            userId = cursor.longOrNull(table.EXTERNAL_CONTACT),
            isResponded = cursor.booleanOrNull(table.RESPONDED),
            metadata = cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, object : TypeToken<Map<String, MetaInfo>>() {}.type)
                ?: LinkedHashMap()
        )
}
