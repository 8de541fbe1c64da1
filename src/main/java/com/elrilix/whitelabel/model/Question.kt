/*
 * Holds one question record read from JSON by Gson. It fills the id, active-flag and update-time
 * fields that its three model interfaces require.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class Question (
    override var _id: Long?,
    override var id: Long?,
    @SerializedName("is_active")
    override val isActive: Boolean,
    @SerializedName("date_updated")
    override var updatedAt: ISO8601Date?,
    val name: String,
    val order: Int,
    @SerializedName("category")
    val categoryId: Long,
    val customCategoryIds: List<Long>?,
    val excludedProjectIds: List<Long>?,
    val clientAppQuestionCategoryListJson: String?
) : ExternalDbModel, ActiveModel, UpdatedAtModel {}
