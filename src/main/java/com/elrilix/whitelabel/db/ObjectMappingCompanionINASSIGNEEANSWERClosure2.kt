/*
 * Rebuilds an InAssignee2Answer from the current cursor row, mirroring the writer for the same
 * table: ASSIGNEE_ID comes back as user, and the assignee and both answer ids are read as nullable
 * longs.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.iso8601
import com.elrilix.whitelabel.extensions.jsonOrNull
import com.elrilix.whitelabel.extensions.longOrNull
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.elrilix.whitelabel.model.MetaInfo

internal object ObjectMappingCompanionINASSIGNEEANSWERClosure2 : (InAssignee2AnswerTable.Companion, Cursor, Long?) -> InAssignee2Answer {
    /**
     * createdAt is forced non-null, so a row whose CREATED_DATE gives null from iso8601 throws
     * here. Metadata follows the same two-token check as images and ends with an empty mutable map
     * when nothing is decoded.
     */
    override fun invoke(table: InAssignee2AnswerTable.Companion, cursor: Cursor, id: Long?): InAssignee2Answer = InAssignee2Answer(
        _id = id,
        id = cursor.externalId(),
        dirtyAt = cursor.dirty(),
        createdAt = cursor.iso8601(table.CREATED_DATE)!!,
        isDeleted = cursor.deleted(),
        user = cursor.longOrNull(table.ASSIGNEE_ID),
        localAnswerId = cursor.longOrNull(table.LOCAL_ANSWER_ID),
        answerId = cursor.longOrNull(table.ANSWER_ID),
        // Falls back to an empty map when no metadata is stored
        metadata = if (cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, InAssigneeAnswerMetadataTypeToken1().type!!) != null)
            cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, InAssigneeAnswerMetadataTypeToken2().type!!)!!
        else mutableMapOf()
    )
}
