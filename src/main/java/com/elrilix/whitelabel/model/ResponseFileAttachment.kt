/*
 * Holds a file attachment parsed by Gson from JSON, with every field nullable so that a key absent
 * from the payload leaves null.
 */
package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.JsonIgnore
import com.google.gson.annotations.SerializedName

/**
 * The JSON key "file" fills url, and "lon" fills lng.
 */
data class ResponseFileAttachment(
    val id: Long?,
    @SerializedName("name") val name: String?,
    @JsonIgnore val size: Long?,
    @SerializedName("file") val url: String?,
    @SerializedName("lon")  val lng: Double?,
    @SerializedName("lat")  val lat: Double?,
    @SerializedName("location_radius")  val locationRadius: Double?,
    @SerializedName("location_age") val locationAge: Double?,
    @SerializedName("deleted") val isDeleted: Boolean?
)
