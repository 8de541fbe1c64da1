/*
 * Writes a Form's name and its list of fields into FormTable columns of ContentValues, and the
 * cursor argument is left unused.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.Form

/**
 * Translates a [Form] value into [ContentValues], using [FormTable].
 */
internal object ObjectMappingCompanionFORMClosure : (ContentValues, FormTable.Companion, Form, Cursor?) -> Unit {

    override fun invoke(
        contentValues: ContentValues,
        table: FormTable.Companion,
        model: Form,
        cursor: Cursor?
    ) {
        contentValues.put(table.NAME, model.name)
        // All fields are stored together as JSON text in a single column through putJson.
        contentValues.putJson(table.FIELDS, model.fields)
    }
}
