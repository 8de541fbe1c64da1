package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.synchelper.model.Synchronization

/**
 * Copies the content of a [Synchronization] model into a [ContentValues].
 *
 * @property contentValues The instance of ContentValues to copy data into.
 * @property columns The columns to copy the data into.
 * @property data The data to copy into [contentValues].
 * @property previousContentValues Not used by this writer.
 */
internal object ObjectMappingCompanionSYNCHRONIZATIONClosure :
    (ContentValues, SynchronizationTable.Companion, Synchronization, Cursor?) -> Unit {
    /**
     * Nullable model fields are passed to put as they are, so a missing type, owner or name
     * reaches the column as null.
     */
    override fun invoke(
        contentValues: ContentValues,
        columns: SynchronizationTable.Companion,
        data: Synchronization,
        previousContentValues: Cursor?
    ) {
        contentValues.put(columns.TYPE, data.type?.dbValue)
        contentValues.put(columns.LOCAL_ID, data.localId)
        // The external id goes into the column from CommonColumns, not from the table's own
        // columns.
        contentValues.put(CommonColumns.EXTERNAL_ID, data.externalId)
        contentValues.put(columns.OWNER_TYPE, data.ownerType?.dbValue)
        contentValues.put(columns.OWNER_ID, data.ownerId)
        contentValues.put(columns.EXTERNAL_OWNER_ID, data.exOwnerId)
        contentValues.put(columns.NAME, data.name)
        // Stored as 1 or 0. The reader counts any value above zero as synchronized, so both sides
        // must keep this encoding.
        contentValues.put(columns.STATUS, if (data.isDataSynchronizedWithServer) 1L else 0L)
        contentValues.put(columns.SYNCH_TIME, data.time)
    }
}
