/*
 * Bundles one table's put, get and delete resolvers into a StorIO type mapping, keeping the put
 * resolver as a property.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery

class PutReferenceSQLiteTypeMapping<T, K: TableCompanion>(
        table: K,
        val putResolver: PropertyPutResolver<T, K>,
        getResolver: PropertyGetResolver<T, K>): SQLiteTypeMapping<T>(putResolver, getResolver, PropertyDeleteResolver(table.TABLE_NAME)) {

    /**
     * Builds the put and get resolvers from plain transformer lambdas for the same table; the
     * delete resolver is always made from the table name.
     */
    constructor(
            table: K,
            putTransformer: (ContentValues, K, T, Cursor?)-> Unit,
            getTransformer: (K, Cursor, Long?)->T,
            updateMatch: (UpdateQuery.CompleteBuilder.(T)->UpdateQuery.CompleteBuilder)? = null)
            : this(table, PropertyPutResolver(table, putTransformer, updateMatch), PropertyGetResolver(table, getTransformer))
}
