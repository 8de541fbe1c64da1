/*
 * Builds an Issue from the current cursor row, using the caller's row id and turning the stored
 * long timestamps into ISO8601Date values.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.long_
import com.elrilix.whitelabel.extensions.longOrNull
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Issue

internal object ObjectMappingCompanionISSUEClosure2 :
    (IssueTable.Companion, Cursor, Long?) -> Issue {
    /**
     * CREATED_AT is read with long_ and always wrapped in a date, while a null RESOLVED_AT stays
     * null, so an unresolved issue keeps resolvedAt empty.
     */
    override fun invoke(
        table: IssueTable.Companion,
        cursor: Cursor,
        id: Long?
    ) = Issue(
        id,
        cursor.externalId(),
        cursor.updatedAt(),
        externalAnswerId = cursor.long_(table.ANSWER_ID),
        createdAt = ISO8601Date(cursor.long_(table.CREATED_AT)),
        resolvedAt = cursor.longOrNull(table.RESOLVED_AT)?.let { ISO8601Date(it) }
    )
}
