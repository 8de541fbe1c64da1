/*
 * Flattens a ToolboxTalk and separately supplied photo, note and signature id lists into one
 * Gson-annotated payload. It can be built field by field or through the secondary constructor,
 * which copies the talk's properties and derives the active flag from the deletion flag.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.MetaInfo
import com.elrilix.whitelabel.model.ToolboxTalk
import com.google.gson.annotations.SerializedName

/**
 * Property order matters because the secondary constructor passes arguments by position, so
 * reordering same-typed fields such as the Long ids would misassign values without a compile
 * error.
 */
data class POSTToolboxTalk(
    val application: Long,
    val id: Long?,
    @SerializedName("start_date")
    val startDate: ISO8601Date,
    @SerializedName("end_date")
    val endDate: ISO8601Date?,
    @SerializedName("client_object_key")
    val clientObjectKey: String,
    @SerializedName("project")
    val externalProjectId: Long,
    @SerializedName("topic")
    val externalTopicId: Long,
    @SerializedName("user")
    val externalUserId: Long,
    @SerializedName("client")
    val clientID: Long,
    val lat: Double?,
    @SerializedName("lon")
    val lng: Double?,
    @SerializedName("location_radius")
    val locationRadius: Double?,
    @SerializedName("location_age")
    val locationAge: Double?,
    val photos: List<Long>,
    val notes: List<Long>,
    val signatures: List<Long>,
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("deleted")
    val isDeleted: Boolean,
    @SerializedName("date_created")
    val dateCreated: ISO8601Date?,
    @SerializedName("fieldmeta")
    var metadata:  Map<String, MetaInfo>? = mutableMapOf(),
) {
    /**
     * isActive is always the negation of talk.isDeleted, so a talk with isDeleted false yields
     * is_active true and deleted false; images fill photos and talk.createdAt fills date_created.
     */
    constructor (application: Long,
                 talk: ToolboxTalk,
                 images: List<Long>,
                 notes: List<Long>,
                 signatures: List<Long>,
                 clientID: Long,
                 metadata:  Map<String, MetaInfo>) : this(
        application,
        talk.id,
        talk.startDate,
        talk.endDate,
        talk.clientObjectKey,
        talk.externalProjectId,
        talk.externalTopicId,
        talk.externalUserId,
        clientID,
        talk.lat,
        talk.lng,
        talk.locationRadius,
        talk.locationAge,
        images,
        notes,
        signatures,
        talk.isDeleted.not(),
        talk.isDeleted,
        talk.createdAt,
        metadata
    )
}
