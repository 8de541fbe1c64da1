/*
 * Describes one answer as sent to the server; Gson's SerializedName maps several Kotlin property
 * names to the JSON keys used on the wire.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.model.InAssignee2Answer
import com.elrilix.whitelabel.model.MetaInfo
import com.google.gson.annotations.SerializedName

/**
 * Under Gson's default naming, properties without an annotation use their own names as keys, while
 * annotated ones are renamed, such as lng sent as lon and setId as copy_sequence_number. When
 * built through the constructor, setId defaults to 0, metadata to an empty mutable map and
 * lastAnswerChanged to false; setId and metadata are var, so they can be reassigned later. Being a
 * data class, it gets value-based equals, hashCode and copy.
 */
data class POSTAnswer(
        val id: Long?,
        val answer: AnswerValue,
        val severity: Int,
        @SerializedName(value = "question")
        val externalQuestionId: Long,
        @SerializedName(value = "copy_sequence_number")
        var setId: Long = 0,
        @SerializedName(value = "observation")
        val externalObservationId: Long?,
        @SerializedName(value = "party_observed")
        val partyObserved: String?,
        val reference: String?,
        @SerializedName(value = "assigned_to")
        val assignedTo: String?,
        @SerializedName(value = "internal_assignees")
        val assignees: List<InAssignee2Answer>?,
        @SerializedName(value = "client_object_key")
        val clientObjectKey: String,
        val lat: Double?,
        @SerializedName(value = "lon")
        val lng: Double?,
        @SerializedName(value = "location_radius")
        val locationRadius: Double?,
        @SerializedName(value = "location_age")
        val locationAge: Double?,
        @SerializedName(value = "corrective_actions")
        val correctiveActions: List<Long>,
        val notes: List<Long>,
        val photos: List<Long>,
        @SerializedName(value = "fieldmeta")
        var metadata: Map<String, MetaInfo>? = mutableMapOf<String, MetaInfo>(),
        @SerializedName(value = "lastAnswerChanged")
        val lastAnswerChanged : Boolean = false
)
