/*
 * Named cabinet model whose _id, id, deletion flag and update time satisfy ExternalDbModel,
 * DeleteableModel and UpdatedAtModel.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class Cabinet(
    override var _id: Long?,
    override var id: Long?,
    @SerializedName("deleted") override val isDeleted: Boolean,
    @SerializedName("date_updated") override var updatedAt: ISO8601Date?,
    val name: String
) : ExternalDbModel, DeleteableModel, UpdatedAtModel
