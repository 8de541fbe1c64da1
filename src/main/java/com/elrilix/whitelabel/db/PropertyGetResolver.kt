/*
 * Adapts StorIO reads by passing each cursor row, the table companion and the row's _ID to a
 * caller-supplied transformer.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor

import com.elrilix.whitelabel.extensions.longOrNull
import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver

class PropertyGetResolver<T, K: TableCompanion>(val table: K, val transformer: (K, Cursor, Long?) -> T) : DefaultGetResolver<T>() {
    /**
     * The id is read with longOrNull before the transformer runs.
     */
    override fun mapFromCursor(cursor: Cursor): T = transformer(table, cursor, cursor.longOrNull(CommonColumns._ID))
}
