/*
 * Keeps one DirtyTrack per table name so sync code can record how many rows await upload and
 * whether a fetch is needed. Every table must be passed to the constructor, because lookups use
 * getValue and an unknown name throws NoSuchElementException. Setters and the total run under a
 * lock on the map.
 */
package com.elrilix.whitelabel.syncmanager.dirtytracker

import android.util.Log
import com.elrilix.whitelabel.db.TableCompanion

class DirtyTracker constructor(tables: List<TableCompanion>) {
    private val map = hashMapOf<String, DirtyTrack>().apply {
        tables.forEach {
            this[it.TABLE_NAME] = DirtyTrack(it.TABLE_NAME, 0)
        }
    }

    fun logData() {
        map.keys.forEach {
            Log.d(KEY_TAG, "key: $it has: ${map[it]}")
        }
    }

    fun hasDirty(table: TableCompanion) = hasDirty(table.TABLE_NAME)
    /**
     * True only when the count is above zero, so a negative count reads as clean.
     */
    fun hasDirty(tableName: String) = get(tableName)!!.count > 0
    private fun get(table: TableCompanion) = get(table.TABLE_NAME)
    private fun get(table: String) = map.getValue(table)!!

    fun setCount(count: Int, table: TableCompanion) = setCount(count, table.TABLE_NAME)
    fun setCount(count: Int, tableName: String) = synchronized(map) {
        get(tableName).count = count
    }

    fun setRequireFetch(fetch: Boolean, table: TableCompanion) =
        setRequireFetch(fetch, table.TABLE_NAME)

    fun setRequireFetch(fetch: Boolean, tableName: String) = synchronized(map) {
        get(tableName).requireFetch = fetch
    }

    fun requireFetch(table: TableCompanion) = requireFetch(table.TABLE_NAME)
    fun requireFetch(tableName: String) = get(tableName).requireFetch

    /**
     * Adds every table's count, so counts of 3, 0 and 2 give 5.
     */
    fun getAllDirtyCount() = synchronized(map) {
        var sum = 0
        map.keys.forEach {
            sum += map[it]!!.count
        }
        return@synchronized sum
    }

    companion object {
        const val KEY_TAG = "DirtyTracker"
    }
}
