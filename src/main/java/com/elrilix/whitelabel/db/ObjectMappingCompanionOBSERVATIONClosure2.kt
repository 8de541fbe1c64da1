/*
 * Rebuilds an Observation from the current cursor row, the reverse of
 * ObjectMappingCompanionOBSERVATIONClosure. Each column is read by name through the table
 * companion. Nullable columns are given fixed defaults here, and the JSON columns are parsed with
 * Gson. The id comes from the caller, while externalId, dirty and updatedAt come from shared
 * cursor helpers.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.boolean_
import com.elrilix.whitelabel.extensions.doubleOrNull
import com.elrilix.whitelabel.extensions.isNull
import com.elrilix.whitelabel.extensions.jsonOrNull
import com.elrilix.whitelabel.extensions.long_
import com.elrilix.whitelabel.extensions.longList
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.model.Author
import com.elrilix.whitelabel.model.Category
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.MetaInfo
import com.elrilix.whitelabel.model.MinimalProject
import com.elrilix.whitelabel.model.Observation
import com.google.gson.Gson

internal object ObjectMappingCompanionOBSERVATIONClosure2 : (ObservationTable.Companion, Cursor, Long?) -> Observation {
    override fun invoke(table: ObservationTable.Companion, cursor: Cursor, id: Long?): Observation {
        val externalId = cursor.externalId()
        val dirty = cursor.dirty()

        // A NULL user column gives no author, and any other value is parsed as Author JSON with a
        // new Gson instance.
        val author: Author? =
            if (cursor.isNull(table.USER)) null
            else Gson().fromJson(cursor.string(table.USER), Author::class.java)

        // The creation time is stored as a long and wrapped in ISO8601Date.
        val createdAt = ISO8601Date(cursor.long_(table.CREATED_DATE))
        val updatedAt = cursor.updatedAt()
        val project = MinimalProject(
            cursor.long_(table.PROJECT_ID),
            cursor.string(table.PROJECT_NAME)
        )

        // Only the category id and name are stored, so the other Category arguments are filled
        // with fixed values.
        val category = Category(null, cursor.long_(table.CATEGORY_ID), true, null, cursor.string(table.CATEGORY_NAME))
        val clientKey = cursor.string(table.CLIENT_OBJECT_KEY)
        // Rows without a sync flag count as synchronised
        val synchronized =
            if (cursor.isNull(table.SYNCHRONIZED)) true
            else cursor.boolean_(table.SYNCHRONIZED)

        val lat = cursor.doubleOrNull(table.LAT)
        val lng = cursor.doubleOrNull(table.LNG)
        val locationRadius = cursor.doubleOrNull(table.LOCATION_ACCURACY)
        val locationAge = cursor.doubleOrNull(table.LOCATION_AGE)
        val questionIds = cursor.longList(table.QUESTION_IDS)

        val temporary = cursor.boolean_(table.TEMPORARY)
        // A NULL deleted flag is read as false, the opposite of the sync flag's default above.
        val deleted =
            if (cursor.isNull(table.IS_DELETED)) false
            else cursor.boolean_(table.IS_DELETED)

        // The metadata column is parsed with one token to test for null and then parsed again with
        // the other token. If it is empty, the result is a new empty mutable map.
        val metadata =
            if (cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, ObservationMetadataToken().type) != null) {
                cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, ObservationMetadataTokenCopy().type)!!
            } else mutableMapOf<String, MetaInfo>()

        return Observation(id, externalId, dirty, author, createdAt, updatedAt, project, category, clientKey, synchronized, lat, lng, locationRadius, locationAge, questionIds, temporary, deleted, metadata = metadata)
    }
}
