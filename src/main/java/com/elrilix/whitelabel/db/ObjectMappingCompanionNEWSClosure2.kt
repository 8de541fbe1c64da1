/*
 * Rebuilds a SafetyTopic from a news table row, reversing ObjectMappingCompanionNEWSClosure. A
 * stored image or video URL becomes a one-element list, and the date columns become DateOnlyDate
 * values.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.boolean_
import com.elrilix.whitelabel.extensions.long_
import com.elrilix.whitelabel.extensions.longOrNull
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.extensions.stringOrNull
import com.elrilix.whitelabel.model.DateOnlyDate
import com.elrilix.whitelabel.model.NewsImage
import com.elrilix.whitelabel.model.NewsVideo
import com.elrilix.whitelabel.model.SafetyTopic

internal object ObjectMappingCompanionNEWSClosure2 :
    (NewsTable.Companion, Cursor, Long?) -> SafetyTopic {
    /**
     * The externalId result is forced non-null with !!, so a row without one throws
     * NullPointerException. END_DATE is checked with longOrNull first and stays null when absent,
     * while START_DATE is read directly with long_. A null IMAGE_URL or VIDEO_URL gives a null
     * list, not an empty one. VIEWED, TITLE, DESCRIPTION and CLIENT_OBJECT_KEY are read without
     * null fallbacks.
     */
    override fun invoke(
        table: NewsTable.Companion,
        cursor: Cursor,
        id: Long?
    ) = SafetyTopic(
        id,
        cursor.externalId()!!,
        isActive = cursor.active(),
        title = cursor.string(table.TITLE),
        description = cursor.string(table.DESCRIPTION),
        images = cursor.stringOrNull(table.IMAGE_URL)?.let { listOf(
            NewsImage(
                it
            )
        ) },
        videos = cursor.stringOrNull(table.VIDEO_URL)?.let { listOf(
            NewsVideo(
                it
            )
        ) },
        startDate = DateOnlyDate(cursor.long_(table.START_DATE)),
        endDate = if (cursor.longOrNull(table.END_DATE) == null) null else DateOnlyDate(cursor.long_(table.END_DATE)),
        viewed = cursor.boolean_(table.VIEWED),
        clientId = cursor.longOrNull(table.CLIENT_ID),
        clientObjectKey = cursor.string(table.CLIENT_OBJECT_KEY)
    )
}
