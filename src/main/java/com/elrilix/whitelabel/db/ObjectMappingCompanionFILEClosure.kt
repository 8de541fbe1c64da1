/*
 * Flattens a CabinetFile into FileTable columns of ContentValues, including its nested file's id,
 * url and coordinates and its project's id. The cursor argument is unused, and uiTitle, active and
 * updated state are not written.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.model.CabinetFile

/**
 * Translates a [CabinetFile] value into [ContentValues], using [FileTable].
 */
internal object ObjectMappingCompanionFILEClosure : (ContentValues, FileTable.Companion, CabinetFile, Cursor?) -> Unit {

    override fun invoke(
        contentValues: ContentValues,
        table: FileTable.Companion,
        model: CabinetFile,
        cursor: Cursor?
    ) {
        contentValues.put(table.TITLE, model.title)
        // The nested file is accessed without a null check, so every CabinetFile written here
        // carries a file.
        contentValues.put(table.FILE_ID, model.file.id)
        contentValues.put(table.CABINET_ID, model.cabinetId)
        // A missing project writes a null PROJECT_ID, which the reader turns back into a null
        // project.
        contentValues.put(table.PROJECT_ID, model.project?.id)
        contentValues.put(table.FILE_URL, model.file.url)
        contentValues.put(table.LAT, model.file.lat)
        contentValues.put(table.LNG, model.file.lng)
    }
}
