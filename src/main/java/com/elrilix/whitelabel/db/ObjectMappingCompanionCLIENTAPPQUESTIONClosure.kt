/*
 * Writes the ClientAppQuestion-specific columns of QuestionTable into ContentValues: custom
 * category ids, excluded project ids and the client-app question category list.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor

import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.ClientAppQuestion

internal object ObjectMappingCompanionCLIENTAPPQUESTIONClosure :
    (ContentValues, QuestionTable.Companion, ClientAppQuestion, Cursor?) -> Unit {
    override fun invoke(
        values: ContentValues,
        table: QuestionTable.Companion,
        model: ClientAppQuestion,
        cursor: Cursor?
    ) {
        values.put(table.CUSTOM_CATEGORY_IDS, model.categoryIds)
        values.put(table.EXCLUDED_PROJECT_IDS, model.excludedProjectIds)
        // The category list is stored through putJson, while the two id fields use the put
        // overloads that match their types.
        values.putJson(table.CLIENTAPPQUESTION_CATEGORY, model.clientAppQuestionCategoryList)
    }
}
