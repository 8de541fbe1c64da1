/*
 * Serialized body for one report: numeric ids for project, form, user and application, a client
 * object key, optional location readings, a creation date and field metadata. The Kotlin property
 * lng is written under the JSON key lon, not lng.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.MetaInfo
import com.google.gson.annotations.SerializedName

data class POSTReport(
    val project: Long,
    val form: Long,
    val user: Long,
    val application: Long,
    @SerializedName("client_object_key")
    val clientObjectKey: String,
    val lat: Double?,
    @SerializedName("lon")
    val lng: Double?,
    @SerializedName("location_radius")
    val locationRadius: Double?,
    @SerializedName("location_age")
    val locationAge: Double?,
    val synchronised: Boolean = false,
    @SerializedName("date_created")
    val dateCreated: ISO8601Date?,
    @SerializedName("fieldmeta")
    var metadata: Map<String, MetaInfo>? = mutableMapOf()
)
