/*
 * Rebuilds a CabinetFile from the current Cursor row, regrouping the flat FileTable columns into a
 * nested File and an optional MinimalProject. The caller's local row id becomes _id. The external
 * id, active and deleted flags and updatedAt come from shared cursor helpers.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.doubleOrNull
import com.elrilix.whitelabel.extensions.long_
import com.elrilix.whitelabel.extensions.longOrNull
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.extensions.validString
import com.elrilix.whitelabel.model.CabinetFile
import com.elrilix.whitelabel.model.File
import com.elrilix.whitelabel.model.MinimalProject

/**
 * Translates a [Cursor] row into a [CabinetFile] value, using [FileTable].
 */
internal object ObjectMappingCompanionFILEClosure2 : (FileTable.Companion, Cursor, Long?) -> CabinetFile {

    override fun invoke(table: FileTable.Companion, cursor: Cursor, id: Long?): CabinetFile {
        return CabinetFile(
                _id = id,
                id = cursor.externalId()!!,
                isActive = cursor.active(),
                isDeleted = cursor.deleted(),
                updatedAt = cursor.updatedAt(),
                cabinetId = cursor.long_(table.CABINET_ID),
                project = cursor.longOrNull(table.PROJECT_ID)?.let { id ->
                    MinimalProject(id = id, name = "Project")
                },
                title = cursor.validString(table.TITLE),
                uiTitle = cursor.string(table.TITLE),
                file = File(
                        id = cursor.long_(table.FILE_ID),
                        url = cursor.string(table.FILE_URL),
                        lat = cursor.doubleOrNull(table.LAT),
                        lng = cursor.doubleOrNull(table.LNG)
                )
        )
    }
}
