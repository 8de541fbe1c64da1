/*
 * Holds one image record whose fields Gson maps to and from the server's JSON keys, including
 * snake_case names and "lon" for lng. Fields marked with JsonIgnore, such as the owner id, owner
 * type and filename, tie the image to its owning record. The record also carries the
 * DirtyStateDbModel fields.
 */
package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.JsonIgnore
import com.google.gson.annotations.SerializedName

data class Image(
    override var _id: Long?,
    override var id: Long?,
    override var dirtyAt: Long?,

    @SerializedName("is_visible")
    var isVisible: Boolean?,
    @SerializedName("user") val user: Author?,
    @SerializedName("external_contact") val externalContact: ExternalContact?,

    @JsonIgnore
    var ownerId: Long?,

    @JsonIgnore
    var ownerType: ImageOwnerType,

    @SerializedName("image") val url: String?,
    var lat: Double?,
    @SerializedName("lon") var lng: Double?,
    @SerializedName("location_radius") var locationRadius: Double?,
    @SerializedName("location_age") var locationAge: Double?,

    @SerializedName("upload_date") val uploadedAt: ISO8601Date?,

    @SerializedName("deleted") var isDeleted: Boolean? = false,

    @JsonIgnore
    var filename: String?,

    @SerializedName("fieldmeta") var metadata: Map<String, MetaInfo>? = mutableMapOf()

) : DirtyStateDbModel {
    /**
     * Treats a null isDeleted as not deleted, so callers get a plain Boolean.
     */
    fun isDeletedSet(): Boolean {
        return isDeleted ?: false
    }

    // Only a subset of the fields is printed
    override fun toString(): String {
        return "Image(_id=$_id, id=$id, dirtyAt=$dirtyAt, ownerId=$ownerId, ownerType=$ownerType, url=$url, filename=$filename, is_visible=$isVisible, is_deleted=$isDeleted)"
    }
}
