package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.ToolboxTalk

/**
 * Copies the content of a [ToolboxTalk] model into a [ContentValues].
 *
 * @property contentValues The instance of ContentValues to copy data into.
 * @property columns The columns to copy the data into.
 * @property data The data to copy into [contentValues].
 * @property previousContentValues Not used by this writer.
 */
internal object ObjectMappingCompanionTOOLBOXTALKClosure :
    (ContentValues, ToolboxTalkTable.Companion, ToolboxTalk, Cursor?) -> Unit {
    override fun invoke(
        contentValues: ContentValues,
        columns: ToolboxTalkTable.Companion,
        data: ToolboxTalk,
        previousContentValues: Cursor?
    ) {
        with(contentValues) {
            // Every field is put unconditionally, unlike the note writer, so nullable fields such
            // as endDate and lat are passed to put as they are. The reader throws when
            // CREATED_DATE or START_DATE is missing.
            put(columns.CREATED_DATE, data.createdAt)
            put(columns.START_DATE, data.startDate)
            put(columns.END_DATE, data.endDate)
            put(columns.CLIENT_OBJECT_KEY, data.clientObjectKey)
            put(columns.PROJECT_ID, data.externalProjectId)
            put(columns.TOPIC_ID, data.externalTopicId)
            put(columns.USER_ID, data.externalUserId)
            // The reader treats a null SYNCHRONIZED column as true.
            put(columns.SYNCHRONIZED, data.synchronised)
            put(columns.LAT, data.lat)
            put(columns.LNG, data.lng)
            put(columns.LOCATION_ACCURACY, data.locationRadius)
            put(columns.LOCATION_AGE, data.locationAge)
            put(columns.TEMPORARY, data.temporary)
            putJson(columns.METADATA, data.metadata)
        }
    }
}
