/*
 * Rebuilds a ToolboxTopic from one row. The passed row id becomes _id, the shared columns come
 * from the Cursor helpers, and the five text columns are read by name.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.model.ToolboxTopic

internal val ObjectMappingCompanionTOOLBOXTOPICClosure2: (ToolboxTopicTable.Companion, Cursor, Long?) -> ToolboxTopic = { table, curs, id ->
    ToolboxTopic(
        _id = id,
        id = curs.externalId()!!,
        isActive = curs.active(),
        isDeleted = curs.deleted(),
        updatedAt = curs.updatedAt(),
        name = curs.string(table.NAME),
        summary = curs.string(table.SUMMARY),
        importance = curs.string(table.IMPORTANCE),
        consider = curs.string(table.CONSIDER),
        discussion = curs.string(table.DISCUSSION),

        )
}
