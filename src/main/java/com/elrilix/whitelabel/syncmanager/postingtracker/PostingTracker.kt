/*
 * Tracks, per table, which models are currently marked as posting. A map built once from the table
 * list holds a concurrent set of PostTrack entries for each table name, matched to a model when
 * localId equals the model's _id. Callers claim a batch with addPosting(list), check with
 * isPosting and release with removePosting. An entry that already exists is updated with a new
 * lastSyncTime rather than duplicated.
 */
package com.elrilix.whitelabel.syncmanager.postingtracker

import android.util.Log
import com.elrilix.whitelabel.db.TableCompanion
import com.elrilix.whitelabel.model.DbModel
import java.util.concurrent.ConcurrentSkipListSet

class PostingTracker constructor(tables: List<TableCompanion>) {
    /**
     * Keys are fixed at construction and only the sets change later, so a table not passed in
     * never gets an entry.
     */
    private val map = hashMapOf<String, MutableSet<PostTrack>>().apply {
        tables.forEach {
            this[it.TABLE_NAME] = ConcurrentSkipListSet()
        }
    }

    /**
     * getValue throws NoSuchElementException for a table that was not in the constructor list.
     */
    operator fun get(table: TableCompanion) =
        map.getValue(table.TABLE_NAME)

    fun <T : DbModel> isPosting(model: T, table: TableCompanion): Boolean {
        getItem(model, table)?.run {
            // An entry that exists but is not active counts as not posting.
            return this.isActivePosting().apply {
                log("isPosting : $this $model")
            }
        }
        log("isPosting : false $model")
        return false
    }

    fun <T : DbModel> removePosting(model: T, table: TableCompanion) {
        removeItem(model, table)
    }

    /**
     * Check-then-add runs under the tracker's lock, so two concurrent batch calls cannot both get
     * back the same model; the result lists only models that were not already posting.
     */
    @Synchronized
    fun <T : DbModel> addPosting(models: List<T>, table: TableCompanion): List<T> {
        return models.filter { !isPosting(it, table) }.apply {
            forEach { addPosting(it, table) }
        }
    }

    fun <T : DbModel> addPosting(model: T, table: TableCompanion) {
        getItem(model, table)?.run {
            lastSyncTime = System.currentTimeMillis()
            log("update last sync time : $lastSyncTime $model")
        } ?: run {
            addItem(model, table)
        }
    }

    private fun <T : DbModel> addItem(model: T, table: TableCompanion) {
        // A model with a null _id throws here.
        PostTrack(table.TABLE_NAME, model._id!!).also { newPost ->
            log("addItem : $newPost, model: $model")
            get(table).add(newPost)
            logTableInfo(table)
        }
    }

    private fun <T : DbModel> removeItem(model: T, table: TableCompanion) {
        getItem(model, table)?.also {
            get(table).apply {
                log("removeItem : $model")
                remove(it)
                logTableInfo(table)
            }
        }
    }

    private fun <T : DbModel> getItem(model: T, table: TableCompanion): PostTrack? {
        return get(table).find { it.localId == model._id }.apply {
            log("getItem item $this model: $model")
        }
    }

    private fun logTableInfo(table: TableCompanion) {
        log("logTableInfo : ${table.TABLE_NAME}")
        map.getValue(table.TABLE_NAME).forEach {
            log("item - - -> $it")
        }
    }

    private fun log(message: String) {
        if (ENABLE_LOGGING) Log.d(KEY_TAG, message)
    }

    companion object {
        const val KEY_TAG = "PostingTracker"

        /**
         * While this is false, every log call does nothing.
         */
        const val ENABLE_LOGGING = false
    }
}
