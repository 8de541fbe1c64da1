/*
 * Copies a ToolboxTopic's five text fields into ContentValues under ToolboxTopicTable column
 * names, ignoring the cursor argument; id, flags and updatedAt aren't written here.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.model.ToolboxTopic

internal val ObjectMappingCompanionTOOLBOXTOPICClosure: ContentValues.(ToolboxTopicTable.Companion, ToolboxTopic, Cursor?) -> Unit = { table, o, _ ->
    put(table.NAME, o.name)
    put(table.SUMMARY, o.summary)
    put(table.IMPORTANCE, o.importance)
    put(table.CONSIDER, o.consider)
    put(table.DISCUSSION, o.discussion)
}
