/*
 * Writes the owner, image id, name, deleted flag and metadata of a Signature into ContentValues,
 * and does not set the id or dirty columns.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.Signature

object ObjectMappingCompanionSIGNATUREClosure : (ContentValues, SignatureTable.Companion, Signature, Cursor?) -> Unit {
    override fun invoke(
        values: ContentValues,
        table: SignatureTable.Companion,
        signature: Signature,
        cursor: Cursor?
    ) {
        values.put(table.OWNER_ID, signature.ownerId)
        values.put(table.EXTERNAL_IMAGE_ID, signature.externalImageId)
        // The owner type is stored as its dbValue. The reader passes that column's string to
        // SignatureOwnerType.fromDbValue, so the two mappings must stay in step.
        values.put(table.OWNER_TYPE, signature.ownerType.dbValue)
        values.put(table.NAME, signature.name)
        values.put(table.IS_DELETED, signature.isDeleted)

        values.putJson(table.METADATA, signature.metadata)
    }
}
