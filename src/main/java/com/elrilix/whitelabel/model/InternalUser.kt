/*
 * Gson-mapped user record whose _id, id and updatedAt fill the ExternalDbModel and UpdatedAtModel
 * contracts, so shared code can handle it like other models.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

/**
 * _id has no SerializedName, so Gson matches it by the key _id; createdAt may be left out only in
 * Kotlin constructor calls.
 */
data class InternalUser(
    override var _id: Long?,
    @SerializedName("id") override var id: Long?,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("date_updated") override var updatedAt: ISO8601Date?,
    @SerializedName("username") val username: String,
    @SerializedName("first_name") val firstName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("email") val email: String,
    @SerializedName("company_name") val companyName: String,
    @SerializedName("date_created") val createdAt: ISO8601Date? = null
): ExternalDbModel, UpdatedAtModel
