/*
 * Holds one report as a Gson-mapped record, with property names tied to server JSON keys such as
 * date_created, form, project and lon. Local bookkeeping fields sit beside the server ones, and
 * the class overrides members of SynchronizedDbModel and UpdatedAtModel.
 */
package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.JsonIgnore
import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals and copy cover every constructor property, including local flags such as
 * visible and synchronised. Two reports with the same server data but a different sync state are
 * therefore unequal.
 */
data class Report(
    override var _id: Long?,
    override var id: Long?,
    override var dirtyAt: Long?,
    @SerializedName("date_created") val createdAt: ISO8601Date,
    @SerializedName("date_updated") override var updatedAt: ISO8601Date?,
    @SerializedName("form") val externalFormId: Long,
    // This is the id of the project on the server
    @SerializedName("project") val externalProjectId: Long,
    @SerializedName("user") val userId: Long,
    @SerializedName("client_object_key") val clientObjectKey: String,
    @JsonIgnore override var temporary: Boolean = false,
    @JsonIgnore val deleted: Boolean? = false,
    // Not sent to the server
    @JsonIgnore var visible: Boolean = false,
    override var synchronised: Boolean = false,
    var lat: Double? = null,
    @SerializedName("lon") var lng: Double? = null,
    @SerializedName("location_radius") var locationRadius: Double? = null,
    @SerializedName("location_age") var locationAge: Double? = null,
    @SerializedName("application") var applicationId: Long = 0,
    @SerializedName("fieldmeta") var metadata: Map<String, MetaInfo>? = mutableMapOf(),
) : SynchronizedDbModel, UpdatedAtModel {
}
