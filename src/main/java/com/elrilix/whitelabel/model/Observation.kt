/*
 * Holds one observation record, with its author, project, category, coordinates, question ids,
 * notes, signatures and per-field metadata, shaped for Gson by its SerializedName keys. It
 * implements SynchronizedDbModel and UpdatedAtModel, carrying a local _id beside the server id,
 * plus dirtyAt, synchronised and temporary state.
 */
package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.JsonIgnore
import com.google.gson.annotations.SerializedName

/**
 * The JSON keys differ from some property names: lng maps to "lon" and metadata to "fieldmeta".
 * Notes and signatures carry the project's JsonIgnore annotation.
 */
data class Observation(
    override var _id: Long?,
    override var id: Long?,
    override var dirtyAt: Long?,
    @SerializedName("user") var user: Author?,
    @SerializedName("date_created") val createdAt: ISO8601Date,
    @SerializedName("date_updated") override var updatedAt: ISO8601Date?,
    @SerializedName("project") val project: MinimalProject,
    @SerializedName("category") val category: Category,
    @SerializedName("client_object_key") var clientObjectKey: String,
    override var synchronised: Boolean = false,
    var lat: Double?,
    @SerializedName("lon") var lng: Double?,
    @SerializedName("location_radius") var locationRadius: Double?,
    @SerializedName("location_age") var locationAge: Double?,
    var questions: List<Long>?,
    @JsonIgnore override var temporary: Boolean = false,
    @SerializedName("deleted") val deleted: Boolean? = false,
    @JsonIgnore val observation_notes: List<ObservationNote>? = emptyList(),
    @JsonIgnore val signatures: List<Signature> = emptyList(),
    @SerializedName("fieldmeta") var metadata: Map<String, MetaInfo>? = mutableMapOf()
) : SynchronizedDbModel, UpdatedAtModel
