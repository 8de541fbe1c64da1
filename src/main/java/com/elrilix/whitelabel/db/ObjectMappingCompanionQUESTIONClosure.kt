/*
 * Fills ContentValues with a Question's columns for a question-table write.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.model.Question

internal object ObjectMappingCompanionQUESTIONClosure : (ContentValues, QuestionTable.Companion, Question, Cursor?) -> Unit {

    override operator fun invoke(values: ContentValues, table: QuestionTable.Companion, model: Question, cursor: Cursor?) {
        // NAME, ORDER and CATEGORY_ID are always put. The three optional fields below are put only
        // when non-null, so a null omits the column rather than clearing it.
        values.put(table.NAME, model.name)
        values.put(table.ORDER, model.order)
        values.put(table.CATEGORY_ID, model.categoryId)
        model.customCategoryIds?.let { values.put(table.CUSTOM_CATEGORY_IDS, it) }
        model.excludedProjectIds?.let { values.put(table.EXCLUDED_PROJECT_IDS, it) }
        model.clientAppQuestionCategoryListJson?.let { values.put(table.CLIENTAPPQUESTION_CATEGORY, it) }
    }
}
