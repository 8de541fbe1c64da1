/*
 * Pairs a server id with an optional image string.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class ImageReferenceInfo(
    @SerializedName("id") val id: Long,
    @SerializedName("image") val image: String?
)
