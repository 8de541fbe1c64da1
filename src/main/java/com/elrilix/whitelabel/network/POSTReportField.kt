/*
 * Body for one field's answer within a report, tied to it by the report and field ids. Attachments
 * are id lists for each kind, setId defaults to 0, and metadata starts as an empty mutable map.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.model.MetaInfo
import com.google.gson.annotations.SerializedName

data class POSTReportField(
    @SerializedName("report")
    val externalReportId: Long,
    @SerializedName("field")
    val externalFieldId: Long,
    val text: String?,
    val date: String?,
    val time: String?,
    val photos: List<Long>? = null,
    val files: List<Long>? = null,
    val signatures: List<Long>? = null,
    val sketches: List<Long>? = null,
    @SerializedName("set_id")
    val setId: Long = 0,
    @SerializedName("map_snapshot")
    val mapSnapshot: Long? = null,
    @SerializedName("fieldmeta")
    var metadata: Map<String, MetaInfo>? = mutableMapOf(),
    @SerializedName("chosen_answer")
    val chosenAnswer: Long?
)
