/*
 * Holds one lesson record, with its type, category, priority, description, optional location and
 * images, mapped to snake_case JSON keys through SerializedName. It implements the sync, active,
 * delete and updated-at model interfaces, so the ids, dirty time and flags stay mutable.
 */
package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.JsonIgnore
import com.google.gson.annotations.SerializedName

/**
 * Only synchronised, temporary, images and metadata have defaults. Metadata starts as an empty
 * mutable map but may be set to null.
 */
data class Lesson(

    override var _id: Long?,

    override var id: Long?,

    override var dirtyAt: Long?,

    @SerializedName("date_updated")
    override var updatedAt: ISO8601Date?,

    @SerializedName("is_active")
    override var isActive: Boolean,

    @SerializedName("deleted")
    override var isDeleted: Boolean,

    val type: LessonType,

    val category: LessonCategory,

    val priority: Int,

    val description: String,

    override var synchronised: Boolean = false,

    @JsonIgnore
    override var temporary: Boolean = false,

    var lat: Double?,

    @SerializedName("lon")
    var lng: Double?,

    @SerializedName("location_radius")
    var locationRadius: Double?,

    @SerializedName("location_age")
    var locationAge: Double?,

    @SerializedName("client_object_key")
    val clientObjectKey: String,

    val images: List<Image> = emptyList(),

    @SerializedName("fieldmeta")
    var metadata: Map<String, MetaInfo>? = mutableMapOf()

) : SynchronizedDbModel, ActiveModel, DeleteableModel, UpdatedAtModel
