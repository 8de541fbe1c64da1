/*
 * Gson-mapped issue record linked to an answer id, with a nullable, mutable resolvedAt read from
 * end_date.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

/**
 * _id and id have no SerializedName, so Gson matches them by their Kotlin names.
 */
data class Issue(
    override var _id: Long?,
    override var id: Long?,
    @SerializedName("date_updated") override var updatedAt: ISO8601Date?,
    @SerializedName("answer") val externalAnswerId: Long,
    @SerializedName("date_created") val createdAt: ISO8601Date,
    @SerializedName("end_date") var resolvedAt: ISO8601Date?
): ExternalDbModel, UpdatedAtModel
