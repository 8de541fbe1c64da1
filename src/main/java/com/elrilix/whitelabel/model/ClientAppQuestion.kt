/*
 * Links one question to custom categories and excluded projects by id, plus per-category ordering
 * rows, with Gson mapping the snake_case JSON keys.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class ClientAppQuestion(
    @SerializedName("question")
    val questionId: Long,
    @SerializedName("custom_categories")
    val categoryIds: List<Long>,
    @SerializedName("exclude_projects")
    val excludedProjectIds: List<Long>,
    @SerializedName("clientappquestion_to_category")
    val clientAppQuestionCategoryList: List<ClientAppQuestionCategory>,
    @SerializedName("date_updated")
    val updatedAt: ISO8601Date
)
