/*
 * Gives each table companion shared schema SQL and a set of StorIO queries built from the
 * subclass's TABLE_NAME and COLUMNS. Every query is a getter or function that builds a new Query
 * on each call. Because of this it reads the overridden values instead of capturing them during
 * construction. Single-id lookups bind the ids as arguments, while list lookups write the ids into
 * the WHERE text joined by commas. Two helpers return bare WHERE fragments for columns that store
 * comma-separated id lists.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

abstract class TableCompanion {

    abstract val TABLE_NAME: String
    abstract val COLUMNS: List<Column>

    /**
     * True when DIRTY_AT is an element of COLUMNS, checked by list membership.
     */
    val HAS_DIRTY_FIELD: Boolean
        get() = COLUMNS.contains(CommonColumns.DIRTY_AT)

    val CREATE_TABLE_QUERY: String
        get() {
            // The _ID column is placed here, ahead of COLUMNS. The other columns follow in COLUMNS
            // order, so the statement for SketchTable ends with "..., metadata TEXT);".
            var query = "CREATE TABLE IF NOT EXISTS " +
                    TABLE_NAME + " (" +
                    CommonColumns._ID.name + " " +
                    CommonColumns._ID.type

            for (column in COLUMNS) {
                query += ", ${column.name} ${column.type}"
            }

            query += ");"
            return query
        }

    val ALL_QUERY: Query
        get() = Query.builder()
                .table(TABLE_NAME)
                .build()

    val ACTIVE_QUERY: Query
        get() {
            // The deleted filter is added only when the table has a DELETED column. The ACTIVE = 1
            // condition is always required.
            val clause = if (COLUMNS.contains(CommonColumns.DELETED)) {
                "${CommonColumns.DELETED} = 0 AND "
            } else {
                ""
            }
            val where = clause.plus("${CommonColumns.ACTIVE} = 1")

            return Query.builder()
                    .table(TABLE_NAME)
                    .where(where)
                    .build()
        }

    /**
     * ACTIVE is bound as argument 1, while the ids are written into the text. A non-null sort
     * orders by that column's name with no direction, which SQL treats as ascending.
     */
    fun activeExternalIdsQuery(ids: List<Long>, sort: Column?) : Query {
        val deletedClause = if (COLUMNS.contains(CommonColumns.DELETED)) {
                "${CommonColumns.DELETED} = 0 AND "
            } else {
                ""
            }

        var builder = Query.builder()
                .table(TABLE_NAME)
                .where("$deletedClause${CommonColumns.ACTIVE} = ? AND ${CommonColumns.EXTERNAL_ID} IN (${ids.joinToString(",")})")
                .whereArgs(1)

        if (sort != null) {
            builder = builder.orderBy(sort.name)
        }

        return builder.build()
    }

    fun activeExternalIdsQuery(ids: List<Long>) = activeExternalIdsQuery(ids, null)

    /**
     * Uses DELETED without checking COLUMNS, so it only runs on tables that have that column.
     */
    val NOT_DELETED_QUERY: Query
        get() = Query.builder()
                .table(TABLE_NAME)
                .where("${CommonColumns.DELETED} = 0")
                .build()

    /**
     * Sorts by UPDATED_AT in descending order and keeps one row, which is the row with the largest
     * value.
     */
    val NEWEST_QUERY: Query
        get() = Query.builder()
                .table(TABLE_NAME)
                .orderBy("${CommonColumns.UPDATED_AT} DESC")
                .limit(1)
                .build()

    val DIRTY_QUERY: Query
        get() = Query.builder()
                .table(TABLE_NAME)
                .where("${CommonColumns.DIRTY_AT} IS NOT NULL AND ${CommonColumns.DIRTY_AT} > 0")
                .build()

    val DIRTY_NOT_DELETED_QUERY: Query
        get() = Query.builder()
                .table(TABLE_NAME)
                .where("${CommonColumns.DELETED} = 0 AND ${CommonColumns.DIRTY_AT} IS NOT NULL AND ${CommonColumns.DIRTY_AT} > 0")
                .build()

    fun idQuery(id: Long) = Query.builder()
            .table(TABLE_NAME)
            .where("${CommonColumns._ID} = ?")
            .whereArgs(id)
            .build()

    fun externalIdOptionalQuery(id: Long?) = Query.builder()
            .table(TABLE_NAME)
            .where("${CommonColumns.EXTERNAL_ID} = ?")
            .whereArgs(id)
            .build()

    fun externalIdQuery(id: Long) = Query.builder()
            .table(TABLE_NAME)
            .where("${CommonColumns.EXTERNAL_ID} = ?")
            .whereArgs(id)
            .build()

    fun idsQuery(ids: List<Long>) = Query.builder()
            .table(TABLE_NAME)
            .where("${CommonColumns._ID} IN (${ids.joinToString(",")})")
            .build()

    /**
     * Writes the local ids and the external ids into two IN lists joined by OR, so a row matches
     * if either list holds its id.
     */
    fun idsExternalIdsQuery(localIds: List<Long>, externalIds: List<Long>) = Query.builder()
            .table(TABLE_NAME)
            .where("${CommonColumns._ID} IN (${localIds.joinToString(",")}) OR ${CommonColumns.EXTERNAL_ID} IN (${externalIds.joinToString(",")})")
            .build()

    fun externalIdsQuery(ids: List<Long>) = externalIdsQuery(ids, null)

    /**
     * Works like activeExternalIdsQuery but without the active and deleted filters.
     */
    fun externalIdsQuery(ids: List<Long>, sort: Column?) : Query {
        var builder = Query.builder()
            .table(TABLE_NAME)
            .where("${CommonColumns.EXTERNAL_ID} IN (${ids.joinToString(",")})")

        if (sort != null) {
            builder = builder.orderBy(sort.name)
        }

        return builder.build()
    }

    fun idsOrExternalIdsQuery(ids: List<Long>, externalIds: List<Long>) = Query.builder()
            .table(TABLE_NAME)
            .where("${CommonColumns.EXTERNAL_ID} IN (${externalIds.joinToString(",")}) OR ${CommonColumns._ID} IN (${ids.joinToString(",")})")
            .build()

    fun idOrExternalIdQuery(id: Long, externalId: Long) = Query.builder()
            .table(TABLE_NAME)
            .where("${CommonColumns._ID} = ? OR ${CommonColumns.EXTERNAL_ID} = ?")
            .whereArgs(id, externalId)
            .build()

    /**
     * Uses the OR query when both ids are given and the local-id query when only id is given. If
     * both are null, externalId!! throws a NullPointerException.
     */
    fun idOrExternalIdQuery(id: Long?, externalId: Long?): Query {
        return if (id != null && externalId != null) {
            idOrExternalIdQuery(id, externalId)
        } else if (id != null) {
            idQuery(id)
        } else {
            externalIdQuery(externalId!!)
        }
    }

    // Matches rows whose column holds a comma-separated id list containing the id
    fun whereIdInList(column: Column, id: Long) =
        "($column LIKE '%,$id,%' OR $column LIKE '$id,%' OR $column LIKE '%,$id' OR $column = '$id')"

    // Matches rows whose column holds a comma-separated id list not containing the id
    fun whereIdNotInList(column: Column, id: Long) =
        "($column NOT LIKE '%,$id,%' AND $column NOT LIKE '$id,%' AND $column NOT LIKE '%,$id' AND $column != '$id')"
}
