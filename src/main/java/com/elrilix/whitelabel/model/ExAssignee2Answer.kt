/*
 * Data record linking an answer to a user, with local and server-side ids for each. It also holds
 * deletion, response and dirty-time state. Gson serialized names map the fields to the server's
 * JSON keys.
 */
package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.JsonIgnore
import com.google.gson.annotations.SerializedName

data class ExAssignee2Answer(
    override var _id: Long?,
    override var id: Long?,
    override var dirtyAt: Long?,
    @SerializedName("date_created")
    val createdAt: ISO8601Date,
    @SerializedName("deleted")
    override var isDeleted: Boolean = false,
    @JsonIgnore var localAnswerId: Long?,
    @SerializedName("answer") var answerId: Long?,
    @JsonIgnore var localUserId: Long?,
    @JsonIgnore var userId: Long?,
    @SerializedName("has_responded") var isResponded: Boolean? = false,
    @SerializedName("external_contact") var externalContact: ExternalUser? = null,
    @SerializedName("fieldmeta") var metadata: Map<String, MetaInfo>? = mutableMapOf()
) : DirtyStateDbModel, DeleteableModel {

    /**
     * Builds a record not yet stored: _id, id and dirtyAt stay null, and it starts undeleted with
     * isResponded false. It has no external contact and an empty metadata map.
     */
    constructor(
        localAnswerId: Long?, externalAnswerId: Long?,
        localUserId: Long, userId: Long?, createDate: ISO8601Date
    ): this(
        null,  null, null,
        createDate, false, localAnswerId, externalAnswerId,
        localUserId, userId
    )


}
