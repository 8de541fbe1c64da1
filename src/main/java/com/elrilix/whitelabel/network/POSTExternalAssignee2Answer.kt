/*
 * Gson-serialized answer-assignment payload that can be built directly or copied from an
 * ExAssignee2Answer model.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.model.ExAssignee2Answer
import com.elrilix.whitelabel.model.ISO8601Date
import com.google.gson.annotations.SerializedName

data class POSTExternalAssignee2Answer(
    @SerializedName("date_created")
    val createdAt: ISO8601Date,
    @SerializedName("deleted")
    var isDeleted: Boolean = false,
    @SerializedName("answer")
    var answerId: Long,
    @SerializedName("isResponded")
    var isResponded: Boolean? = false,
    @SerializedName("external_contact")
    var externalContactId: Long
){
    /**
     * Copies each field in order; the model's userId becomes externalContactId, and a null
     * answerId or userId throws NullPointerException through the non-null assertions.
     */
    constructor(exAssignee: ExAssignee2Answer):this(
        exAssignee.createdAt,
        exAssignee.isDeleted,
        exAssignee.answerId!!,
        exAssignee.isResponded,
        exAssignee.userId!!,
        )
}
