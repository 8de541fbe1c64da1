/*
 * Extension functions that move values between SQLite rows and `Column` objects by the column's
 * name, plus shortcuts for StorIO put, get and delete calls. Cursor readers ending in OrNull catch
 * any exception and return null, and the plain readers force a non-null result with !!.
 * ContentValues writers store dates as epoch milliseconds, long lists as comma-joined text and
 * objects as Gson JSON, which `iso8601`, `longList` and `json` read back. The StorIO helpers
 * either run a prepared operation as a blocking call or return an Rx observable, and most of those
 * observables print the stack trace of any error.
 */
package com.elrilix.whitelabel.extensions

import android.content.ContentValues
import android.database.Cursor

import com.elrilix.whitelabel.db.Column
import com.elrilix.whitelabel.model.ISO8601Date
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import com.pushtorefresh.storio.sqlite.operations.delete.DeleteResult
import com.pushtorefresh.storio.sqlite.operations.delete.DeleteResults
import com.pushtorefresh.storio.sqlite.operations.delete.PreparedDelete
import com.pushtorefresh.storio.sqlite.operations.delete.PreparedDeleteObject
import com.pushtorefresh.storio.sqlite.operations.get.PreparedGet
import com.pushtorefresh.storio.sqlite.operations.get.PreparedGetObject
import com.pushtorefresh.storio.sqlite.operations.put.PreparedPut
import com.pushtorefresh.storio.sqlite.operations.put.PreparedPutObject
import com.pushtorefresh.storio.sqlite.operations.put.PutResult
import com.pushtorefresh.storio.sqlite.operations.put.PutResults
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery
import com.pushtorefresh.storio.sqlite.queries.Query

import java.lang.reflect.Type
import java.util.Date

import rx.Observable
import rx.lang.kotlin.onError

fun Cursor.isNull(column: Column): Boolean {
    return isNull(column.name)
}

fun Cursor.isNull(columnName: String): Boolean {
    // `getColumnIndex` yields -1 for an unknown name, and the OrNull readers catch whatever the
    // following call then throws.
    return isNull(getColumnIndex(columnName))
}

fun Cursor.booleanOrNull(column: Column): Boolean? {
    // A SQL NULL skips the `let` block and falls through to `false`, so null comes back only when
    // reading throws; a stored 1 gives true, while 2 or NULL gives false.
    try { return intOrNull(column)?.let { intOrNull(column) == 1 } ?: false } catch (error: Exception) { return null }
}

fun Cursor.intOrNull(column: Column): Int? {
    // The NULL check comes first so a SQL NULL returns null rather than whatever `getInt` yields
    // for it.
    try { return if (isNull(column)) null else getInt(getColumnIndex(column.name)) } catch (error: Exception) { return null }
}

fun Cursor.longOrNull(column: Column): Long? {
    try { return if (isNull(column)) null else getLong(getColumnIndex(column.name)) } catch (error: Exception) { return null }
}

fun Cursor.doubleOrNull(column: Column): Double? {
    try { return if (isNull(column)) null else getDouble(getColumnIndex(column.name)) } catch (error: Exception) { return null }
}

fun Cursor.stringOrNull(column: Column): String? {
    // This overload prints the stack trace of a failure, unlike the String-named overload below.
    try { return if (isNull(column)) null else getString(getColumnIndex(column.name)) } catch (error: Exception) { error.printStackTrace(); return null }
}

// Strips slashes, wildcards, quotes, dots, pipes and spaces from the stored value
fun Cursor.validStringOrNull(column: Column): String? {
    // The stored "a/b c.txt" comes back as "abctxt".
    try { return if (isNull(column)) null else getString(getColumnIndex(column.name)).replace(Regex("[\\\\/:*?#%\"'.<>| ]"), "") } catch (error: Exception) { error.printStackTrace(); return null }
}
fun Cursor.stringOrNull(columnName: String): String? {
    try { return if (isNull(columnName)) null else getString(getColumnIndex(columnName)) } catch (error: Exception) { return null }
}

fun <T> Cursor.jsonOrNull(column: Column, type: Type): T? {
    // A NULL column passes a null string to Gson, which yields null; malformed JSON is caught and
    // also gives null.
    try { return GsonBuilder().create().fromJson<T>(stringOrNull(column), type) } catch (error: Exception) { return null }
}

fun Cursor.booleanSafe(column: Column): Boolean {
    // Reads the column twice; NULL, a read failure or any value other than 1 gives false.
    return if (intOrNull(column) != null && intOrNull(column)!! == 1) true else false
}

fun Cursor.boolean_(column: Column): Boolean {
    // Throws when the column is NULL or unreadable, because `intOrNull` returns null and `!!`
    // rejects it.
    return intOrNull(column)!! == 1
}

fun Cursor.int_(column: Column): Int {
    return intOrNull(column)!!
}

fun Cursor.long_(column: Column): Long {
    return longOrNull(column)!!
}

fun Cursor.double_(column: Column): Double {
    return doubleOrNull(column)!!
}

fun Cursor.string(column: Column): String {
    return stringOrNull(column)!!
}
fun Cursor.validString(column: Column): String {
    return validStringOrNull(column)!!
}


fun Cursor.iso8601(column: Column): ISO8601Date? {
    return longOrNull(column)?.let { ISO8601Date(it) }
}


/**
 * Reads text written by `put(column, List<Long>)`: "3,5" gives [3, 5], "" gives an empty list and
 * NULL gives null. A non-numeric item throws NumberFormatException, which is not caught here.
 */
fun Cursor.longList(column: Column): List<Long>? {
    stringOrNull(column)?.let {
        return when {
            it.isEmpty() -> emptyList()
            else -> it.splitToSequence(",").map { item -> item.toLong() }.toList()
        }
    }


    return null
}


fun <T> Cursor.json(column: Column, cls: Class<T>): T {
    // Throws when the column is NULL, since Gson returns null for a null string and `!!` rejects
    // it.
    return GsonBuilder().create().fromJson(stringOrNull(column), cls)!!
}

fun <T> Cursor.json(column: Column, type: Type): T {
    return GsonBuilder().create().fromJson<T>(stringOrNull(column), type)!!
}

fun ContentValues.put(column: Column, value: String?) {
    put(column.name, value)
}

fun ContentValues.put(column: Column, value: Boolean?) {
    put(column.name, value)
}

fun ContentValues.put(column: Column, value: Int?) {
    put(column.name, value)
}

fun ContentValues.put(column: Column, value: Float?) {
    put(column.name, value)
}

fun ContentValues.put(column: Column, value: Long?) {
    put(column.name, value)
}


fun ContentValues.put(column: Column, value: Date?) {
    // A date becomes its epoch milliseconds, which `iso8601` reads back; a null date stores NULL.
    put(column.name, value?.getTime())
}

fun ContentValues.put(column: Column, value: Double?) {
    put(column.name, value)
}

fun ContentValues.put(column: Column, value: Byte?) {
    put(column.name, value)
}

fun ContentValues.put(column: Column, value: Short?) {
    put(column.name, value)
}

fun ContentValues.put(column: Column, value: ByteArray?) {
    put(column.name, value)
}


fun ContentValues.put(column: Column, value: List<Long>?) {
    // [3, 5] is stored as "3,5" and an empty list as "", which `longList` turns back into an empty
    // list.
    put(column.name, value?.joinToString(","))
}

fun ContentValues.putNull(column: Column) {
    putNull(column.name)
}

fun ContentValues.putOrNull(column: Column, value: String?) {
    value?.let {
        put(column.name, it)
    } ?: putNull(column.name)
}

fun ContentValues.putJson(column: Column, value: Any?) {
    // A null value is serialized by Gson as the text "null", not as SQL NULL.
    put(column.name, GsonBuilder().create().toJson(value))
}

fun <T> PreparedGet.Builder.obj(type: Class<T>): PreparedGetObject.Builder<T> {
    // Backticks are needed because `object` is a Kotlin keyword.
    return `object`(type)
}

fun <T> PreparedPut.Builder.obj(obj: T): PreparedPutObject.Builder<T> {
    return `object`(obj)
}

fun <T> PreparedDelete.Builder.obj(obj: T): PreparedDeleteObject.Builder<T> {
    return `object`(obj)
}

fun StorIOSQLite.putBlocking(obj: Any): PutResult {
    return put().obj(obj).prepare().executeAsBlocking()
}



fun StorIOSQLite.putAsObservable(obj: Any): Observable<PutResult> {
    // The error callback only prints the stack trace of the failure.
    return put().obj(obj).prepare().asRxObservable().onError { error -> error.printStackTrace() }
}

fun <T> StorIOSQLite.putListBlocking(list: List<T>): PutResults<T> {
    return put().objects(list).prepare().executeAsBlocking()
}

fun <T> StorIOSQLite.putListAsObservable(list: List<T>): Observable<PutResults<T>> {
    return put().objects(list).prepare().asRxObservable().onError { error -> error.printStackTrace() }
}

fun <T : Any?> StorIOSQLite.getBlocking(cls: Class<T>, query: Query): T? {
    return get().obj(cls).withQuery(query).prepare().executeAsBlocking()
}

fun <T> StorIOSQLite.getListBlocking(cls: Class<T>, query: Query): List<T> {
    return get().listOfObjects(cls).withQuery(query).prepare().executeAsBlocking()
}

fun <T : Any?> StorIOSQLite.getAsObservable(cls: Class<T>, query: Query): Observable<T> {
    return get().obj(cls).withQuery(query).prepare().asRxObservable().onError { error -> error.printStackTrace() }
}

fun <T : Any?> StorIOSQLite.getOneAsObservable(cls: Class<T>, query: Query): Observable<T> {
    // `take(1)` ends the stream after the first emitted result.
    return get().obj(cls).withQuery(query).prepare().asRxObservable().take(1).onError { error -> error.printStackTrace() }
}

fun <T : Any?> StorIOSQLite.getListAsObservable(cls: Class<T>, query: Query): Observable<List<T>> {
    return get().listOfObjects(cls).withQuery(query).prepare().asRxObservable().onError { error -> error.printStackTrace() }
}

fun <T : Any?> StorIOSQLite.getOneListAsObservable(cls: Class<T>, query: Query): Observable<List<T>> {
    // Unlike the other get observables, this one attaches no error printing.
    return get().listOfObjects(cls).withQuery(query).prepare().asRxObservable().take(1)
}

fun StorIOSQLite.deleteBlocking(obj: Any): DeleteResult {
    return delete().obj(obj).prepare().executeAsBlocking()
}

fun StorIOSQLite.deleteBlocking(query: DeleteQuery): DeleteResult {
    return delete().byQuery(query).prepare().executeAsBlocking()
}

fun <T> StorIOSQLite.deleteListAsObservable(list: List<T>): Observable<DeleteResults<T>> {
    // No error printing is attached here either.
    return delete().objects(list).prepare().asRxObservable()
}

/**
 * The anonymous `TypeToken` subclass captures the reified `T` with its type arguments, such as
 * `List<Long>`, for `json(column, type)` and `jsonOrNull`.
 */
inline fun <reified T> genericType(): Type = object : TypeToken<T>() {}.type!!
