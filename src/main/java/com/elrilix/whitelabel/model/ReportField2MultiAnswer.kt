/*
 * Links a report field to one chosen field option, holding the local report field id and the
 * external ids under their JSON keys, plus a deleted flag and per-answer metadata.
 */
package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.JsonIgnore
import com.google.gson.annotations.SerializedName

data class ReportField2MultiAnswer(
    override var _id: Long?,
    override var id: Long?,
    override var dirtyAt: Long?,
    @SerializedName("deleted")
    override var isDeleted: Boolean = false,

    @SerializedName("fieldoption")
    var multiAnswerId: Long?,
    @JsonIgnore
    var localReportFieldId: Long?,
    @SerializedName("reportfield")
    var reportFieldId: Long?,
    @SerializedName("fieldmeta")
    var metadata: Map<String, MetaInfo>? = mutableMapOf()
) : DirtyStateDbModel, DeleteableModel {
    /**
     * Builds a new link with null _id, id and dirtyAt, isDeleted false and the default empty
     * metadata map.
     */
    constructor(multiAnswerId: Long?, localReportFieldId: Long?, reportFieldId: Long?) : this(
        null,
        null, null, false, multiAnswerId, localReportFieldId, reportFieldId
    )
}
