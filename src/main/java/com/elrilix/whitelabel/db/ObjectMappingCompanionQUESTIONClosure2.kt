/*
 * Rebuilds a Question from the current cursor row. It reads back the columns that
 * ObjectMappingCompanionQUESTIONClosure writes, plus the shared external id, active flag and
 * update time.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.int_
import com.elrilix.whitelabel.extensions.long_
import com.elrilix.whitelabel.extensions.longList
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.extensions.stringOrNull
import com.elrilix.whitelabel.model.Question

internal object ObjectMappingCompanionQUESTIONClosure2 : (QuestionTable.Companion, Cursor, Long?) -> Question {

    override operator fun invoke(table: QuestionTable.Companion, cursor: Cursor, id: Long?): Question {
        // externalId is asserted non-null and throws when absent. ORDER and CATEGORY_ID use the
        // int_ and long_ readers. The category list JSON stays a raw string from stringOrNull and
        // is not parsed here.
        return Question(
            _id = id,
            id = cursor.externalId()!!,
            isActive = cursor.active(),
            updatedAt = cursor.updatedAt(),
            name = cursor.string(table.NAME),
            order = cursor.int_(table.ORDER),
            categoryId = cursor.long_(table.CATEGORY_ID),
            customCategoryIds = cursor.longList(table.CUSTOM_CATEGORY_IDS),
            excludedProjectIds = cursor.longList(table.EXCLUDED_PROJECT_IDS),
            clientAppQuestionCategoryListJson = cursor.stringOrNull(table.CLIENTAPPQUESTION_CATEGORY)
        )
    }
}
