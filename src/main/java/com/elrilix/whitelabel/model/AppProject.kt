/*
 * Gson model pairing a MinimalProject with its active and deleted flags, update time and related
 * category, form and topic ids.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class AppProject(
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("date_updated") val updatedAt: ISO8601Date?,
    val project: MinimalProject,
    @SerializedName("deleted") val isDeleted: Boolean = false,
    @SerializedName("categories") val categoryIds: List<Long>,
    @SerializedName("mobile_forms") val mobileFormIds: List<Long>,
    @SerializedName("toolbox_topics") val toolboxTopicIds: List<Long>
)
