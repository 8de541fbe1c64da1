/*
 * Holds a sketch's fields for Gson serialisation, renaming properties to keys like printed_name,
 * image and user; metadata defaults to an empty mutable map when omitted.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.model.MetaInfo
import com.google.gson.annotations.SerializedName

data class POSTSketch(
    val id: Long?,
    @SerializedName("printed_name")
    val name: String,
    @SerializedName("image")
    val externalImageId: Long,
    @SerializedName("deleted")
    val isDeleted : Boolean?,
    @SerializedName("user")
    val userId: Long,
    @SerializedName("fieldmeta")
    var metadata:  MutableMap<String, MetaInfo>? = mutableMapOf(),
) {

}
