/*
 * Holds a safety topic parsed by Gson from JSON, and exposes its ids and active flag through
 * ExternalDbModel and ActiveModel.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

/**
 * The _id and id fields are var, so they can be set after creation, and viewed defaults to false
 * when the object is built in Kotlin.
 */
data class SafetyTopic(
    override var _id: Long?,
    override var id: Long?,
    @SerializedName("is_active") override val isActive: Boolean,
    val title: String,
    val description: String,
    val images: List<NewsImage>?,
    val videos: List<NewsVideo>?,
    @SerializedName("start_date") val startDate: DateOnlyDate,
    @SerializedName("end_date") val endDate: DateOnlyDate?,
    val viewed: Boolean = false,
    @SerializedName("client") val clientId: Long?,
    @SerializedName("client_object_key") val clientObjectKey: String,
) : ExternalDbModel, ActiveModel
