/*
 * Flattens an Observation into ContentValues for one ObservationTable row, and
 * ObjectMappingCompanionOBSERVATIONClosure2 reads such a row back. Nested values are split into
 * plain columns, so the project and the category each become an id column and a name column. The
 * user and the metadata go through putJson.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.Observation

internal object ObjectMappingCompanionOBSERVATIONClosure : (ContentValues, ObservationTable.Companion, Observation, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: ObservationTable.Companion, model: Observation, cursor: Cursor?) {
        values.putJson(table.USER, model.user)
        // The project is stored as its id and name only, which is all the reader needs to rebuild
        // a MinimalProject.
        values.put(table.PROJECT_ID, model.project.id)
        values.put(table.PROJECT_NAME, model.project.name)

        values.put(table.CREATED_DATE, model.createdAt)
        values.put(table.CATEGORY_ID, model.category.id)
        values.put(table.CATEGORY_NAME, model.category.name)

        values.put(table.CLIENT_OBJECT_KEY, model.clientObjectKey)
        values.put(table.TEMPORARY, model.temporary)
        values.put(table.IS_DELETED, model.deleted)
        values.put(table.SYNCHRONIZED, model.synchronised)

        values.put(table.LAT, model.lat)
        values.put(table.LNG, model.lng)
        values.put(table.LOCATION_ACCURACY, model.locationRadius)
        values.put(table.LOCATION_AGE, model.locationAge)

        // The questions column is left out when null, so an update keeps whatever the row already
        // holds there.
        if (model.questions != null) {
            values.put(table.QUESTION_IDS, model.questions)
        }

        values.putJson(table.METADATA, model.metadata)
    }
}
