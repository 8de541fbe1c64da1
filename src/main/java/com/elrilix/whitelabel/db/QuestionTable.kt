/*
 * Declares the questions table's name and columns and builds the queries that read questions for a
 * category and project, or for a list of external ids.
 */
package com.elrilix.whitelabel.db

import com.pushtorefresh.storio.sqlite.queries.Query

class QuestionTable {
    companion object : TableCompanion() {

        override val TABLE_NAME: String = "Questions"

        /**
         * Sets the updated-at column to NULL on every question row, as the statement has no where
         * clause.
         */
        val CLEAR_TABLE_DATE_UPDATE: String = "UPDATE $TABLE_NAME SET ${CommonColumns.UPDATED_AT} = NULL;"

        val NAME = Column(name = "name", type = "TEXT NOT NULL")
        val ORDER = Column(name = "sortOrder", type = "INTEGER NOT NULL")
        val CATEGORY_ID = Column(name = "categoryId", type = "INTEGER NOT NULL")
        val CUSTOM_CATEGORY_IDS = Column(name = "customCategoryIds", type = "TEXT")
        val EXCLUDED_PROJECT_IDS = Column(name = "excludedProjectIds", type = "TEXT")
        val CLIENTAPPQUESTION_CATEGORY = Column(name = "clientAppQuestionCategory", type = "TEXT")

        override val COLUMNS: List<Column> = listOf(CommonColumns.EXTERNAL_ID, CommonColumns.ACTIVE, CommonColumns.UPDATED_AT, NAME, ORDER, CATEGORY_ID, CUSTOM_CATEGORY_IDS, EXCLUDED_PROJECT_IDS, CLIENTAPPQUESTION_CATEGORY)

        /**
         * Matches active questions whose category is categoryId, directly or through the custom
         * category list, and whose project is not excluded; rows whose external id is in
         * additionalExternalIds are added whatever their active state or category. 1L and
         * categoryId bind, in order, the ACTIVE and CATEGORY_ID placeholders written here, while
         * the external ids are joined straight into the SQL, e.g. [5, 9] becomes IN (5,9). Results
         * come in ascending sortOrder.
         */
        fun questionsQuery(categoryId: Long, projectId: Long, additionalExternalIds: List<Long>) =
                Query.builder().table(TABLE_NAME)
                        .where("(${CommonColumns.ACTIVE} = ? AND ($CATEGORY_ID = ? OR ${whereIdInList(CUSTOM_CATEGORY_IDS, categoryId)}) AND ($EXCLUDED_PROJECT_IDS IS NULL OR ${whereIdNotInList(EXCLUDED_PROJECT_IDS, projectId)})) OR ${CommonColumns.EXTERNAL_ID} IN (${additionalExternalIds.joinToString(",")})")
                        .whereArgs(1L, categoryId)
                        .orderBy("$ORDER ASC")
                        .build()

        /**
         * Fetches the questions with the given external ids, joined into the SQL rather than
         * bound, in ascending sortOrder.
         */
        fun questionsQueryByList(questions: List<Long>) =
            Query.builder().table(TABLE_NAME)
                .where("(${CommonColumns.EXTERNAL_ID} IN (${questions.joinToString(
                    ","
                )}))")
                .orderBy("$ORDER ASC")
                .build()
    }
}
