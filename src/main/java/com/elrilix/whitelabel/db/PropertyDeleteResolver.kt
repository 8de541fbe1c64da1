/*
 * Builds StorIO delete queries that remove one row, matched on _ID, from the table named at
 * construction.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.DbModel
import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery

class PropertyDeleteResolver<T>(val tableName: String) : DefaultDeleteResolver<T>() {
    /**
     * The model is cast to DbModel, so a non-DbModel type throws ClassCastException here.
     */
    override fun mapToDeleteQuery(model: T): DeleteQuery =
            DeleteQuery
                    .builder()
                    .table(tableName)
                    .where("${CommonColumns._ID} = ?")
                    .whereArgs((model as DbModel)._id)
                    .build()
}
