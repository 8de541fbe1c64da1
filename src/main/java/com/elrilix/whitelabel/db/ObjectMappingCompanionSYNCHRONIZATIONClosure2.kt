/*
 * Rebuilds a Synchronization from the current Cursor row by reading the same columns that
 * ObjectMappingCompanionSYNCHRONIZATIONClosure writes, and returns the model with the id the
 * caller passed in.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.long_
import com.elrilix.whitelabel.extensions.longOrNull
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.extensions.stringOrNull
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.model.SynchronizationType

/**
 * Converts a [Cursor] into an instance of [Synchronization].
 *
 * @property columns The columns to read.
 * @property cursor The data from the database.
 * @property id The value to use for [Synchronization.id].
 */
internal object ObjectMappingCompanionSYNCHRONIZATIONClosure2 :
    (SynchronizationTable.Companion, Cursor, Long?) -> Synchronization {
    /**
     * The id argument is copied to _id unchanged, so a null id stays null, and the cursor must
     * already be on the row to read.
     */
    override fun invoke(columns: SynchronizationTable.Companion, cursor: Cursor, id: Long?): Synchronization {
        // A TYPE that maps to no SynchronizationType throws NullPointerException, but a null
        // ownerType is kept; STATUS is true for any value above zero, so the writer's 1 reads back
        // as true and 0 as false.
        return Synchronization(
            _id = id,
            type = cursor.string(columns.TYPE).let { SynchronizationType.fromDbValue(it) }
                ?: throw NullPointerException(),
            dirtyAt = cursor.dirty(),
            localId = cursor.long_(columns.LOCAL_ID),
            externalId = cursor.externalId(),
            ownerType = cursor.stringOrNull(columns.OWNER_TYPE)
                .let { SynchronizationType.fromDbValue(it) },
            ownerId = cursor.longOrNull(columns.OWNER_ID),
            exOwnerId = cursor.longOrNull(columns.EXTERNAL_OWNER_ID),
            name = cursor.stringOrNull(columns.NAME),
            isDataSynchronizedWithServer = cursor.long_(columns.STATUS) > 0,
            time = cursor.long_(columns.SYNCH_TIME)
        )
    }
}
