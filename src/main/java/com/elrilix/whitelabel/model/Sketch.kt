/*
 * Holds one sketch record with the same fields and Gson key mapping as Signature, except that
 * SketchOwnerType types its owner.
 */
package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.JsonIgnore
import com.google.gson.annotations.SerializedName

data class Sketch(
        override var _id: Long?,
        override var id: Long?,
        override var dirtyAt: Long?,
        @SerializedName("printed_name")
        val name: String?,
        @JsonIgnore
        var ownerId: Long?,
        @JsonIgnore
        var ownerType: SketchOwnerType,
        @JsonIgnore
        var externalImageId: Long?,
        @SerializedName("deleted")
        var isDeleted: Boolean? = false,
        var image: Image? = null,
        @SerializedName("fieldmeta")
        var metadata: MutableMap<String, MetaInfo>? = mutableMapOf()
) : DirtyStateDbModel {
    /**
     * A null isDeleted counts as not deleted, giving callers a non-null Boolean.
     */
    val isDeletedValue: Boolean
        get() = isDeleted == true
}
