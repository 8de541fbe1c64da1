/*
 * Holds a lesson in the shape Gson serializes for the network layer, with field names mapped to
 * the server's snake_case keys. The secondary constructor builds it from a Lesson model, its
 * images and metadata, and reduces the images to their ids.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.LessonCategory
import com.elrilix.whitelabel.model.LessonType
import com.elrilix.whitelabel.model.MetaInfo
import com.google.gson.annotations.SerializedName

/**
 * Longitude is stored as lng but written under the key "lon", and metadata under "fieldmeta". When
 * not given, synchronised defaults to false and metadata to an empty mutable map.
 */
data class POSTLesson(
        val application: Long,


        val id: Long?,
        @SerializedName("client_object_key")
        val clientObjectKey: String,
        val type: LessonType,
        val category: LessonCategory,

        val priority: Int,

        val description: String,


        var synchronised: Boolean = false,

        val lat: Double?,
        @SerializedName("lon")
        val lng: Double?,
        @SerializedName("location_radius")
        val locationRadius: Double?,
        @SerializedName("location_age")
        val locationAge: Double?,

        val images: List<Long>,

        @SerializedName("is_active")
        val isActive: Boolean,
        @SerializedName("deleted")
        val isDeleted: Boolean,

        @SerializedName("fieldmeta")
        var metadata: Map<String, MetaInfo>? = mutableMapOf()
) {
    /**
     * Copies each field from the lesson and keeps only images that have an id, so images with ids
     * 5, null and 9 give [5, 9].
     */
    constructor(application: Long, lesson: Lesson, images: List<Image>, metadata: Map<String, MetaInfo>): this(
            application,
            lesson.id,
            lesson.clientObjectKey,
            lesson.type,
            lesson.category,
            lesson.priority,
            lesson.description,
            lesson.synchronised,
            lesson.lat,
            lesson.lng,
            lesson.locationRadius,
            lesson.locationAge,
            images.filter { it.id != null }.map { it.id!! },
            lesson.isActive,
            lesson.isDeleted,
            metadata
    )
}
