package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.JsonIgnore
import com.google.gson.annotations.SerializedName

/**
 * A single answered field of a report. Besides the plain answer values it carries the attached
 * sub-models (multi answers, photos, files, signatures, sketches, map snapshot and metadata).
 */
data class ReportField(
    override var _id: Long?, // The local database primary key
    override var id: Long?, // The external id of the ReportField on the API server
    override var dirtyAt: Long?,
    @JsonIgnore
    val reportId: Long?, // The local _id of the report associated with this field on this client
    @SerializedName("date_updated")
    override var updatedAt: ISO8601Date?,

    @SerializedName("report")
    var externalReportId: Long?, // The external id of the report this field belongs to
    @SerializedName("field")
    val externalFieldId: Long, // The external id of the form field this answer belongs to
    // The set id is the id of the set that this field belongs to
    @SerializedName("set_id")
    val setId: Long = 0,
    val text: String?,
    val date: String?,
    val time: String?,
    @SerializedName("multi_answers")
    val options: List<FormFieldOption>?,
    @SerializedName("multi_answers_junction")
    var multiAnswers: List<ReportField2MultiAnswer>? = listOf(),
    var photos: List<Image> = listOf(),
    @SerializedName("files")
    var files: List<FileAttachment> = listOf(),
    var signatures: List<Signature> = listOf(),
    var sketches: List<Sketch> = listOf(),

    @SerializedName("map_snapshot")
    var mapSnapshot: Image? = null, // Sometimes it is present, sometimes it's not
    @SerializedName("fieldmeta")
    var metadata: Map<String, MetaInfo>? = mutableMapOf(),

    @SerializedName("chosen_answer")
    var chosenAnswer: Long? // There is an external id reference to a field option if a certain field option is chosen
) : DirtyStateDbModel, UpdatedAtModel
