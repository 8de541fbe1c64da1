/*
 * Writes a SafetyTopic into ContentValues for the news table. Only the first image URL and the
 * first video URL are kept.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.model.SafetyTopic

internal object ObjectMappingCompanionNEWSClosure :
    (ContentValues, NewsTable.Companion, SafetyTopic, Cursor?) -> Unit {
    /**
     * A non-null cursor means the row already exists. In that case a model with viewed false
     * leaves VIEWED out, so the stored flag survives: if the stored value is true and the incoming
     * one is false, the row stays true.
     */
    override fun invoke(
        values: ContentValues,
        table: NewsTable.Companion,
        model: SafetyTopic,
        cursor: Cursor?
    ) {
        values.put(table.TITLE, model.title)
        values.put(table.DESCRIPTION, model.description)
        // If images or videos is null or empty, firstOrNull gives null, and put receives a null
        // URL. Any entries after the first are dropped.
        values.put(table.IMAGE_URL, model.images?.firstOrNull()?.url)
        values.put(table.VIDEO_URL, model.videos?.firstOrNull()?.url)
        values.put(table.START_DATE, model.startDate)
        values.put(table.END_DATE, model.endDate)
        values.put(table.CLIENT_ID, model.clientId)
        values.put(table.CLIENT_OBJECT_KEY, model.clientObjectKey)

        // VIEWED is written only when set, or when there is no existing row
        if (model.viewed || cursor == null) values.put(table.VIEWED, model.viewed)
    }
}
