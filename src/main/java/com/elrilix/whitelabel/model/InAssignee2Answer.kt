/*
 * Links a user to an answer, keeping the local answer row id apart from the server's answer id. It
 * also holds the dirty-state and delete flags.
 */
package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.JsonIgnore
import com.google.gson.annotations.SerializedName

data class InAssignee2Answer(
    override var _id: Long?,
    override var id: Long?,
    override var dirtyAt: Long?,

    @SerializedName("date_created") val createdAt: ISO8601Date,

    @SerializedName("deleted")
    override var isDeleted: Boolean = false,

    @SerializedName("user") var user: Long?,

    @JsonIgnore
    var localAnswerId: Long?,

    @SerializedName("answer") var answerId: Long?,

    @SerializedName("fieldmeta") var metadata: Map<String, MetaInfo>? = mutableMapOf()
) : DirtyStateDbModel, DeleteableModel {

    /**
     * Builds a new, unsynced link: _id, id and dirtyAt start null, isDeleted starts false, and
     * metadata keeps its empty-map default.
     */
    constructor(localAnswerId: Long?,
                externalAnswerId: Long?,
                userId: Long,
                createDate: ISO8601Date)
            : this(null, null, null, createDate, false, userId, localAnswerId, externalAnswerId)
}
