/*
 * A server file: JSON key "file" holds the url and "lon" the longitude.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class File(
    val id: Long,
    @SerializedName("file") val url: String,
    val lat: Double?,
    @SerializedName("lon") val lng: Double?
)
