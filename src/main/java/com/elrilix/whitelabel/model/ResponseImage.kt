/*
 * Holds an image parsed by Gson from JSON, with every field nullable so that absent keys leave
 * null.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

/**
 * All fields except id and url are var, so callers can change them after parsing.
 */
data class ResponseImage(
    val id: Long?,
    @SerializedName("image") val url: String?,
    var lat: Double?,
    @SerializedName("is_visible") var isVisible: Boolean?,
    @SerializedName("deleted") var isDeleted: Boolean?,
    @SerializedName("lon")  var lng: Double?,
    @SerializedName("location_radius")  var locationRadius: Double?,
    @SerializedName("location_age") var locationAge: Double?
)
