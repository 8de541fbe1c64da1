/*
 * Reads a ClientAppQuestion from a cursor row by never returning: every call throws a
 * RuntimeException naming the class, so this type cannot be loaded from a table row.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.model.ClientAppQuestion

internal object ObjectMappingCompanionCLIENTAPPQUESTIONClosure2 : (QuestionTable.Companion, Cursor, Long?) -> Nothing {
    override fun invoke(table: QuestionTable.Companion, cursor: Cursor, id: Long?): Nothing {
        throw RuntimeException("${ClientAppQuestion::class} is a proxy class and cannot be directly queried")
    }
}
