package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.model.ToolboxTopic

internal val ObjectMappingCompanionTOOLBOXTOPICClosure2: (ToolboxTopicTable.Companion, Cursor, Long?) -> ToolboxTopic = { table, curs, id ->
    ToolboxTopic(
        id = id,
        externalId = curs.externalId()!!,
        active = curs.active(),
        deleted = curs.deleted(),
        updatedAt = curs.updatedAt(),
        name = curs.string(table.NAME),
        summary = curs.string(table.SUMMARY),
        importance = curs.string(table.IMPORTANCE),
        consider = curs.string(table.CONSIDER),
        discussion = curs.string(table.DISCUSSION),

        )
}
