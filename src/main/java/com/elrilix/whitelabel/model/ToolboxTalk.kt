/*
 * Models a toolbox talk record as a Kotlin data class. Its @SerializedName annotations map
 * properties to JSON keys such as date_created, start_date and fieldmeta. The notes, signatures
 * and photos lists are marked with the app's JsonIgnore annotation.
 */
package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.JsonIgnore
import com.google.gson.annotations.SerializedName

/**
 * isDeleted, synchronised and temporary default to false and the three lists default to empty, so
 * callers may omit them. metadata defaults to a LinkedHashMap, which keeps insertion order. lng
 * uses the JSON key lon.
 */
data class ToolboxTalk(
    override var _id: Long?,
    override var id: Long?,//Server ID
    override var dirtyAt: Long?,
    @SerializedName("deleted") override val isDeleted: Boolean = false,

    @SerializedName("date_created") val createdAt: ISO8601Date,
    @SerializedName("date_updated") override var updatedAt: ISO8601Date?,

    @SerializedName("start_date") val startDate: ISO8601Date,
    @SerializedName("end_date") val endDate: ISO8601Date?,
    @SerializedName("client_object_key") val clientObjectKey: String,

    @SerializedName("project") val externalProjectId: Long,
    @SerializedName("topic") val externalTopicId: Long,
    @SerializedName("user") val externalUserId: Long,

    override var synchronised: Boolean = false,

    var lat: Double?,
    @SerializedName("lon") var lng: Double?,
    @SerializedName("location_radius") var locationRadius: Double?,
    @SerializedName("location_age") var locationAge: Double?,
    override var temporary: Boolean = false,

    @JsonIgnore val notes: List<ToolboxNote> = emptyList(),
    @JsonIgnore val signatures: List<Signature> = emptyList(),
    @JsonIgnore val photos: List<Image> = emptyList(),
    @SerializedName("fieldmeta") var metadata: Map<String, MetaInfo>? = LinkedHashMap()
) : ExternalDbModel, SynchronizedDbModel, DeleteableModel, UpdatedAtModel
