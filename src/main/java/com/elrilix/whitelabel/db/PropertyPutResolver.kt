/*
 * Writes a model into one table as an upsert inside a transaction: performPut looks up rows with
 * the same where clause the update will use, then inserts when none match and updates otherwise.
 * mapToUpdateQuery picks that clause, from the updateMatch lambda if one was given or else from
 * the model's local or external id. mapToContentValues fills the shared columns from the model's
 * interfaces and then hands the values, with any existing row, to the transformer. In both
 * branches the row id is written back into DbModel instances.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.elrilix.whitelabel.extensions.long_
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.model.ActiveModel
import com.elrilix.whitelabel.model.DbModel
import com.elrilix.whitelabel.model.DeleteableModel
import com.elrilix.whitelabel.model.DirtyStateDbModel
import com.elrilix.whitelabel.model.ExternalDbModel
import com.elrilix.whitelabel.model.UpdatedAtModel
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import com.pushtorefresh.storio.sqlite.operations.put.PutResolver
import com.pushtorefresh.storio.sqlite.operations.put.PutResult
import com.pushtorefresh.storio.sqlite.queries.InsertQuery
import com.pushtorefresh.storio.sqlite.queries.Query
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery

class PropertyPutResolver<T, K: TableCompanion>(
        val table: K,
        val transformer: (contentValues: ContentValues, table: K, model: T, previousValue: Cursor?)-> Unit,
        val updateMatch: (UpdateQuery.CompleteBuilder.(T)->UpdateQuery.CompleteBuilder)? = null): PutResolver<T>() {

    // Updates the row matched by the update query if it exists, otherwise inserts the model
    override fun performPut(storIOSQLite: StorIOSQLite, model: T): PutResult {
        // The update query is built first because its table, where clause and arguments also drive
        // the lookup below, so the row found is the one the update will hit.
        val updateQuery = mapToUpdateQuery(model)
        return storIOSQLite.lowLevel().let { lowLevel ->


            var insertedId: Long
            var numberOfRowsUpdated: Int
            // The lookup and the write share one transaction, so a failure in either leaves the
            // table untouched.
            lowLevel.beginTransaction()
            try {
                val result = lowLevel.query(Query.builder().table(updateQuery.table()).where(updateQuery.where()).whereArgs(updateQuery.whereArgs()).build()).use { cursor ->
                    if (cursor.count == 0) {
                        var insertQuery = InsertQuery.builder().table(table.TABLE_NAME).build()
                        insertedId = try {
                            // On insert the transformer gets a null previous row, since nothing
                            // matched.
                            lowLevel.insertWithOnConflict(insertQuery, mapToContentValues(model, null), SQLiteDatabase.CONFLICT_REPLACE)
                        } catch (exception: Exception) {
                            // Reached only when the replace insert throws; the same values are
                            // retried, this time ignoring a conflicting row instead of replacing
                            // it.
                            lowLevel.insertWithOnConflict(insertQuery, mapToContentValues(model, null), SQLiteDatabase.CONFLICT_IGNORE)
                        }
                        if (model is DbModel) {
                            // Writes the new row id back so the caller's object points at the
                            // stored row.
                            model._id = insertedId
                        }
                        PutResult.newInsertResult(insertedId, insertQuery.table())
                    } else {
                        // Only the first matching row is read: it is the previous value given to
                        // the transformer and the source of the _id copied onto the model, while
                        // the update itself applies to every row the where clause matches.
                        cursor.moveToFirst()
                        numberOfRowsUpdated = lowLevel.update(updateQuery, mapToContentValues(model, cursor))
                        if (model is DbModel) {
                            model._id = cursor.long_(CommonColumns._ID)
                        }
                        PutResult.newUpdateResult(numberOfRowsUpdated, updateQuery.table())
                    }
                }
                // Marks the transaction for commit; endTransaction in the finally block commits
                // it, or rolls back if an exception skipped this line.
                lowLevel.setTransactionSuccessful()
                result
            } finally {
                lowLevel.endTransaction()
            }
        }
    }

    fun mapToUpdateQuery(model: T): UpdateQuery {
        val builder = UpdateQuery.builder().table(table.TABLE_NAME)
        // A caller-supplied match wins and skips the id checks below, so a model that is not a
        // DbModel can only be put this way.
        if(updateMatch != null) return updateMatch.invoke(builder, model).build()

        if(model !is DbModel) throw RuntimeException("Invalid model to update: $model")
        // The local _id is preferred and the external id is used only when _id is null, e.g. a
        // model with _id null and id 42 matches EXTERNAL_ID = 42.
        return when {
            model._id != null -> builder.where("${CommonColumns._ID} = ?").whereArgs(model._id).build()
            model is ExternalDbModel && model.id != null -> builder.where("${CommonColumns.EXTERNAL_ID} = ?").whereArgs(model.id).build()
            else -> builder.where("${CommonColumns._ID} = ?").whereArgs(model._id).build()
        }

    }

    fun mapToContentValues(model: T, previousValue: Cursor?): ContentValues {
        // A model can implement several of these interfaces, so each check is a separate when and
        // every matching one adds its column.
        return ContentValues().apply {
            when (model) {
                is DbModel -> {
                    // Ids are added only when non-null, so a null id leaves the column out of the
                    // values rather than writing null.
                    model._id?.let {
                        put(CommonColumns._ID, it)
                    }
                }
            }
            when (model) {
                is ExternalDbModel -> {
                    model.id?.let {
                        put(CommonColumns.EXTERNAL_ID, model.id)
                    }
                }
            }

            when(model) {
                is DirtyStateDbModel -> {
                    put(CommonColumns.DIRTY_AT, model.dirtyAt)
                }
            }

            when(model) {
                is ActiveModel -> {
                    put(CommonColumns.ACTIVE, model.isActive)
                }
            }

            when(model) {
                is UpdatedAtModel -> {
                    // A null updatedAt is left out, so an update keeps the stored timestamp.
                    model.updatedAt?.let{ put(CommonColumns.UPDATED_AT, model.updatedAt!!) }
                }
            }

            when(model) {
                is DeleteableModel -> {
                    put(CommonColumns.DELETED, model.isDeleted)
                }
            }

            // The transformer runs last, so it can add table-specific columns and overwrite any
            // common value set above.
            transformer.invoke(this, table, model, previousValue)
        }
    }
}
