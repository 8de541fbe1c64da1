/*
 * Rebuilds a ToolboxTalk from the current Cursor row by reading the columns that
 * ObjectMappingCompanionTOOLBOXTALKClosure writes, along with the row's external id and its dirty,
 * deleted and update markers.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.boolean_
import com.elrilix.whitelabel.extensions.doubleOrNull
import com.elrilix.whitelabel.extensions.iso8601
import com.elrilix.whitelabel.extensions.isNull
import com.elrilix.whitelabel.extensions.jsonOrNull
import com.elrilix.whitelabel.extensions.long_
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.model.MetaInfo
import com.elrilix.whitelabel.model.ToolboxTalk

/**
 * Converts a [Cursor] into an instance of [ToolboxTalk].
 *
 * @property columns The columns to read.
 * @property cursor The data from the database.
 * @property id The value to use for [ToolboxTalk.localId].
 */
internal object ObjectMappingCompanionTOOLBOXTALKClosure2 : (ToolboxTalkTable.Companion, Cursor, Long?) -> ToolboxTalk {
    /**
     * The id argument becomes _id unchanged. CREATED_DATE and START_DATE are required, and a null
     * from iso8601 for either one throws NullPointerException, while END_DATE may stay null.
     */
    override fun invoke(columns: ToolboxTalkTable.Companion, cursor: Cursor, id: Long?): ToolboxTalk {
        // A SYNCHRONIZED column holding SQL NULL counts as synchronised; otherwise boolean_
        // decides the value. The four location columns come back as nullable doubles.
        return ToolboxTalk(
            _id = id,
            id = cursor.externalId(),
            dirtyAt = cursor.dirty(),
            isDeleted = cursor.deleted(),
            createdAt = cursor.iso8601(columns.CREATED_DATE) ?: throw NullPointerException(),
            updatedAt = cursor.updatedAt(),
            startDate = cursor.iso8601(columns.START_DATE) ?: throw NullPointerException(),
            endDate = cursor.iso8601(columns.END_DATE),
            clientObjectKey = cursor.string(columns.CLIENT_OBJECT_KEY),
            externalProjectId = cursor.long_(columns.PROJECT_ID),
            externalTopicId = cursor.long_(columns.TOPIC_ID),
            externalUserId = cursor.long_(columns.USER_ID),
            synchronised = if (cursor.isNull(columns.SYNCHRONIZED)) true else cursor.boolean_(columns.SYNCHRONIZED),
            lat = cursor.doubleOrNull(columns.LAT),
            lng = cursor.doubleOrNull(columns.LNG),
            locationRadius = cursor.doubleOrNull(columns.LOCATION_ACCURACY),
            locationAge = cursor.doubleOrNull(columns.LOCATION_AGE),
            temporary = cursor.boolean_(columns.TEMPORARY),
            metadata = if (cursor.jsonOrNull<Map<String, MetaInfo>>(
                    columns.METADATA,
                    ToolboxTalkMetaInfoTypeTokenFirst().type
                ) != null
            ) {
                // As for notes, the metadata JSON is read twice with two type tokens of the same
                // type. A null first read gives an empty mutable map, and a null second read
                // throws NullPointerException.
                cursor.jsonOrNull(
                    columns.METADATA,
                    ToolboxTalkMetaInfoTypeTokenSecond().type
                ) ?: throw NullPointerException()
            } else mutableMapOf()
        )
    }
}
